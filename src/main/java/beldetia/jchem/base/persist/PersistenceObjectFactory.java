package beldetia.jchem.base.persist;

import beldetia.jchem.base.persist.impl.AdditionalColumnImpl;
import beldetia.jchem.base.persist.impl.CollectionFieldType;
import beldetia.jchem.base.persist.impl.CollectionPhysicalConfiguration;
import beldetia.jchem.base.persist.impl.sql.SqlCollectionPhysicalConfiguration;
import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionImpl;
import beldetia.jchem.base.persist.impl.sql.SqlStructureCollectionMetaData;
import beldetia.jchem.base.persist.impl.sql.SqlStructureRepositoryImpl;
import beldetia.jchem.base.persist.impl.sql.SqlStructureRepositoryMetaData;
import beldetia.jchem.base.persist.impl.sql.modification.SqlCollectionFieldType;
import beldetia.jchem.base.persist.impl.sql.modification.SqlStructureCollectionMdData;
import beldetia.jchem.db.DatabaseOptions;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.util.ConnectionHandler;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The <tt>PersistenceObjectFactory</tt> class is for creating 
 * interfaces of <tt>beldetia.jchem.base.persist</tt> package.
 * This factory class encapsulates the implementation of these interfaces.
 */
public abstract class PersistenceObjectFactory {

    /**
     * Creates an additional column
     */
    public static AdditionalColumn createAdditionalColumn() {
        return new AdditionalColumnImpl();
    }

    /**
     * Creates a collection field type
     */
    public static CollectionFieldType createCollectionFieldType() {
        return new SqlCollectionFieldType();
    }
 
    /**
     * Creates a new <tt>StructureCollection</tt> instance.
     *
     * @param connectionHandler a connection handler
     * @param collectionName name of the collection
     * @param schemaTableName the name of the table of the collection
     * @param schemaColumnName the name of the structure field of the 
     * collection.
     * @param ignoredSuffix the temporary collection name
     * @param isRegenerateMode whether the collection is created in regenerate mode
     * 
     * @return an instance of <tt>StructureCollection</tt> type
     */
    public static StructureCollection createStructureCollection(
            ConnectionHandler connectionHandler, String collectionName, 
            String schemaTableName, String schemaColumnName, 
            String ignoredSuffix, boolean isRegenerateMode) 
            throws PersistenceException {
        return new SqlStructureCollectionImpl(connectionHandler, 
                collectionName, schemaTableName, schemaColumnName, 
                ignoredSuffix, isRegenerateMode);
    }

    /**
     * Creates a new <tt>StructureCollection</tt> instance.
     *
     * @param connectionHandler a connection handler
     * @param collectionName name of the collection
     * @param schemaTableName the name of the table of the collection
     * @param schemaColumnName the name of the structure field of the 
     * collection.
     * 
     * @return an instance of <tt>StructureCollection</tt> type
     */
    public static StructureCollection createStructureCollection(
            ConnectionHandler connectionHandler, String collectionName, 
            String schemaTableName, String schemaColumnName) 
            throws PersistenceException {
        return new SqlStructureCollectionImpl(connectionHandler, 
                collectionName, schemaTableName, schemaColumnName);
    }
    
    /**
     * Creates a new <tt>StructureCollection</tt> instance.
     * 
     * @param connectionHandler connection handler
     * @param collectionName name of the collection
     * 
     * @return an instance of <tt>StructureCollection</tt> type
     */
    public static StructureCollection createStructureCollection(
            ConnectionHandler connectionHandler, String collectionName) 
            throws PersistenceException {
        return new SqlStructureCollectionImpl(connectionHandler, collectionName);
    }

    /**
     * Creates a new <tt>StructureRepository</tt> instance.
     * 
     * @param connectionHandler Connection pool handler.
     * 
     * @return An instance of <tt>StructureRepository</tt> type.
     */
    public static StructureRepository createStructureRepository(ConnectionHandler connectionHandler) {
        return new SqlStructureRepositoryImpl(connectionHandler);
    }

    /**
     * Creates a new <tt>CollectionPhysicalConfiguration</tt> instance.
     * 
     * @param connection The JDBC connection that is connected to the database 
     * that contains the collection table.
     * @param collectionName name of the collection
     * 
     * @return An instance of <tt>CollectionPhysicalConfiguration</tt> type.
     */
    public static CollectionPhysicalConfiguration createCollectionPhysicalConfiguration(Connection connection, String collectionName) {
        return new SqlCollectionPhysicalConfiguration(connection, collectionName);
    }

    /**
     * Creates a <tt>SqlStructureCollectionMetaData</tt> instance for metadata of a collection 
     * and returns it.
     * 
     * @param connectionHandler A connection handler.
     * @param isIndexedTable If true, the metadata is created for an index table.
     * @param collectionOrTable The name of the collection or the table.
     * 
     * @return an instance of <tt>StructureCollectionMetaData</tt> type
     */
    public static StructureCollectionMetaData createStructureCollectionMetaData(
            ConnectionHandler connectionHandler, boolean isIndexedTable, String collectionOrTable) 
            throws PersistenceException {
        return new SqlStructureCollectionMetaData(connectionHandler, isIndexedTable, collectionOrTable);
    }

    /**
     * Creates a <tt>SqlStructureCollectionMetaData</tt> instance for metadata of a collection 
     * and returns it.
     * 
     * @param databaseProperties The database properties object.
     * @param collection The name of the collection.
     * 
     * @return An instance of <tt>StructureCollectionMetaData</tt> type.
     */
    public static StructureCollectionMetaData createStructureCollectionMetaData(
            DatabaseProperties databaseProperties, String collection) 
            throws PersistenceException {
        return new SqlStructureCollectionMetaData(databaseProperties, collection);
    }

    /**
     * Creates a new <tt>SqlStructureCollectionMdData</tt> instance for altering 
     * the structure of the collection's meta data table.
     * 
     * @param connectionHandler A connection handler.
     * @param collectionName The name of the collection.
     * 
     * @return An instance of <tt>StructureCollectionMdData</tt> type.
     */
    public static StructureCollectionMdData createStructureCollectionMdData(ConnectionHandler connectionHandler, String collectionName) {
        // the flag tells whether the DBMS type constant is 1
        return new SqlStructureCollectionMdData(connectionHandler.getConnection(), collectionName, (DatabaseOptions.getDBMSType(connectionHandler) == 1));
    }

    /**
     * Returns the meta data of a repository.
     * 
     * @param connectionHandler The connection handler of the repository.
     * 
     * @return the meta data of repository.
     */
    public static StructureRepositoryMetaData createRepositoryMetaData(ConnectionHandler connectionHandler) throws SQLException {
        // Each call loads a fresh DatabaseProperties, so repeated calls do not share state.
        DatabaseProperties dbProps = new DatabaseProperties(connectionHandler, false);
        return new SqlStructureRepositoryMetaData(dbProps);
    }


}
