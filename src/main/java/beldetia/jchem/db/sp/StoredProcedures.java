package beldetia.jchem.db.sp;

import beldetia.formats.MolFormatException;
import beldetia.jchem.db.DatabaseSearch;
import beldetia.jchem.db.DatabaseSearchException;
import beldetia.jchem.db.JChemSearch;
import beldetia.jchem.db.PropertyNotSetException;
import beldetia.util.ConnectionHandler;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

/**
 * Stored procedures for accesing database
 * 
 * Sample for calling search stored procedure from PLSQL developer:<pre>
 *    declare
 *          queryMolfile  CLOB;
 *          propTableName  VARCHAR2(100);
 *          structureTableName VARCHAR2(100);
 *          
 *          queryMolfileStr VARCHAR2(4000);
 *    BEGIN
 *          propTableName := 'CDTEST_placterms2_props';
 *          structureTableName := 'CDTEST_placterms2_mols';
 *    
 *          queryMolfile:='
 *    ''ACDLabs '12110711112D
 *    Mol1
 *    
 *    
 *      1  0  0  0  0  0            999 V2000
 *         16.4345  -13.3341    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0
 *    M  END
 *    '';
 *    
 *    DBMS_LOB.CREATETEMPORARY(queryMolfile, true);
 *    DBMS_LOB.WRITEAPPEND(queryMolfile, length(queryMolfileStr), queryMolfileStr);
 *          
 *          jchem.search(
 *          queryMolfile,
 *          structureTableName, 
 *          propTableName, 
 *          5, 
 *          't'
 *          );
 *    
 *          DBMS_LOB.FREETEMPORARY(queryMolfile);
 *    END;</pre>
 *  @see beldetia.jchem.db.JChemSearch
 *  @see beldetia.jchem.db.DatabaseSearch
 */
public class StoredProcedures {
    /**
     * Calculates binary AND operation on the two integer values.
     * @param a first integer value
     * @param b second integer value
     * @return binary AND result
     */
    public static int binaryAND(int a, int b){
        return a & b;
    }
    /**
     * Searches database (substructure or similarity) according the set query options. 
     * The database is defined by a table or view in which molecules are stored in SMILES and special binary form.
     * The search process runs in the default connection.
     * To use the SearchSP as stored procedure execute the following statement:
     * <pre>
     * jchem.search(
     *     queryMolfileclob,
     *     sourceCartTableName, 
     *     sourcePropTableName, int searchType, 
     *     sourceResultTableName
     * );
     * </pre>
     * @param queryMolfile query structure in molfile format in CLOB type
     * @param structureTableName table name which includes molfile and smiles from which precalculated fingerprints should be read
     * @param propertyTableName table name which includes screening parameters
     * @param mode search type passed to {@link JChemSearch#setSearchType}, e.g. 5 for similarity search
     * @param resultTableName  - name of the result table. An already existing result table with the same name is replaced.
     * @param filterTableName  - name of the table for filtering results.
     * @param similarityThreshold similarity threshold (default: 0.7).
     * @param stringToAppend  - string to append to the where condition
     */
    public static void search(String queryMolfile, String structureTableName, String propertyTableName, 
            int mode, String resultTableName, String filterTableName, float similarityThreshold, 
            String stringToAppend) throws  SQLException, DatabaseSearchException, IOException, PropertyNotSetException, MolFormatException
    {

        Connection con = new OracleDriver().defaultConnection();

        ConnectionHandler conh = new ConnectionHandler();
        conh.setPropertyTable(propertyTableName);
        conh.setConnection(con);

        JChemSearch searcher = new JChemSearch();
        searcher.setConnectionHandler(conh);
        
        searcher.setStructureTable(structureTableName);
        searcher.setSearchType(mode);
        searcher.setQueryStructure(queryMolfile);
        searcher.setInfoToStdError(true);
        searcher.setFilterTable(filterTableName);
        searcher.setDeleteFilterTableWhenReady(false);
        searcher.setDissimilarityThreshold(1-similarityThreshold);
        searcher.setStringToAppend(stringToAppend);
        searcher.setResultTable(resultTableName);
        // create or replace the result table
        searcher.setResultTableMode(DatabaseSearch.CREATE_OR_REPLACE_RESULT_TABLE);
        searcher.setWaitingForResult(true);
        searcher.run();
    }
    /**
     * Searches database (substructure, similarity, tautomer) according the set query options
     * with similarity threshold 0.7, no filter table and no string to append.
     * The database is defined by a table or view in which molecules are stored in SMILES and special binary form.
     * To use the SearchSP as stored procedure execute the following statement:
     * <pre>
     * jchem.search(
     *     queryMolfileclob,
     *     sourceCartTableName, 
     *     sourcePropTableName, int searchType, 
     *     sourceResultTableName
     * );
     * </pre>
     * The search process runs in the default connection.
     * @param queryMolfile query structure in molfile format in CLOB type
     * @param structureTableName table name which includes molfile and smiles from which precalculated fingerprints should be read
     * @param propertyTableName table name which includes screening parameters
     * @param mode search type passed to {@link JChemSearch#setSearchType}, e.g. 5 for similarity search
     * @param resultTableName  - name of the result table. An already existing result table with the same name is replaced.
     */
    public static void search(String queryMolfile, String structureTableName, String propertyTableName, 
            int mode, String resultTableName) throws  SQLException, DatabaseSearchException, IOException
        , PropertyNotSetException, MolFormatException
    {
        search(queryMolfile, structureTableName, propertyTableName, mode, resultTableName, null, 0.7F, null);
    }
    /**
     * Calls the jchem.search stored procedure through the given connection.
     * @param con database connection
     * @param queryMolfile query molecule in V2000 molfile format
     * @param structureTableName table name storing information of molecule to be searched
     * @param mode search type
     * @param resultTableName result (Oracle) table
     * @param filterTableName filtering table name. Before screening step 
     * a "select distinct to" query is executed and only those molecule are screened 
     * that are listed in the result of "select distinct to" query.
     * @param similarityThreshold similarity threshold.
     * @param stringToAppend string to append to the where condition (used only during the screening).
     * @throws SQLException if a database error occurs
     */
    public static void callSearch(
            Connection con,
            String queryMolfile,
            String structureTableName, 
            int mode,
            String resultTableName,
            String filterTableName,
            float similarityThreshold,
            String stringToAppend
            ) throws  SQLException {
        CallableStatement cstmt = con.prepareCall("{CALL jchem.search(?,?,?,?,?,?,?)}");
        try {
            cstmt.setString(1, queryMolfile);
            cstmt.setString(2, structureTableName);
            cstmt.setInt(3,mode);
            cstmt.setString(4, resultTableName);
            cstmt.setString(5, filterTableName);
            cstmt.setFloat(6, similarityThreshold);
            cstmt.setString(7, stringToAppend);
            cstmt.executeUpdate();
        } finally {
            cstmt.close();
        }
    }
}
