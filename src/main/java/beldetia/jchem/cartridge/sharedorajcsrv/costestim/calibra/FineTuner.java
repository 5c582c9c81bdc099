package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

import beldetia.jchem.cartridge.util.JCartLogger;

/**
 * Looks for the parameter whose result is within delta of the target, for a tester whose result
 * grows with the parameter. The parameter is multiplied or divided by 10 until the target lies
 * between two tried values, then the interval is halved geometrically. The number of tries is
 * bounded; the closest tried data is returned. An exception of the tester ends the search.
 */
public class FineTuner {

    private static JCartLogger logger = JCartLogger.getLogger(FineTuner.class);

    private static final int MAX_TRIES = 100;

    private final TuningTarget target;
    private final TuningData start;
    private final TuningDataTester tester;

    private TuningData best;
    private int tries;

    public FineTuner(TuningTarget target, TuningData start, TuningDataTester tester) {
        this.target = target;
        this.start = start;
        this.tester = tester;
    }

    public TuningData tune() throws Exception {
        try {
            double param = start.param > 0 ? start.param : 1;
            TuningData td = test(param);
            double low;
            double high;
            if (td.result < target.target) {
                low = param;
                while (!isHit(td) && td.result < target.target) {
                    low = td.param;
                    td = test(td.param * 10);
                }
                high = td.param;
            } else {
                high = param;
                while (!isHit(td) && td.result > target.target) {
                    high = td.param;
                    td = test(td.param / 10);
                }
                low = td.param;
            }
            while (!isHit(td)) {
                td = test(Math.sqrt(low * high));
                if (td.result < target.target) {
                    low = td.param;
                } else {
                    high = td.param;
                }
            }
        } catch (Exception e) {
            if (best == null) {
                throw e;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("tuning ended: " + e.getMessage());
            }
        }
        return best;
    }

    private boolean isHit(TuningData td) {
        return Math.abs(td.result - target.target) <= target.delta || tries >= MAX_TRIES;
    }

    private TuningData test(double param) throws Exception {
        TuningData td = new TuningData(param, -1);
        tries++;
        tester.test(td);
        if (logger.isDebugEnabled()) {
            logger.debug("tried " + td);
        }
        if (best == null || Math.abs(td.result - target.target) < Math.abs(best.result - target.target)) {
            best = td;
        }
        return td;
    }
}
