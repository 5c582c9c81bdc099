package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.db.DatabaseProperties;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The cartridge's metadata in the database: the master property table jc_idx_property of a
 * schema (entries "SCHEMA.INDEX.name"), the entries of an index table in its property table
 * ("idxtable.TABLE.name"), those of a JChem structure table ("table.TABLE.name", as the
 * structure table tools write them) and the dictionary's indexes.
 */
public class JcMetaDataFunctions {

    public static final String MASTER_PROPERTY_TABLE = "jc_idx_property";

    private final DbSession dbSession;

    public JcMetaDataFunctions(DbSession dbSession) {
        this.dbSession = dbSession;
    }

    /**
     * Updates the property's row in the schema's master property table, or inserts it when
     * there is none. A null schema means the table the session's user sees unqualified, that of
     * the cartridge owner.
     */
    public void setMasterProperty(String schema, String name, String value) throws SQLException {
        String table = (schema == null ? "" : schema + ".") + MASTER_PROPERTY_TABLE;
        PreparedStatement pstmt = dbSession.prepareStatementNoCache(
                "update " + table + " set prop_value = ? where prop_name = ?");
        int count;
        try {
            pstmt.setString(1, value);
            pstmt.setString(2, name);
            count = pstmt.executeUpdate();
        } finally {
            pstmt.close();
        }
        if (count == 0) {
            pstmt = dbSession.prepareStatementNoCache(
                    "insert into " + table + " (prop_name, prop_value) values (?, ?)");
            try {
                pstmt.setString(1, name);
                pstmt.setString(2, value);
                pstmt.executeUpdate();
            } finally {
                pstmt.close();
            }
        }
    }

    /** The metadata on the session of this thread's stored procedure. */
    public static JcMetaDataFunctions getJspInstance() {
        return new JcMetaDataFunctions(JavaStoredProcSession.instance());
    }

    public void execDDLStatement(String sql) throws SQLException {
        Statement st = dbSession.getConnection().createStatement();
        try {
            st.execute(sql);
        } finally {
            st.close();
        }
    }

    public String getMasterIdxTableName(String schema) {
        return schema + "." + MASTER_PROPERTY_TABLE;
    }

    /** Creates the master property table and the index sequence of the schema if missing. */
    public void initMetadataMaybe(String schema) throws SQLException {
        if (!tableExists(getMasterIdxTableName(schema))) {
            execDDLStatement("create table " + getMasterIdxTableName(schema)
                    + " (prop_name varchar2(4000) not null, prop_value varchar2(4000))");
            execDDLStatement("create sequence " + schema + "." + Indexing.IDXSEQ);
        }
    }

    /** Whether the table ("SCHEMA.TABLE" or "TABLE") exists, in any case of its name. */
    public boolean tableExists(String qName) throws SQLException {
        return DatabaseProperties.tableExists(dbSession.getConnection(), qName);
    }

    public String getIdxQName(String idxSchema, String idxName, String idxPartition) {
        return Indexing.getIndexName(idxSchema, idxName, idxPartition).toUpperCase();
    }

    private String getMasterProperty(String schema, String name) throws SQLException {
        if (!tableExists(getMasterIdxTableName(schema))) {
            return null;
        }
        PreparedStatement ps = dbSession.prepareStatementNoCache(
                "select prop_value from " + getMasterIdxTableName(schema) + " where prop_name = ?");
        try {
            ps.setString(1, name);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            ps.close();
        }
    }

    /** The property table of the index, or null for an index that is not registered. */
    public String getPropertyTableName(String idxSchema, String idxName, String idxPartition) throws SQLException {
        return getMasterProperty(idxSchema, getIdxQName(idxSchema, idxName, idxPartition) + ".JChemProperties");
    }

    /** The index table of the index, or null when the index is on a JChem structure table. */
    public String getIdxTableQName(String idxSchema, String idxName, String idxPartition) throws SQLException {
        return getIdxTableQName(idxSchema, idxName, idxPartition, false);
    }

    public String getIdxTableQName(String idxSchema, String idxName, String idxPartition, boolean lock)
            throws SQLException {
        return getMasterProperty(idxSchema, getIdxQName(idxSchema, idxName, idxPartition) + ".idxTable");
    }

    /** The JChem structure table that the index is built on, as its creation recorded it, else from the dictionary. */
    public String getIdxTableQNameForJcTable(String idxSchema, String idxName, String idxPartition)
            throws SQLException {
        String baseTable = getMasterProperty(idxSchema, getIdxQName(idxSchema, idxName, idxPartition) + ".baseTable");
        if (baseTable != null) {
            return baseTable;
        }
        String[] table = getBaseTableSchemaAndName(idxSchema, idxName);
        return table[0] + "." + table[1];
    }

