package beldetia.jchem.cartridge.sharedorajcsrv.costestim;

import java.util.HashMap;
import java.util.Map;

/**
 * The cost factors of an operator for index scans and for functional evaluation. The
 * process-wide cache keeps the latest factors per operator name.
 */
public class OperatorCostFactors {

    private static final Map<String, OperatorCostFactors> cache =
            new HashMap<String, OperatorCostFactors>();

    private final String opName;
    private final CostFactors idxCosts;
    private final CostFactors funcCosts;

    public OperatorCostFactors(String opName, CostFactors idxCosts, CostFactors funcCosts) {
        this.opName = opName;
        this.idxCosts = idxCosts;
        this.funcCosts = funcCosts;
    }

    public static void cache(OperatorCostFactors ocf) {
        synchronized (cache) {
            cache.put(ocf.opName, ocf);
        }
    }
}
