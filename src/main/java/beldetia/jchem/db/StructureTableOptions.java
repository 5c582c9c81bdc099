package beldetia.jchem.db;

/**
 * Options of a structure table to create: its name, type, structure column type, fingerprint
 * size, standardizer configuration, duplicate checking and extra column definitions.
 */
public class StructureTableOptions {

    private final String name;
    private final int tableType;
    private String extraColumnDefinitions = "";
    private int structureColumnType = 0;
    /** Aromatizes; rows and duplicate and superstructure queries lose explicit H (DbStandardizer). */
    private String standardizerConfig = "<Standardizer><Actions><Action ID=\"aromatize\" Act=\"aromatize\"/>"
            + "<Action ID=\"removeexplicith\" Act=\"dehydrogenize\"/></Actions></Standardizer>";
    private int fpNumberOfInts = 16;
    private int fpNumberOfOnes = 2;
    private int fpNumberOfEdges = 5;
    private boolean tautomerDuplicateChecking = false;

    public StructureTableOptions(String name, int tableType) {
        this.name = name;
        this.tableType = tableType;
    }

    public String getName() {
        return name;
    }

    public int getTableType() {
        return tableType;
    }

    /**
     * Column definitions appended to the table's own columns as given, so they begin with ", ".
     */
    public void setExtraColumnDefinitions(String extraColumnDefinitions) {
        this.extraColumnDefinitions = extraColumnDefinitions;
    }

    public String getExtraColumnDefinitions() {
        return extraColumnDefinitions;
    }

    /** 0: BLOB, 1: CLOB */
    public void setStructureColumnType(int structureColumnType) {
        this.structureColumnType = structureColumnType;
    }

    public int getStructureColumnType() {
        return structureColumnType;
    }

    /** null: no standardization */
    public void setStandardizerConfig(String standardizerConfig) {
        this.standardizerConfig = standardizerConfig;
    }

    public String getStandardizerConfig() {
        return standardizerConfig;
    }

    public void setFpNumberOfInts(int fpNumberOfInts) {
        this.fpNumberOfInts = fpNumberOfInts;
    }

    public int getFpNumberOfInts() {
        return fpNumberOfInts;
    }

    public int getFpNumberOfOnes() {
        return fpNumberOfOnes;
    }

    public int getFpNumberOfEdges() {
        return fpNumberOfEdges;
    }

    public void setTautomerDuplicateChecking(boolean tautomerDuplicateChecking) {
        this.tautomerDuplicateChecking = tautomerDuplicateChecking;
    }

    public boolean isTautomerDuplicateChecking() {
        return tautomerDuplicateChecking;
    }
}
