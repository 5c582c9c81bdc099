package beldetia.jchem.cartridge.costestim;

import beldetia.jchem.cartridge.dbsession.ClientSideSession;
import beldetia.jchem.cartridge.util.JCartLogger;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.CostFactors;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra.Calibrator;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra.FuncCalibrator;
import beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra.IdxCalibrator;
import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.util.connection.ConnectUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

/**
 * A helper class for starting up the Calibrator application's services from
 * command lines.
 * 
 */
public abstract class CalibratorStarter {

	/**
	 * Chosen from the mode argument in main: "idx" gives INDEX, "func" gives FUNCTION, and any
	 * other value gives BOTH.
	 */
	public static enum CalibrationTarget {
		INDEX,
		FUNCTION,
		BOTH
	}
	
	/**
	 * Starts the Calibrator for the selected calibration target.
	 * 
	 * @param testConnection
	 *            A connection to be used for calibration (command executions
	 *            and data collection).
	 * @param indexSqls
	 *            The SQL commands that should be used for index calibration.
	 * @param functionSqls
	 *            The SQL commands that should be used for function calibration.
	 * @param idxCosts
	 *            The initial index cost factors that are to be used for the
	 *            calibration process (default index costs if this is a new
	 *            calibration).
	 * @param funcCosts
	 *            The initial function cost factors that are to be used for the
	 *            calibration process (default function costs if this is a new
	 *            calibration).
	 * @param calibrationTarget
	 *            The type (or both types - see {@link CalibrationTarget}) of the cost factors that we want to calibrate.
	 */
	public static void startCalibrator(Connection testConnection,
									   String indexSqls, String functionSqls,
									   CostFactors idxCosts,
									   CostFactors funcCosts,
									   CalibrationTarget calibrationTarget) throws Exception {
		// Calibration logging sensitiveness
		JCartLogger.setLevel(
				"beldetia.jchem.cartridge.serverandclientside.costestim",
				3);

		// Every calibration step below shares this session and the session settings applied to it.
		ClientSideSession css = new ClientSideSession(testConnection);

		// Setting the log level on the connection for the main logger
		setLogLevelOnConnection(css, "beldetia", 3);

		// Set before any calibration runs, so all measured statements execute under this
		// cursor_sharing mode.
		setCursorSharingOnConnection(css, "similar");
		
		// With BOTH, index calibration always runs first, then function calibration, on the same
		// session.
		if (calibrationTarget == CalibrationTarget.BOTH ||
			calibrationTarget == CalibrationTarget.INDEX) {

			// Index calibration
			Calibrator c = new IdxCalibrator(css, indexSqls, idxCosts);
			c.calibrate();
		}
		if (calibrationTarget == CalibrationTarget.BOTH ||
			calibrationTarget == CalibrationTarget.FUNCTION) {

			// Function calibration
			Calibrator c = new FuncCalibrator(css, functionSqls, funcCosts);
			c.calibrate();
		}
	}

	private static void setLogLevelOnConnection(DbSession dbSession,
			String logger, int level) throws Exception {

		// Calls the jcart_logger.set_log_level procedure in the database. The statement is closed
		// even if execute throws.
		PreparedStatement pstmt = dbSession.prepareStatement(
				"call jcart_logger.set_log_level(?, ?)");

		try {
			pstmt.setString(1, logger);
			pstmt.setInt(2, level);

			pstmt.execute();
		}
		finally {
			pstmt.close();
		}
	}

	private static void setCursorSharingOnConnection(DbSession dbSession,
			String csMode) throws Exception {

		PreparedStatement pstmt = dbSession.prepareStatement(
				"alter session set cursor_sharing = " + csMode);

		try {
			pstmt.execute();
		}
		finally {
			pstmt.close();
		}
	}

