package beldetia.marvin.syng;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Exposes SyNG name generation as a calculator plugin with a single "Name" result.
 */
public class SyNGPlugin extends CalculatorPlugin {

    /** Result types for descriptor calculated. */
    private Object[] types = {"Name"};
    /** Results calculated and stored in String format. */
    private String[] result = null;
    /** The name to use if none has been calculated. */
    private String syng_name = "anonymous";
    /** The form of the name to create by default. */
    private String name_convention = "iupac";
    /** The name generator core. */
    private SyNG name_generator = new SyNG();

    /**
     * Returns the key for the license-manager.
     * @return  the key for the license-manager, or null if no such key exists.
     */
    protected final String getLicenseKey() {
        // The javadoc says null means no key exists.
        return null;
    }

    /**
     * Set the parameters for the plugin.
     * @param params parameters of the plugin.
     */
    public void setParameters(Properties params) throws PluginException {
        params.getProperty("name");
    }

    /**
     * Checks the calculability of the given Molecule.
     * @param mol  the Molecule to check
     */
    public void checkMolecule(Molecule mol) throws PluginException {
        // This rejects only a null molecule; any other molecule is handed to the generator.
        if (null == mol) {
            throw new PluginException("No molecule.");
        }
    }

    /**
     * Sets the Molecule for which to determine the name.
     * @param mol  the Molecule to use
     */
    protected void setInputMolecule(Molecule mol) throws PluginException {
        name_generator.setMolecule(mol);
    }

    /**
     * Executes the calculation.
     * @return <code>true</code> indicates success,
     *         <code>false</code> indicates failure.
     */
    public boolean run() throws PluginException {
        // The license check runs before any name is generated, so a failed check stops the
        // calculation.
        checkLicense();

        return name_generator.generateSystematicName();
    }

    /**
     * Returns a reference Molecule.
     * @param type     type of result to return,
     *                 as defined in getResultTypes()
     * @param index    result index corresponding to the result
     *                 for which the reference calculation
     *                 should be executed.
     * @return an empty Molecule.
     * @see #getResultTypes
     */
    public Molecule getReferenceMolecule(Object type, int index) {
        return new Molecule();
    }

    /**
     * Gets the type of results that can be calculated.
     * @return the type of results.
     */
    public Object[] getResultTypes() {
        return types;
    }

    /**
     * Gets the index range of the specified result.
     * @param type     type of result to return,
     *                 as defined in getResultTypes()
     * @return the domain of the result
     * @see #getResultTypes
     */
    public int getResultDomain(Object type) {
        // This is the same fixed value for every type.
        return 2;
    }

    /**
     * Gets the number of results for a property.
     * @param type     type of result to return,
     *                 as defined in getResultTypes()
     * @return the index range,
     *         always <code>1</code>.
     */
    public int getResultCount(Object type) {
        return 1;
    }

    /**
     * Gets the calculated result for a property.
     * @param type
     *                 type of result to return,
     *                 as defined in getResultTypes()
     * @param index
     *                 index at which to return result.
     * @return
     *                 always an empty string
     */
    public Object getResult(Object type, int index) throws PluginException {
        // The name is not returned here. getResultAsString ignores this value and reads the name
        // from the generator.
        return "";
    }

    /**
     * Gets the calculated result for a property as a String.
     * @param type     type of result to return,
     *                 as defined in getResultTypes()
     * @param index    index at which to return Object.
     * @param result   an Object as returned by getResult()
     * @return  the generated name
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        // The type, index and result arguments are not used. The name comes from the last run().
        return name_generator.getName();
    }

    /**
     * Returns the compound name for the molecule from which the result has been calculated.
     * @return the compound's name
     */
    public String getMoleculeName() throws PluginException {
        return name_generator.getName();
    }


    /**
     * Returns a plugin result as a Molecule.
     * @return
     *                 a molecule containing the descriptor value as a property named "Name"
     * @see #getResultTypes
     */
    public Molecule getResultMolecule() throws PluginException {
        Molecule mol = getDisplayMolecule();
        // The property key matches the single entry in types.
        mol.setProperty("Name",getMoleculeName());
        return mol;
    }
}
