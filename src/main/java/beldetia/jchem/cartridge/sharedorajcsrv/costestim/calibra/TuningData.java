package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

/**
 * A tried parameter (cost factor) and the result the tester gave for it.
 */
public class TuningData {

    public double param;

    public double result;

    public TuningData(double param, double result) {
        this.param = param;
        this.result = result;
    }

    public String toString() {
        return "TuningData[param=" + param + ", result=" + result + "]";
    }
}
