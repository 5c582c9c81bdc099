package beldetia.descriptors;

import beldetia.formats.MolImporter;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.db.MDTableHandler;
import beldetia.struc.Molecule;
import beldetia.util.ConnectionHandler;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the named molecular descriptors of structures into the descriptor tables of a structure
 * table: one row (cd_id, md_data) per structure and descriptor, the descriptor made by the type
 * and settings of its entries in the property table.
 */
public class MDDBWriter {

    private final boolean indexTable;
    private String structureTable;
    private String[] mdNames = new String[0];
    private boolean updateMode;
    private ConnectionHandler conh;
    private MolecularDescriptor[] descriptors;

    /**
     * @param indexTable whether the structure table is an index table
     */
    public MDDBWriter(boolean indexTable) {
        this.indexTable = indexTable;
    }

    public void setStructureTable(String structureTable) {
        this.structureTable = structureTable;
    }

    public void setMDNames(String[] mdNames) {
        this.mdNames = mdNames;
        descriptors = null;
    }

    /** With update mode a structure's earlier rows are replaced. */
    public void setUpdateMode(boolean updateMode) {
        this.updateMode = updateMode;
    }

    public void setConnectionHandler(ConnectionHandler conh) {
        this.conh = conh;
        descriptors = null;
    }

    private MolecularDescriptor[] descriptors() throws SQLException {
        if (descriptors == null) {
            DatabaseProperties props = new DatabaseProperties(conh, indexTable);
            descriptors = new MolecularDescriptor[mdNames.length];
            for (int i = 0; i < mdNames.length; i++) {
                descriptors[i] = MolecularDescriptor.newInstance(
                        props.getMDTableProperty(structureTable, mdNames[i], "Type"));
                descriptors[i].setParameters(props.getMDTableProperty(structureTable, mdNames[i], "Settings"));
            }
        }
        return descriptors;
    }

    /** Writes the descriptors of a structure given as text. */
    public void put(String structure, int id) throws Exception {
        put(MolImporter.importMol(structure), id);
    }

    /** Writes the descriptors of a structure. */
    public void put(Molecule mol, int id) throws Exception {
        MolecularDescriptor[] mds = descriptors();
        for (int i = 0; i < mds.length; i++) {
            String mdTable = MDTableHandler.getMDTableName(structureTable, mdNames[i]);
            if (updateMode) {
                PreparedStatement del = conh.getConnection().prepareStatement(
                        "DELETE FROM " + mdTable + " WHERE cd_id = ?");
                try {
                    del.setInt(1, id);
                    del.executeUpdate();
                } finally {
                    del.close();
                }
            }
            MarkushDescriptor md = (MarkushDescriptor) mds[i];
            md.generateQueryDescriptor(mol, null);
            PreparedStatement ps = conh.getConnection().prepareStatement(
                    "INSERT INTO " + mdTable + " (cd_id, md_data) VALUES (?, ?)");
            try {
                ps.setInt(1, id);
                ps.setBytes(2, md.toData());
                ps.executeUpdate();
            } finally {
                ps.close();
            }
        }
    }

    /** Ends the writing; the connection stays open. */
    public void close() {
        descriptors = null;
    }
}
