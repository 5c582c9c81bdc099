/*
 * Reports a LongOp's progress to Oracle's session long-operations view through
 * DBMS_APPLICATION_INFO.SET_SESSION_LONGOPS. updateStatus first waits for the op to refresh, then
 * sends sofar, totalwork and the op id as context. It writes the rindex and slno returned by the
 * procedure back into LongOpOracleParams, so the next call carries them in. The boolean result is
 * always what waitForRefresh returned.
 */
package beldetia.jchem.cartridge.oresident.longop;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Used for updating longop view.
 */
public class LongOpStatus {
    static private final Logger logger = Logger.getLogger(LongOpStatus.class.getName());


    static public boolean updateStatus(final LongOp longOp, final LongOpOracleParams oracleParams) throws Exception {
        // Blocks until the op has new values. Its result is returned on every path, including the
        // early exit and a failed SQL call.
        boolean ended = longOp.waitForRefresh();

        // Both values being exactly 0 means no further updates should be sent, so the procedure is
        // skipped. A null in either one does not trigger this exit.
        if (oracleParams.getRindex() != null && oracleParams.getRindex().longValue() == 0 && oracleParams.getSlno()!= null && oracleParams.getSlno().longValue() == 0) {
            if (logger.isLoggable(Level.FINEST)) { logger.finest("Rindex and slno are set to 0, so no further information is sent to longops. Id: " + longOp.getId() + "."); }
            return ended;
        }

        CallableStatement cs = null;
        Connection conn = longOp.getConnection();

        try {
            // quotes are doubled so that the literals cannot break out of the SQL string
            String sql = "{call DBMS_APPLICATION_INFO.SET_SESSION_LONGOPS"
                    + "(rindex => ?,"
                    + "slno => ?,"
                    + "op_name => '" + String.valueOf(longOp.getOpName()).replace("'", "''") + "',"
                    + " sofar => ?,"
                    + " totalwork => ? ,"
                    + " context => ?,"
                    + " target_desc => '" + String.valueOf(longOp.getTarget()).replace("'", "''") + "',"
                    + " units => 'rows processed')}";


            if (logger.isLoggable(Level.FINEST)) { logger.finest("Longop start"); }
            int sofar = longOp.getSofar();
            if (logger.isLoggable(Level.FINEST)) { logger.finest("Changing longop values: sofar=" + sofar + "."); }
            int totalwork = longOp.getTotalWork();
            if (logger.isLoggable(Level.FINEST)) { logger.finest("Changing longop values: totalwork=" + totalwork + "."); }

            cs = conn.prepareCall(sql);
            cs.registerOutParameter(1, java.sql.Types.NUMERIC);
            cs.registerOutParameter(2, java.sql.Types.NUMERIC);
            cs.setInt(3, sofar);
            cs.setInt(4, totalwork);
            cs.setLong(5, longOp.getId());

            // A null rindex or slno is sent as SQL NULL rather than 0, so it does not match the
            // early-exit case above.
            if (oracleParams.getRindex() == null) {
                cs.setNull(1, java.sql.Types.INTEGER);
            } else {
                cs.setInt(1, oracleParams.getRindex().intValue());
            }

            if (oracleParams.getSlno() == null) {
                cs.setNull(2, java.sql.Types.INTEGER);
            } else {
                cs.setInt(2, oracleParams.getSlno().intValue());
            }

            cs.execute();

            // getInt returns 0 for SQL NULL, so wasNull is checked right after each read to keep
            // null distinct from 0.
            oracleParams.setRindex(new Integer(cs.getInt(1)));
            if (cs.wasNull()) {
                oracleParams.setRindex(null);
            }

            oracleParams.setSlno(new Integer(cs.getInt(2)));
            if (cs.wasNull()) {
                oracleParams.setSlno(null);
            }

            if (logger.isLoggable(Level.FINEST)) { logger.finest("Returned longop function"); }
        } catch (Exception e) {
            // Any failure of the call is printed here and not rethrown, so the caller still gets
            // the ended flag.
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }


        return ended;
    }
}
