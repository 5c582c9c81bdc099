package beldetia.jchem.cartridge.servlets.indexing.structhandlers;

/**
 * Processes the structures of an indexing run one by one (each worker has its own handler).
 */
public interface StructHandler {

    /**
     * Indexes one structure.
     * @param rowid the row (ROWID or id) the structure comes from
     * @param structure the structure as read from the table, null for NULL
     * @return false if an error was handled and deferred
     * @throws Exception an error that stops the run
     */
    public boolean index(String rowid, byte[] structure) throws Exception;

    /**
     * Ends the run of this handler.
     * @param commit whether its work is committed or rolled back
     */
    public void close(boolean commit) throws Exception;
}
