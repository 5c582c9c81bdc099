package beldetia.jchem.cartridge.tunnel;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * Carries properties of the operation to be executed by the tunnel process. Such properties may include: the base table
 * name, index name, partition to load index from, name of the JChem property table, user assigned index ID, user info,
 * etc. (see the fields of this class).
 */
public class TableOpInfo implements Serializable {

    /**
     * The schema which the base table belongs to.
     */
    private String baseSchemaName;

    /**
     * The base table name
     */
    private String baseTableName;

    /**
     * The schema which the index and the related tables belong to.
     */
    private String indexSchemaName;

    /**
     * The JChem index name
     */
    private String indexName;

    /**
     * The index partition or null if the index is not partitioned.
     */
    private String indexPartition;

    /**
     * index table name (may be fully qualified)
     */
    private String indexTableQName;

    /**
     * index type id
     */
    private int indexSubType;

    /**
     * The JChem property table.
     */
    private String jcpropTableName;

    /**
     * the indexed column name of the input table
     */
    private String indexedColumn;

    /**
     * true if the table was created by JChem, false otherwise.
     */
    private boolean jchemTable;

    /**
     * User info holder.
     */
    private SessionInfo sessionInfo;

    private String userAssignedId;

    private int threadCount;
    
    private int structureColumnType;


    /**
     * Leaves every field null, zero or false. Subclass no-arg constructors such as TableScanInfo()
     * depend on it.
     */
    public TableOpInfo() {
    }

    /**
     * All values are copied out of the descriptor once, so later changes to the descriptor are not
     * seen here. An SQLException can only come from the descriptor getters.
     */
    public TableOpInfo(JCartIndexDescriptor idesc, SessionInfo sessionInfo, String userAssignedId, int threadCount)
            throws SQLException {
        this.baseSchemaName = idesc.getBaseTableSchema();
        this.baseTableName = idesc.getBaseTableName();
        this.indexSchemaName = idesc.getIndexSchemaName();
        this.indexName = idesc.getIndexName();
        this.indexPartition = idesc.getIndexPartitionName();
        this.jchemTable = idesc.isJChemTable();
        this.indexedColumn = idesc.getColName();
        this.indexTableQName = idesc.getIdxTableQName();
        this.indexSubType = idesc.getIdxSubType();
        this.jcpropTableName = idesc.getJcptName();
        // This goes through the setter, so a subclass override of setSessionInfo runs before the
        // subclass's own fields are initialized.
        setSessionInfo(sessionInfo);
        this.userAssignedId = userAssignedId;
        this.threadCount = threadCount;
        this.structureColumnType = idesc.getStructureColumnType();
    }

    /**
     * This is a shallow copy. The SessionInfo reference is shared with the source object, not
     * duplicated.
     */
    public TableOpInfo(TableOpInfo tableOpInfo) {
        this.baseSchemaName = tableOpInfo.baseSchemaName;
        this.baseTableName = tableOpInfo.baseTableName;
        this.indexSchemaName = tableOpInfo.indexSchemaName;
        this.indexName = tableOpInfo.indexName;
        this.indexPartition = tableOpInfo.indexPartition;
        this.jchemTable = tableOpInfo.jchemTable;
        this.indexedColumn = tableOpInfo.indexedColumn;
        // The index table name is read through the getter, so a subclass override of
        // getIndexTableQName decides the copied value.
        this.indexTableQName = tableOpInfo.getIndexTableQName();
        this.indexSubType = tableOpInfo.indexSubType;
        this.jcpropTableName = tableOpInfo.jcpropTableName;
        setSessionInfo(tableOpInfo.sessionInfo);
        this.userAssignedId = tableOpInfo.userAssignedId;
        this.threadCount = tableOpInfo.threadCount;
        this.structureColumnType = tableOpInfo.structureColumnType;
    }

    /**
     * Every field is set directly from its argument except jchemTable, which has no parameter and
     * stays false until setJchemTable is called. The session info is assigned here without calling
     * the setter.
     */
    protected TableOpInfo(String baseSchemaName, String baseTableName, String indexSchemaName,
                          String indexName, String indexPartion, String indexedColumnName, String indexTblName,
                          int idxSubType, String jcpropTableName, SessionInfo sessionInfo, String userAssignedId,
                          int threadCount, int structureColumnType) {
        this.baseSchemaName = baseSchemaName;
        this.baseTableName = baseTableName;

        this.indexSchemaName = indexSchemaName;
        this.indexName = indexName;
        this.indexPartition = indexPartion;

        this.indexedColumn = indexedColumnName;
        this.indexTableQName = indexTblName;
        this.indexSubType = idxSubType;

        this.jcpropTableName = jcpropTableName;

        this.sessionInfo = sessionInfo;

        this.userAssignedId = userAssignedId;

        this.threadCount = threadCount;
        
        this.structureColumnType = structureColumnType;
    }


