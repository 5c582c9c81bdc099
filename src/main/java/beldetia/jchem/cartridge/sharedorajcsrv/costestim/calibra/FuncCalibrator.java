/*
 * Calibrates the CPU cost of the function evaluation path. Index costs are pinned at 1e21, so the
 * optimizer is expected to plan without the domain index. Planned time comes from explain plan,
 * and actual time from one timed run of the current query.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.CostFactors;
import beldetia.jchem.cartridge.dbsession.DbSession;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class FuncCalibrator extends Calibrator {

    private static JCartLogger logger =
            JCartLogger.getLogger(FuncCalibrator.class);

    public FuncCalibrator(DbSession dbSession, String sqls, CostFactors funcCosts) throws Exception {
        // 1e21 for every index cost makes the domain index unattractive. getPlannedTime then
        // requires that no DOMAIN INDEX step appears.
        super(dbSession, sqls, new CostFactors(1e21, 1e21, 1e21), funcCosts);
    }

    /**
     * Clears plan_table, explains the current query, and verifies that the plan has no domain
     * index. It then returns the root row's time.
     */
    protected int getPlannedTime() throws Exception {
        String sql = "delete from plan_table";
        PreparedStatement deleteStatement = getConnection().prepareStatement(sql);
        try {
            deleteStatement.execute();
        } finally {
            deleteStatement.close();
        }
        sql = "explain plan for " + calibData.getSql();
        if (logger.isDebugEnabled()) {
            logger.debug("getPlannedTime: " + "sql=" + sql);
        }
        PreparedStatement calibrationStatement = getConnection().prepareStatement(sql);
        try {
            calibrationStatement.execute();
        } finally {
            calibrationStatement.close();
        }
        checkDomainIdxScanInPlan(false);
        return getTimeFromPlanTable();
    }

    /**
     * Times one execution including the fetch. The query must return exactly one row, and its
     * first column is read as an int and discarded.
     */
    protected int getActualTime() throws Exception {
        String sql = calibData.getSql();
        logger.info("getActualTime: " + "sql=" + sql);
        Statement statement = getConnection().createStatement();
        try {
            long start = System.currentTimeMillis();
            ResultSet rset = statement.executeQuery(sql);
            try {
                if (rset.isAfterLast()) {
                    throw new Exception("No row result set");
                }
                rset.next();
                rset.getInt(1);
                if (rset.next()) {
                    throw new Exception("Too many rows in result set");
                }
                long end = System.currentTimeMillis();
                // Integer division truncates to whole seconds, so 2999 ms gives 2.
                int actualTime = (int) ((end - start) / 1000);
                logger.info("actual time: " + actualTime + " sec(s)");
                return actualTime;
            } finally {
                rset.close();
            }
        } finally {
            statement.close();
        }
    }

    /**
     * Only the CPU component is tuned; IO and network keep their given values.
     */
    protected double getCostFactor() {
        return calibData.getFuncCosts().getCpuCost();
    }

    protected void setCostFactor(double param) {
        calibData.getFuncCosts().setCpuCost(param);
    }
}