    /** The owner and name of the table the index is on, from the dictionary. */
    public String[] getBaseTableSchemaAndName(String idxSchema, String idxName) throws SQLException {
        PreparedStatement ps = dbSession.prepareStatementNoCache(
                "select table_owner, table_name from all_indexes where owner = ? and index_name = ?");
        try {
            ps.setString(1, idxSchema.toUpperCase());
            ps.setString(2, idxName.toUpperCase());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                throw new IllegalStateException("No such index: " + idxSchema + "." + idxName);
            }
            return new String[] {rs.getString(1), rs.getString(2)};
        } finally {
            ps.close();
        }
    }

    /** The owner and name of the cartridge index on the column, from the dictionary; or null. */
    public String[] getIdxSchemaAndName(String schema, String table, String column, String jccOwner)
            throws SQLException {
        PreparedStatement ps = dbSession.prepareStatementNoCache(
                "select i.owner, i.index_name from all_indexes i, all_ind_columns c"
                + " where i.ityp_owner = ? and i.ityp_name = 'JC_IDXTYPE' and i.table_owner = ?"
                + " and i.table_name = ? and c.index_owner = i.owner and c.index_name = i.index_name"
                + " and c.column_name = ?");
        try {
            ps.setString(1, jccOwner.toUpperCase());
            ps.setString(2, schema.toUpperCase());
            ps.setString(3, table.toUpperCase());
            ps.setString(4, column.toUpperCase());
            ResultSet rs = ps.executeQuery();
            return rs.next() ? new String[] {rs.getString(1), rs.getString(2)} : null;
        } finally {
            ps.close();
        }
    }

    /** Whether the table is a JChem structure table registered in the property table. */
    public boolean isJChemTable(String jcptName, String tableQName) throws SQLException {
        return tableExists(jcptName) && getJChemPropertyForIndex(jcptName, tableQName, true, "tableType") != null;
    }

    /**
     * A property of the table: of a JChem structure table under its name with or without schema
     * (fingerprint settings as the structure tables name them), of an index table as
     * "idxtable.TABLE.name".
     */
    public String getJChemPropertyForIndex(String jcptName, String tableQName, boolean isJChemTable, String name)
            throws SQLException {
        String[] keys = propertyKeys(tableQName, isJChemTable, name);
        PreparedStatement ps = dbSession.prepareStatementNoCache(
                "select prop_value from " + jcptName + " where upper(prop_name) = upper(?) or upper(prop_name) = upper(?)");
        try {
            ps.setString(1, keys[0]);
            ps.setString(2, keys[1]);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        } finally {
            ps.close();
        }
        return isJChemTable && name.equals("fingerprint.numberOfStrucFPCols") ? "0" : null;
    }

    private static String[] propertyKeys(String tableQName, boolean isJChemTable, String name) {
        String table = tableQName.substring(tableQName.indexOf('.') + 1);
        if (!isJChemTable) {
            return new String[] {"idxtable." + tableQName.toUpperCase() + "." + name,
                "idxtable." + tableQName.toUpperCase() + "." + name};
        }
        if (name.startsWith("fingerprint.")) {
            name = "fp." + name.substring("fingerprint.".length());
        } else if (name.equals("tableType")) {
            name = "type";
        }
        return new String[] {"table." + tableQName + "." + name, "table." + table + "." + name};
    }

    public boolean getJChemPropertyAsBoolean(String jcptName, String tableQName, boolean isJChemTable, String name,
            boolean defaultValue) throws SQLException {
        String v = getJChemPropertyForIndex(jcptName, tableQName, isJChemTable, name);
        return v == null ? defaultValue : v.equalsIgnoreCase("true");
    }

    public void setJChemPropertyForIndex(String jcptName, String tableQName, boolean isJChemTable, String name,
            String value) throws SQLException {
        String[] keys = propertyKeys(tableQName, isJChemTable, name);
        String key = keys[isJChemTable ? 1 : 0];
        PreparedStatement ps = dbSession.prepareStatementNoCache("delete from " + jcptName
                + " where upper(prop_name) = upper(?) or upper(prop_name) = upper(?)");
        try {
            ps.setString(1, keys[0]);
            ps.setString(2, keys[1]);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
        ps = dbSession.prepareStatementNoCache("insert into " + jcptName + " (prop_name, prop_value) values (?, ?)");
        try {
            ps.setString(1, key);
            ps.setString(2, value);
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** The table type (0 molecules ... 4 queries); 0 when not set. */
    public int getTableType(String jcptName, String tableQName, boolean isJChemTable) throws SQLException {
        String v = getJChemPropertyForIndex(jcptName, tableQName, isJChemTable, "tableType");
        return v == null ? 0 : Integer.parseInt(v.trim());
    }

    public int getIdxSubType(String jcptName, String tableQName, boolean isJChemTable) throws SQLException {
        String v = getJChemPropertyForIndex(jcptName, tableQName, isJChemTable, Indexing.IDX_SUBTYPE_PROPKEY);
        return v == null ? Indexing.IDX_SUBTYPE_STRUCTURE : Integer.parseInt(v.trim());
    }
}
