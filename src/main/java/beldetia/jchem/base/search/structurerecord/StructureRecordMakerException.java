package beldetia.jchem.base.search.structurerecord;

/**
 * A molecule that cannot be made into a record of a structure table.
 */
public class StructureRecordMakerException extends Exception {
    private static final long serialVersionUID = 1L;

    public StructureRecordMakerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
