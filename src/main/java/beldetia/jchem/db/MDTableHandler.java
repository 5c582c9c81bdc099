package beldetia.jchem.db;

import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Names of the molecular descriptor tables of a structure table. An instance creates and drops
 * the descriptor tables of one structure table (cd_id, md_data) and keeps their entries in the
 * property table: "table.&lt;table&gt;.&lt;descriptor&gt;.Type", ".Settings", ".Comment",
 * ".config.&lt;name&gt;", and the list of descriptors "table.&lt;table&gt;.molecularDescriptors".
 */
public final class MDTableHandler {

    private ConnectionHandler conh;
    private DatabaseProperties properties;
    private String table;

    private MDTableHandler() {
    }

    /**
     * @param conh the connection, its property table holds the entries
     * @param table the structure table
     * @param indexTable whether the table is an index table
     */
    public MDTableHandler(ConnectionHandler conh, String table, boolean indexTable) {
        this.conh = conh;
        this.properties = new DatabaseProperties(conh, indexTable);
        this.table = table;
    }

    private String key(String descriptorName, String entry) {
        return "table." + table + "." + descriptorName + "." + entry;
    }

    /** The names of the table's molecular descriptors. */
    public String[] getMolecularDescriptors() throws SQLException {
        String list = properties.getProperty("table." + table + ".molecularDescriptors");
        return list == null || list.length() == 0 ? new String[0] : list.split(",");
    }

    private void setMolecularDescriptors(List<String> names) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            sb.append(sb.length() == 0 ? "" : ",").append(n);
        }
        properties.setProperty("table." + table + ".molecularDescriptors", sb.toString());
    }

    /**
     * Adds a descriptor: its entries and, with createTable, its table.
     * @throws SQLException if the descriptor exists already
     */
    public void createMDTable(String name, String type, String settings, String comment, boolean createTable)
            throws SQLException {
        List<String> names = new ArrayList<String>(Arrays.asList(getMolecularDescriptors()));
        if (names.contains(name)) {
            throw new SQLException("Molecular descriptor " + name + " already exists for " + table);
        }
        if (createTable) {
            Statement st = conh.getConnection().createStatement();
            try {
                st.executeUpdate("CREATE TABLE " + getMDTableName(table, name)
                        + " (cd_id NUMBER(10) NOT NULL PRIMARY KEY, md_data BLOB)");
            } finally {
                st.close();
            }
        }
        properties.setProperty(key(name, "Type"), type);
        properties.setProperty(key(name, "Settings"), settings);
        properties.setProperty(key(name, "Comment"), comment);
        names.add(name);
        setMolecularDescriptors(names);
    }

    /**
     * Drops a descriptor's table and removes its entries.
     * @throws SQLException if the descriptor is not defined in the property table
     */
    public void deleteMDTable(String name) throws SQLException {
        List<String> names = new ArrayList<String>(Arrays.asList(getMolecularDescriptors()));
        if (!names.remove(name)) {
            throw new SQLException("Molecular descriptor " + name + " of " + table
                    + " is not defined in property table");
        }
        Statement st = conh.getConnection().createStatement();
        try {
            st.executeUpdate("DROP TABLE " + getMDTableName(table, name));
        } finally {
            st.close();
        }
        for (String entry : new String[] {"Type", "Settings", "Comment"}) {
            DatabaseProperties.removeProperty(conh, key(name, entry));
        }
        setMolecularDescriptors(names);
    }

    /** Sets a named configuration (settings) of a descriptor. */
    public void setMDConfig(String descriptorName, String configName, String settings) throws SQLException {
        properties.setProperty(key(descriptorName, "config." + configName), settings);
    }

    /** Removes a named configuration of a descriptor. */
    public void deleteMDConfig(String descriptorName, String configName) throws SQLException {
        DatabaseProperties.removeProperty(conh, key(descriptorName, "config." + configName));
    }

    /** The descriptor table: the structure table's name, "_MD_" and the descriptor's name. */
    public static String getMDTableName(String table, String descriptorName) {
        return table + "_MD_" + descriptorName;
    }
}
