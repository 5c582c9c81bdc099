package beldetia.jchem.cartridge.oresident.longop;

import java.sql.Connection;

/**
 * A long operation whose progress is reported to the database session.
 */
public abstract class LongOp {

    /** Waits for the next change of the progress; true when the operation has ended. */
    public abstract boolean waitForRefresh() throws Exception;

    public abstract int getTotalWork() throws Exception;

    public abstract int getSofar() throws Exception;

    public abstract String getTarget() throws Exception;

    public abstract String getOpName() throws Exception;

    public abstract long getId() throws Exception;

    public abstract Connection getConnection() throws Exception;

    public abstract void dispose() throws Exception;
}