    /**
     * Returns the base table schema.
     *
     * @return the base table schema. may be null.
     */
    public String getBaseSchemaName() {
        return baseSchemaName;
    }

    public void setBaseSchemaName(String baseSchemaName) {
        this.baseSchemaName = baseSchemaName;
    }

    /**
     * Returns the base table name.
     *
     * @return the name
     */
    public String getBaseTableName() {
        return baseTableName;
    }

    public void setBaseTableName(String baseTableName) {
        this.baseTableName = baseTableName;
    }

    /**
     * Returns the name of the schema which the index and related tables belong to.
     *
     * @return name of the schema
     */
    public String getIndexSchemaName() {
        return indexSchemaName;
    }

    public void setIndexSchemaName(String indexSchemaName) {
        this.indexSchemaName = indexSchemaName;
    }

    /**
     * Returns the JChem index name
     *
     * @return the JChem index name
     */
    public String getIndexName() {
        return indexName;
    }

    public void setIndexName(String indexName) {
        this.indexName = indexName;
    }

    /**
     * Returns the qualified table name.
     *
     * @return the name consisting of schema and table
     */
    public String getTableQName() {
        // The name is joined from its parts on every call. Schema "S" and table "T" give "S.T",
        // and a null schema gives "null.T".
        return baseSchemaName + "." + baseTableName;
    }


    /**
     * Returns index table name which may be qualified with a schema name.
     *
     * @return index table name
     */
    public String getIndexTableQName() {
        return indexTableQName;
    }

    public void setIndexTableQName(String indexTableName) {
        this.indexTableQName = indexTableName;
    }

    /**
     * Returns the index sub type.
     *
     * @return index sub type
     */
    public int getIndexSubType() {
        return indexSubType;
    }

    public void setIndexSubType(int indexSubType) {
        this.indexSubType = indexSubType;
    }

    /**
     * Returns the JChem property table name.
     *
     * @return the JChem property table name
     */
    public String getJcpropTableName() {
        return jcpropTableName;
    }

    public void setJcpropTableName(String jcpropTableName) {
        this.jcpropTableName = jcpropTableName;
    }

    /**
     * Returns the user information holder for the JVM sessions.
     *
     * @return user session information object
     */
    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    /**
     * Returns the name of the index partition or null if the index is not partitioned.
     *
     * @return the name of the used partition
     */
    synchronized public String getIndexPartition() {
        return indexPartition;
    }

    public void setIndexPartition(String indexPartition) {
        this.indexPartition = indexPartition;
    }

    /**
     * Returns whether the table was created by JChem or not.
     *
     * @return true: created by JChem, false: not created by JChem
     */
    public boolean isJchemTable() {
        return jchemTable;
    }

    public void setJchemTable(boolean jchemTable) {
        this.jchemTable = jchemTable;
    }

    /**
     * Returns the indexed column of the base table.
     *
     * @return indexed column name
     */
    public String getIndexedColumn() {
        return indexedColumn;
    }

    public void setIndexedColumn(String indexedColumn) {
        this.indexedColumn = indexedColumn;
    }

    /**
     * There is no setter, so the user-assigned id is fixed once the object is constructed.
     */
    public String getUserAssignedId() {
        return userAssignedId;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * This is read-only and is set only by the constructors.
     */
    public int getStructureColumnType() {
        return structureColumnType;
    }

    @Override
    public String toString() {
        // userAssignedId and threadCount are left out of this text, and the session info is
        // labelled userInfo.
        return "TableOpInfo[baseSchemaName=" + baseSchemaName + ", baseTableName=" + baseTableName + ", indexSchemaName="
                + indexSchemaName + ", indexName=" + indexName + ", indexPartition=" + indexPartition
                + ", indexTableQName=" + indexTableQName + ", indexSubType=" + indexSubType + ", jcpropTableName="
                + jcpropTableName + ", indexedColumn=" + indexedColumn + ", jchemTable=" + jchemTable + ", userInfo="
                + sessionInfo + ", structureColumnType=" + structureColumnType + "]";
    }

}
