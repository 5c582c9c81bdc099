package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

/**
 * The result to reach and how far from it a result may stay.
 */
public class TuningTarget {

    public final double target;

    public final double delta;

    public TuningTarget(double target, double delta) {
        this.target = target;
        this.delta = delta;
    }
}
