package beldetia.jchem.cartridge.tunnel;

/**
 * A structure to be stored, with what the server needs to compute its row values.
 */
public class InsertReqData extends RequestData {

    private static final long serialVersionUID = 1L;

    public String structure;

    public String tableName;

    public String propTableName;

    public boolean isJChemTable;

    public String tableTimeStamp;

    public MdMetaData[] mdMetaData;

    /** Fingerprint bit count, bits set per pattern, pattern length. */
    public int[] fingerPrintProps;

    public int structuralFpColCount;

    public boolean haltOnBadFormat;

    public String flags;

    public String userDefinedColMap;

    /** The table's standardizer configuration; null: the default (aromatize). */
    public String standardizerConfig;

    /** The table type (0 molecules ... 4 query structures). */
    public int tableType;

    public void reset() {
        structure = null;
        tableName = null;
        propTableName = null;
        isJChemTable = false;
        tableTimeStamp = null;
        mdMetaData = null;
        fingerPrintProps = null;
        structuralFpColCount = 0;
        haltOnBadFormat = false;
        flags = null;
        userDefinedColMap = null;
        standardizerConfig = null;
        tableType = 0;
    }
}
