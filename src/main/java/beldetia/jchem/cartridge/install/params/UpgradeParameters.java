package beldetia.jchem.cartridge.install.params;

/**
 * What an upgrade asks for besides the install parameters: the staging schema.
 */
public class UpgradeParameters {

    public final ConfigurationParameter stagingSchema = ConfigurationParameter.create(
            "staging.schema",
            "The Oracle user (schema) where the upgrade stages the new cartridge objects;"
                    + " it needs the privileges of a cartridge owner",
            "Staging schema",
            null,
            "JCC_STAGING");
}
