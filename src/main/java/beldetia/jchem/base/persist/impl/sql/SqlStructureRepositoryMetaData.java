/*
 * Holds the DatabaseProperties of a repository's property table, the same object that
 * SqlStructureCollectionMetaData passes in.
 */
package beldetia.jchem.base.persist.impl.sql;

import beldetia.jchem.base.persist.StructureRepositoryMetaData;
import beldetia.jchem.db.DatabaseProperties;

/**
 * The property table of a repository.
 */
public class SqlStructureRepositoryMetaData implements StructureRepositoryMetaData {

    private final DatabaseProperties properties;

    public SqlStructureRepositoryMetaData(DatabaseProperties properties) {
        this.properties = properties;
    }

}
