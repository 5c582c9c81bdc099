package beldetia.marvin.calculations;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.Properties;

/**
 * Plain stand-in for the pKa calculator plug-in: no served package calculates pKa values and
 * microspecies distributions, so it takes its settings and run() ends in a PluginException; it
 * has no microspecies.
 */
public class pKaPlugin extends CalculatorPlugin {

    private double pH = 7.4;
    private double acidicUpper = 14;
    private double basicLower = 0;

    public void setParameters(Properties params) throws PluginException {
        pH = MajorMicrospeciesPlugin.parseNumber(params.getProperty("pH", "7.4"));
    }

    public void setpH(double pH) {
        this.pH = pH;
    }

    public void setAcidicpKaUpperLimit(double limit) {
        acidicUpper = limit;
    }

    public void setBasicpKaLowerLimit(double limit) {
        basicLower = limit;
    }

    protected void setInputMolecule(Molecule mol) throws PluginException {
    }

    /** No pKa model here. */
    public boolean run() throws PluginException {
        throw new PluginException("pKa calculation is not available.");
    }

    public Object[] getResultTypes() {
        return new Object[0];
    }

    public Object getResult(Object type, int index) throws PluginException {
        throw new PluginException("pKa calculation is not available.");
    }

    /** The count of microspecies: none. */
    public int getMsCount() {
        return 0;
    }

    public Molecule getMsMolecule(int i) throws PluginException {
        throw new PluginException("No microspecies " + i + ".");
    }

    public double getSingleMsDistribution(int i) throws PluginException {
        throw new PluginException("No microspecies " + i + ".");
    }
}
