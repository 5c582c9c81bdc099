package beldetia.marvin.plugin;

import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import java.util.Locale;
import java.util.Properties;

/**
 * Base of the calculator plug-ins. A host (CalculatorPluginManager, CalculatorOutput) sets the
 * parameters and the molecule, calls run() and reads the results by type and index.
 * <p>
 * Licence: validate() keeps the code the loader passes and grants nothing; no key is accepted
 * (setLicense is false for every key) and checkLicense() always ends in the refusal.
 */
public abstract class CalculatorPlugin {

    /** The molecule last set, as the caller gave it. */
    private Molecule molecule = null;
    /** The code the loader passed to validate; kept, not read. */
    private String validationCode = null;
    private String licenseEnvironment = "";
    /** The message of the last failure, or null. */
    protected String errorMessage = null;

    /**
     * Sets the input parameters of the plug-in.
     */
    public abstract void setParameters(Properties params) throws PluginException;

    /**
     * Checks whether the molecule can be calculated; the base accepts every molecule.
     */
    public void checkMolecule(Molecule mol) throws PluginException {
    }

    /**
     * Sets the input molecule: null or empty is refused with "No molecule.", else it is handed to
     * setInputMolecule.
     */
    public void setMolecule(Molecule mol) throws PluginException {
        if (mol == null || mol.isEmpty()) {
            throw new PluginException("No molecule.");
        }
        molecule = mol;
        setInputMolecule(mol);
    }

    /**
     * Takes the (non-empty) input molecule.
     */
    protected abstract void setInputMolecule(Molecule mol) throws PluginException;

    /**
     * Runs the calculation.
     *
     * @return true on success
     */
    public abstract boolean run() throws PluginException;

    public abstract Object[] getResultTypes();

    /** The name of a result type shown in headers; the type itself by default. */
    public String getTypeString(Object type) {
        return type.toString();
    }

    /** The number of results of the type; one by default. */
    public int getResultCount(Object type) {
        return 1;
    }

    public abstract Object getResult(Object type, int index) throws PluginException;

    /** The result of the first type at the index (an atom index for atomic results). */
    public Object getResult(int index) throws PluginException {
        return getResult(getResultTypes()[0], index);
    }

    /**
     * A result as text: numbers with two decimals, molecules as SMILES, number arrays joined with
     * ";", anything else by its string form.
     */
    public String getResultAsString(Object type, int index, Object result) throws PluginException {
        if (result == null) {
            return "";
        }
        if (result instanceof Number) {
            return format(((Number) result).doubleValue());
        }
        if (result instanceof Molecule) {
            return ((Molecule) result).toFormat("smiles");
        }
        if (result instanceof double[]) {
            double[] d = (double[]) result;
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < d.length; i++) {
                s.append(i > 0 ? ";" : "").append(format(d[i]));
            }
            return s.toString();
        }
        return result.toString();
    }

    /**
     * The domain of the results: 0 molecular, bit 0 set for results by atom index.
     */
    public int getResultDomain() {
        return 0;
    }

    /** The domain of the results of one type. */
    public int getResultDomain(Object type) {
        return getResultDomain();
    }

    /** Whether a molecule of several fragments is calculated as one; false by default. */
    public boolean handlesMultiFragmentMolecules() {
        return false;
    }

    /** The message of the last failure, or null. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /** The input molecule as the results are shown on: a copy of the molecule set. */
    public Molecule getDisplayMolecule() {
        return molecule == null ? new Molecule() : molecule.cloneMolecule();
    }

    /** The text put under each result molecule, or null. */
    public String getSuffix() {
        return null;
    }

    /** The text shown with the input molecule, or null. */
    public String getMolText() {
        return null;
    }

    /** The output class of the command line (CalculatorOutput.create). */
    public String getOutputClassName() {
        return "beldetia.marvin.plugin.CalculatorOutput";
    }

    /** A number with two decimals. */
    public String format(double x) {
        return format(x, 2);
    }

    /** A number with the given count of decimals ("." as separator); NaN as "NaN". */
    public String format(double x, int decimals) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            return Double.toString(x);
        }
        return String.format(Locale.US, "%." + decimals + "f", x);
    }

    // ---- licence ----

    /** The product name the licence check names. */
    public String getProductName() {
        return getClass().getSimpleName();
    }

    /** The licence key of the plug-in; none. */
    protected String getLicenseKey() {
        return null;
    }

    /** Keeps the code the loader passes; it grants nothing. */
    public final void validate(String code) {
        validationCode = code;
    }

    /** Whether the plug-in is a licensed one (the options pane shows its "License key" field). */
    public boolean isLicensed() {
        return true;
    }

    /** Whether a valid licence key is installed: never. */
    public boolean checkLicenseKey() {
        return false;
    }

    /** Installs a licence key: no key is accepted. */
    public boolean setLicense(String key) {
        return false;
    }

    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * Asks the licence handler for the product's licence.
     *
     * @throws PluginException with the refusal (there is no licence here)
     */
    protected void checkLicense() throws PluginException {
        try {
            LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
        } catch (LicenseException e) {
            errorMessage = e.getMessage();
            throw new PluginException(e.getMessage(), e);
        }
    }
}
