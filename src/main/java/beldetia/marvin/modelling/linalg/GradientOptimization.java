package beldetia.marvin.modelling.linalg;

/**
 * Minimises a function by plain gradient descent: each step goes down the gradient, the step
 * length grows after a step that lowers the value and halves (the step taken back) after one
 * that does not. It stops when the RMS of the gradient is below the limit.
 */
public class GradientOptimization {

    /** A function of coordinates with its gradient. */
    public interface Function {
        /** The starting coordinates. */
        double[] getCoordinates();

        /** The value at x; the gradient at x goes into g. */
        double getValue(double[] x, double[] g);
    }

    /** The function has no finite value or gradient where the descent went. */
    public static class GradientOptimizationException extends Exception {
        private static final long serialVersionUID = 1L;

        public GradientOptimizationException(String message) {
            super(message);
        }
    }

    private final Function f;
    private double gradientRMSLimit = 1.0e-4;
    private int maxSteps = 100000;
    private int verboseLevel = 0;

    public GradientOptimization(Function f) {
        this.f = f;
    }

    public void setGradientRMSLimit(double limit) {
        gradientRMSLimit = limit;
    }

    /** 0: silent; 3: a line per step on standard error. */
    public void setVerboseLevel(int level) {
        verboseLevel = level;
    }

    /**
     * Runs the descent; the function is last evaluated at the best point found.
     *
     * @return whether the gradient limit was reached within the step limit
     */
    public boolean run() throws GradientOptimizationException {
        double[] x = f.getCoordinates().clone();
        double[] g = new double[x.length];
        double[] xn = new double[x.length];
        double[] gn = new double[x.length];
        double e = check(f.getValue(x, g), g);
        double step = 1.0e-3;
        for (int s = 0; s < maxSteps; s++) {
            double rms = rms(g);
            if (verboseLevel >= 3) {
                System.err.println("step " + s + "\tvalue " + e + "\tgradient RMS " + rms + "\tstep length " + step);
            }
            if (rms < gradientRMSLimit) {
                f.getValue(x, g);
                return true;
            }
            for (int i = 0; i < x.length; i++) {
                xn[i] = x[i] - step * g[i];
            }
            double en = check(f.getValue(xn, gn), gn);
            if (en < e) {
                System.arraycopy(xn, 0, x, 0, x.length);
                System.arraycopy(gn, 0, g, 0, g.length);
                e = en;
                step *= 1.2;
            } else {
                step /= 2;
                if (step < 1.0e-15) {
                    break;
                }
            }
        }
        f.getValue(x, g);
        return rms(g) < gradientRMSLimit;
    }

    private static double check(double e, double[] g) throws GradientOptimizationException {
        if (Double.isNaN(e) || Double.isInfinite(e) || Double.isNaN(rms(g))) {
            throw new GradientOptimizationException("The function is not finite there: " + e);
        }
        return e;
    }

    private static double rms(double[] g) {
        double s = 0;
        for (double d : g) {
            s += d * d;
        }
        return g.length == 0 ? 0 : Math.sqrt(s / g.length);
    }
}
