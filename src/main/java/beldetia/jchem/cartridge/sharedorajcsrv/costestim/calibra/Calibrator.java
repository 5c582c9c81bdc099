/*
 * Tunes one cost factor so that the optimizer's planned time for each calibration query matches
 * its measured run time. calibrate walks the queries held in CalibData. For each query it measures
 * the actual time through the subclass, then builds a target and a start value and passes them to
 * FineTuner together with this object as the tester. test installs each candidate as the volatile
 * "COMPARE" cost factors and reads back the planned time. Subclasses decide which factor is tuned
 * and how times are measured. Outside the database server the factors go to a PL/SQL procedure;
 * inside the server they go into the OperatorCostFactors cache.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.CostFactors;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.OperatorCostFactors;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.JcMetaDataFunctions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Calibrator implements TuningDataTester {

    private static JCartLogger logger =
            JCartLogger.getLogger(Calibrator.class);

    /**
     * Passed with the measured time to each TuningTarget.
     */
    private static final double DELTA = 1;

    public static final double DEFAULT_NETWORK_COST = 1000;

    protected DbSession dbSession;

    protected CalibData calibData;

    public Calibrator(DbSession dbSession,
            String sqls,
            CostFactors idxCosts,
            CostFactors funcCosts) throws Exception {
        this.dbSession = dbSession;
        calibData = new CalibData(sqls, idxCosts, funcCosts);
    }

    public void calibrate() throws Exception {
        TuningData tuningResult = null;
        // Each query starts from the current factor, which test leaves at the last candidate it
        // installed.
        do {
            int actualTime = getActualTime();
            TuningTarget target = new TuningTarget(actualTime, DELTA);
            TuningData startData = new TuningData(getCostFactor(), -1);
            FineTuner fineTuner = new FineTuner(target, startData, this);
            tuningResult = fineTuner.tune();
            record(tuningResult);
        } while (calibData.incSqlIndex());
        // Only the last query's tuned value becomes the final factor. Results for earlier queries
        // are only logged by record.
        setCostFactor(tuningResult.param);
    }

    protected abstract void setCostFactor(double param);

    protected abstract double getCostFactor();

    protected abstract int getActualTime() throws Exception;

    protected abstract int getPlannedTime() throws Exception;

    /**
     * Rejects candidates above 1e21 before storing them. The stored value then goes out with both
     * CostFactors objects, because setCostFactor writes into one of them.
     */
    private void setVolatileCostEstimation(double newCost) throws Exception {
        if (newCost > 1e21) {
            throw new Exception("New cost too high: " + newCost);
        }
        setCostFactor(newCost);
        setVolatileCostEstimation("COMPARE", calibData.getIdxCosts(), calibData.getFuncCosts());
    }

    /**
     * Evaluates one candidate: installs it as the cost factor and stores the resulting planned
     * time in tuningData.result.
     */
    public void test(TuningData tuningData) throws Exception {
        double newCost = tuningData.param;
        setVolatileCostEstimation(newCost);
        tuningData.result = getPlannedTime();
    }

    /**
     * Reads plan_table rows until one has an operation starting with "DOMAIN INDEX". It throws
     * when that presence differs from require. The message shows the access predicates of the last
     * row read.
     */
    protected void checkDomainIdxScanInPlan(boolean require) throws Exception {
        String sql = "select operation, access_predicates, filter_predicates" +
                " from plan_table";
        PreparedStatement pstmt = getConnection().prepareStatement(sql);
        try {
            String accessPredicates = null;
            boolean found = false;
            ResultSet rset = pstmt.executeQuery();
            try {
                while (rset.next()) {
                    String operation = rset.getString("operation");
                    accessPredicates = rset.getString("access_predicates");
                    if (logger.isDebugEnabled()) {
                        String filterPredicates = rset.getString("filter_predicates");
                        logger.debug("Plan table check: operation=" + operation +
                                ", access_predicates=" + accessPredicates +
                                ", filter_predicates=" + filterPredicates);
                    }
                    if (operation.startsWith("DOMAIN INDEX")) {
                        found = true;
                        break;
                    }
                }
            } finally {
                rset.close();
            }
            if (require != found) {
                throw new Exception("Incorrect domain index status: " + found +
                        ": " + accessPredicates);
            }
        } finally {
            pstmt.close();
        }
    }

    /**
     * Reads the time of the plan's root row (id 0) and requires exactly one such row. For that
     * reason, callers clear plan_table before running explain plan.
     */
    protected int getTimeFromPlanTable() throws Exception {
        String sql = "select time from plan_table where id = 0";
        PreparedStatement pstmt = getConnection().prepareStatement(sql);
        try {
            ResultSet rset = pstmt.executeQuery();
            try {
                if (!rset.next()) {
                    throw new Exception("No appropriate row in plan table");
                }
                int plannedTime = rset.getInt(1);
                if (rset.next()) {
                    throw new Exception("Too many rows in plan table with id = 0");
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Planned time: " + plannedTime + " sec(s)");
                }
                return plannedTime;
            } finally {
                rset.close();
            }
        } finally {
            pstmt.close();
        }
    }
    
    private void record(TuningData td) throws Exception {
        logger.info(calibData + ": " + td);
    }

    protected Connection getConnection() throws SQLException {
        return dbSession.getConnection();
    }

    /**
     * Flattens both CostFactors into the six values in the order index CPU, IO, network, then
     * function CPU, IO, network.
     */
    void setVolatileCostEstimation(String opName, CostFactors idxCosts,
            CostFactors funcCosts) throws Exception {
        setVolatileCostEstimation(opName,
                idxCosts.getCpuCost(), idxCosts.getIoCost(), idxCosts.getNetworkCost(),
                funcCosts.getCpuCost(), funcCosts.getIoCost(), funcCosts.getNetworkCost());
    }

    void setVolatileCostEstimation(String opName, double idxCpuCost, double idxIoCost, double idxNetCost,
                                   double funcCpuCost, double funcIoCost, double funcNetCost) throws Exception {
        // From a client session, the procedure receives opName followed by the six costs, bound in
        // the same order as the parameters.
        if (!dbSession.isOnServerSide()) {
            String sql = "call jchem_opti_pkg.set_volatile_cost_factors(?, ?, ?, ?, ?, ?, ?)";
            if (logger.isDebugEnabled()) {
                logger.debug("setting volatile cost estimations: sql=" + sql);
                logger.debug("setVolatileCostEstimation(opName=" + opName + ", " +
                        idxCpuCost + ", " + idxIoCost + ", " + idxNetCost + ", " +
                        funcCpuCost + ", " + funcIoCost + ", " + funcNetCost + ")");
            }
            PreparedStatement pstmt = dbSession.prepareStatement(sql);
            try {
                int paramIdx = 1;
                pstmt.setString(paramIdx++, opName);
                pstmt.setDouble(paramIdx++, idxCpuCost);
                pstmt.setDouble(paramIdx++, idxIoCost);
                pstmt.setDouble(paramIdx++, idxNetCost);
                pstmt.setDouble(paramIdx++, funcCpuCost);
                pstmt.setDouble(paramIdx++, funcIoCost);
                pstmt.setDouble(paramIdx++, funcNetCost);
                pstmt.execute();
            } finally {
                pstmt.close();
            }
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("setVolatileCostEstimation(opName=" + opName + ", " +
                        idxCpuCost + ", " + idxIoCost + ", " + idxNetCost + ", " +
                        funcCpuCost + ", " + funcIoCost + ", " + funcNetCost + ")");
            }
            // On the server side, fresh CostFactors objects are built and cached under opName
            // instead of calling SQL.
            OperatorCostFactors ocf = new OperatorCostFactors(opName,
                    new CostFactors(idxCpuCost, idxIoCost, idxNetCost),
                    new CostFactors(funcCpuCost, funcIoCost, funcNetCost));
            OperatorCostFactors.cache(ocf);
        }
    }

    /**
     * Runs index calibration first, then function calibration. Both write their tuned CPU cost
     * into the passed CostFactors objects, which CalibData holds by reference.
     */
    public static void calibrateAndStore(DbSession dbSession, JcMetaDataFunctions metaData,
            String sqls, CostFactors idxCosts, CostFactors funcCosts, double delta) throws Exception {
        // The IdxCalibrator constructor already runs the first query once to warm the caches.
        Calibrator c = new IdxCalibrator(dbSession, sqls, idxCosts);
        c.calibrate();
        c = new FuncCalibrator(dbSession, sqls, funcCosts);
        c.calibrate();
        // Stored as six ";"-separated values, for example
        // "idxCpu;idxIo;idxNet;funcCpu;funcIo;funcNet".
        metaData.setMasterProperty(null, "cost.factors.COMPARE.default",
                idxCosts.getCpuCost() + ";" +
                idxCosts.getIoCost() + ";" +
                idxCosts.getNetworkCost() + ";" +
                funcCosts.getCpuCost() + ";" +
                funcCosts.getIoCost() + ";" +
                funcCosts.getNetworkCost());
    }
}
