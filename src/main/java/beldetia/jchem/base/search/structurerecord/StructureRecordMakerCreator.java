package beldetia.jchem.base.search.structurerecord;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.PersistenceObjectFactory;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Makes the record maker of a structure table from the table's settings.
 */
public final class StructureRecordMakerCreator {

    private StructureRecordMakerCreator() {
    }

    /**
     * @param indexTable whether the table is the index of another (indexedTable.indexedColumn);
     *            the settings are read the same way
     */
    public static StructureRecordMaker createStructureRecordMaker(boolean indexTable, ConnectionHandler ch,
            String tableName, String indexedTable, String indexedColumn)
            throws IOException, SQLException, PersistenceException, StructureRecordMakerException {
        return new StructureRecordMaker(
                PersistenceObjectFactory.createStructureCollectionMetaData(ch, indexTable, tableName));
    }
}
