/*
 * Calibrates the CPU cost of the domain index path. Function costs are pinned at CPU 1e12, IO 0
 * and network 10000, which makes function evaluation expensive. The constructor installs these
 * factors and runs the first query once to warm the database caches. Actual time is then taken
 * from the second of two back-to-back runs.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.CostFactors;
import beldetia.jchem.cartridge.dbsession.DbSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class IdxCalibrator extends Calibrator {

    private static JCartLogger logger =
            JCartLogger.getLogger(IdxCalibrator.class);

    public IdxCalibrator(DbSession dbSession, String sqls, CostFactors idxCosts) throws Exception {
        super(dbSession, sqls, idxCosts, new CostFactors(1e12, 0, 10000));
        // The factors are installed before the warm-up run, so that run executes under the pinned
        // costs.
        setVolatileCostEstimation("COMPARE", idxCosts, calibData.getFuncCosts());
        // run the first query to warm up database caches
        // do not use the first query in the calibration
        getActualTime();
    }

    /**
     * Unlike the function calibrator, this does not check whether a domain index step is present
     * in the plan.
     */
    protected int getPlannedTime() throws Exception {
        String deleteSql = "delete from plan_table";
        PreparedStatement pstmt = getConnection().prepareStatement(deleteSql);
        try {
            pstmt.execute();
        } finally {
            pstmt.close();
        }
        String selectSql = "explain plan for " + calibData.getSql();
        if (logger.isDebugEnabled()) {
            logger.debug("getPlannedTime: " + "sql=" + selectSql);
        }
        Statement stmt = getConnection().createStatement();
        try {
            stmt.execute(selectSql);
        } finally {
            stmt.close();
        }
        return getTimeFromPlanTable();
    }

    /**
     * The first run is untimed and warms the caches; only the second is timed. If the second run
     * takes 1500 ms, the result is 1.
     */
    protected int getActualTime() throws Exception {
        executeActualQuery();
        long start = System.currentTimeMillis();
        executeActualQuery();
        long end = System.currentTimeMillis();
        int actualTime = (int) ((end - start) / 1000);
        logger.info("actual time: " + actualTime + " sec(s)");
        return actualTime;
    }

    /**
     * Requires exactly one result row and reads its first column as an int. The null check on rset
     * covers the case where executeQuery itself throws.
     */
    private void executeActualQuery() throws Exception {
        String sql = calibData.getSql();
        logger.info("getActualTime: " + "sql=" + sql);
        ResultSet rset = null;
        Statement statement = getConnection().createStatement();
        try {
            rset = statement.executeQuery(sql);
            if (rset.isAfterLast()) {
                throw new Exception("No row result set");
            }
            rset.next();
            rset.getInt(1);
            if (rset.next()) {
                throw new Exception("Too many rows in result set");
            }
        } finally {
            if (rset != null) {
                rset.close();
            }
            statement.close();
        }
    }

    /**
     * Only the index CPU cost is tuned; the other index costs keep their given values.
     */
    protected double getCostFactor() {
        return calibData.getIdxCosts().getCpuCost();
    }

    protected void setCostFactor(double param) {
        calibData.getIdxCosts().setCpuCost(param);
    }

    protected void calcPlannerAdjustment() throws Exception {
    }
}
