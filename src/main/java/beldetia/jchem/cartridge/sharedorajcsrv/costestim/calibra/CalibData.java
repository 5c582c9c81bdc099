/*
 * Holds the list of calibration SQL queries with a cursor over it, plus the index and function
 * cost factors being tuned. The cursor starts at the first query. incSqlIndex moves it forward
 * until the last query, and getSql returns the query under it.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

import beldetia.jchem.cartridge.sharedorajcsrv.StringAndIntAndFormatterUtils;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.CostFactors;

public class CalibData {

    private final String[] sqls;
    /**
     * Index of the current query; it starts at 0 through default initialisation.
     */
    private int sqlIndex;
    private final CostFactors idxCosts;
    private final CostFactors funcCosts;

    public CalibData(String[] sqls, CostFactors idxCosts, CostFactors funcCosts) {
        this.sqls = sqls;
        this.idxCosts = idxCosts;
        this.funcCosts = funcCosts;
    }

    public CalibData(String sqls, CostFactors idxCosts, CostFactors funcCosts) {
        // The single string is split on ";" into one query per element.
        this.sqls = StringAndIntAndFormatterUtils.parseStringList(sqls, ";");
        this.idxCosts = idxCosts;
        this.funcCosts = funcCosts;
    }

    /**
     * Returns false and leaves the cursor in place once it is on the last query. With three
     * queries, successive calls return true, true, false.
     */
    public boolean incSqlIndex() {
        if (sqlIndex == sqls.length - 1) {
            return false;
        }
        sqlIndex++;
        return true;
    }

    public String getSql() {
        return sqls[sqlIndex];
    }

    /**
     * Shows only the current query, so calibration log lines show which query a result belongs to.
     */
    public String toString() {
        return new StringBuffer().
                append("CalibData[").
                append("sql=").
                append(getSql()).
                append("]").
                toString();
    }

    public CostFactors getIdxCosts() {
        return idxCosts;
    }

    public CostFactors getFuncCosts() {
        return funcCosts;
    }

}