	public static void main(String[] args) {
		// This order must match the positional reads below. A properties file is mapped into the
		// same positions by these keys.
		String[] propNames = new String[] {
				"db.host", "db.port", "db.name", "db.user", "db.password",
				"db.connectiontype", "idx.sql", "func.sql",
				"idx.cpu.cost", "idx.io.cost", "idx.net.cost",
				"func.cpu.cost", "func.io.cost", "func.net.cost",
				"mode"
		};

		try {
			// A single argument is taken as a properties file path. A missing key leaves null in
			// its slot, so a parse or mode check fails later.
			if (args.length == 1) {
				Properties props = new Properties();
				InputStream inStream = new FileInputStream(args[0]);
				try {
					props.load(inStream);
				}
				finally {
					inStream.close();
				}
				args = new String[propNames.length];
				for (int i = 0; i < propNames.length; ++ i) {
					args[i] = props.getProperty(propNames[i]);
				}
			}

			// Otherwise exactly this positional order is expected. Fewer than 15 arguments throws
			// ArrayIndexOutOfBoundsException, which is handled by the catch below, and extra
			// arguments are ignored.
			int argIdx = 0;
			String host = args[argIdx ++];
			String port = args[argIdx ++];
			String dbName = args[argIdx ++];
			String userName = args[argIdx ++];
			String password = args[argIdx ++];
			String connectionType = args[argIdx ++];
			String indexSqls = args[argIdx ++];
			String functionSqls = args[argIdx ++];
			double idxCpuCost = Double.parseDouble(args[argIdx ++]);
			double idxIoCost = Double.parseDouble(args[argIdx ++]);
			double idxNetCost = Double.parseDouble(args[argIdx ++]);
			double funcCpuCost = Double.parseDouble(args[argIdx ++]);
			double funcIoCost = Double.parseDouble(args[argIdx ++]);
			double funcNetCost = Double.parseDouble(args[argIdx ++]);
			String mode = args[argIdx ++];
			CalibrationTarget calibrationTarget = CalibrationTarget.BOTH;

			// Matching is case-sensitive, so "IDX" falls through to BOTH.
			if (mode.equals("idx")) {
				calibrationTarget = CalibrationTarget.INDEX;
			}
			else if (mode.equals("func")) {
				calibrationTarget = CalibrationTarget.FUNCTION;
			}

			CostFactors idxCosts = new CostFactors(idxCpuCost, idxIoCost, idxNetCost);
			CostFactors funcCosts = new CostFactors(funcCpuCost, funcIoCost, funcNetCost);

			Connection connection = createCalibratorConnection(host, port, dbName,
					userName, password, connectionType);
			// The connection is closed whether or not calibration succeeds.
			try {
				startCalibrator(connection, indexSqls, functionSqls,
						idxCosts, funcCosts, calibrationTarget);
			}
			finally {
				connection.close();
			}

			// This statement is printed, not executed. It stores all six factors as one
			// semicolon-separated value: index cpu, io and network, then the function factors, for
			// example 1.0;2.0;3.0;4.0;5.0;6.0.
			String cmdString = "update jc_idx_property " +
					"set prop_value = '" +
					idxCosts.getCpuCost() + ";" +
					idxCosts.getIoCost() + ";" +
					idxCosts.getNetworkCost() + ";" +
					funcCosts.getCpuCost() + ";" +
					funcCosts.getIoCost() + ";" +
					funcCosts.getNetworkCost() +
					"' where prop_name = 'cost.factors.COMPARE.default'";
			System.out.println(cmdString);
		}
		catch (Throwable t) {
			// Any failure, including bad or missing arguments, prints the stack trace and exits
			// with status 1.
			t.printStackTrace();

			System.exit(1);
		}
	}

	private static Connection createCalibratorConnection(String host, String port,
														 String dbName,
														 String userName,
														 String password,
														 String connectionType) throws Exception {

		Connection conn = ConnectUtil.getConnection(host, port, dbName,
				userName, password, connectionType);

		// Calibration runs on this connection with auto-commit off.
		conn.setAutoCommit(false);

		return conn;
	}
}
