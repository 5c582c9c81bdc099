package beldetia.jchem.cartridge.servlets.indexing;

import beldetia.jchem.db.MDTableHandler;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A molecular descriptor (or a configuration of one) to be created for an index table. The
 * definitions are separated by ';', each {@code name[:type[:settings]]} for descriptors and
 * {@code name[:settings]} for configurations; a definition list that is a SELECT statement is
 * read from its rows (one definition a row, first column).
 */
public class MdParams {

    /** The type of the descriptors made here. */
    public static final String DEFAULT_TYPE = "MarkushDescriptor";

    /** The name of the default descriptor of Markush index tables. */
    public static final String DEFAULT_NAME = "MSCR";

    private final String name;
    private final String type;
    private final String settings;
    private final String comment;

    public MdParams(String name, String type, String settings, String comment) {
        this.name = name;
        this.type = type;
        this.settings = settings;
        this.comment = comment;
    }

    /**
     * The default descriptor: of the given name (MSCR when empty), the default type and settings.
     */
    public static MdParams createDefaultMdConf(String mdDescParams) {
        String n = mdDescParams == null || mdDescParams.trim().length() == 0 ? DEFAULT_NAME : mdDescParams.trim();
        return new MdParams(n, DEFAULT_TYPE, null, "default");
    }

    /**
     * The definitions of a list.
     * @param conn runs a SELECT list
     * @param definitions the list
     * @param descriptors whether these are descriptors (name, type, settings) or configurations
     *        (name, settings)
     */
    public static MdParams[] extractInstanceArray(Connection conn, String definitions, boolean descriptors)
            throws SQLException {
        List<String> defs = new ArrayList<String>();
        String trimmed = definitions == null ? "" : definitions.trim();
        if (trimmed.toLowerCase().startsWith("select ")) {
            Statement st = conn.createStatement();
            try {
                ResultSet rs = st.executeQuery(trimmed);
                while (rs.next()) {
                    defs.add(rs.getString(1));
                }
            } finally {
                st.close();
            }
        } else {
            for (String d : trimmed.split(";")) {
                defs.add(d);
            }
        }
        List<MdParams> list = new ArrayList<MdParams>();
        for (String d : defs) {
            if (d == null || d.trim().length() == 0) {
                continue;
            }
            String[] parts = d.trim().split(":", descriptors ? 3 : 2);
            if (descriptors) {
                list.add(new MdParams(parts[0].trim(), parts.length > 1 ? parts[1].trim() : DEFAULT_TYPE,
                        parts.length > 2 ? parts[2] : null, null));
            } else {
                list.add(new MdParams(parts[0].trim(), null, parts.length > 1 ? parts[1] : null, null));
            }
        }
        if (list.isEmpty()) {
            throw new IllegalArgumentException("No molecular descriptor definition in \"" + definitions + "\"");
        }
        return list.toArray(new MdParams[list.size()]);
    }

    /** Creates the descriptor's table and entries. */
    public void createMdTable(MDTableHandler mdTableHandler) throws SQLException {
        mdTableHandler.createMDTable(name, type, settings, comment, true);
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getSettings() {
        return settings;
    }

    public String getComment() {
        return comment;
    }
}
