/*
 * Adapts Oracle CLOB (and some BLOB) arguments of Java stored procedure entry points to the
 * String- and byte-based methods of JFunctions, JCartDml and JcSimilarity, and wraps their String
 * results back into CLOBs. Inbound values pass through clobToString or clobToByteArray, while
 * outbound text goes through stringToTmpClob, which writes into a caller-supplied CLOB or creates
 * a session-duration temporary one. The index-maintenance methods return failures as error strings
 * from handleTopLevelError instead of throwing. Helpers also compare two CLOBs by content and
 * overwrite a CLOB column in a row selected by cd_id with FOR UPDATE.
 */
package beldetia.jchem.cartridge;

import beldetia.jchem.cartridge.dbsession.JavaStoredProcSession;
import beldetia.jchem.cartridge.oresident.JavaStoredProcExceptionHandler;
import beldetia.jchem.cartridge.oresident.util.HTMLTools;
import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.logging.Level;

import oracle.sql.ARRAY;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import sqlj.runtime.RuntimeContext;

/**
 * PL/SQL functions with CLOB argument.
 */
public class JCFunctionsClob {
    /**
     * Private so the class is never instantiated; every member is static.
     */
    private JCFunctionsClob() {}

    /*
     * =================================================================================================================
     * Java stored procedure entry points: "T" functions
     * =================================================================================================================
     */

    public static String execFunction(String sqlOperator, String target, CLOB query, String options,
            String rid, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, int scanId, int scanFlag, String[] result)
            throws Exception {
        // Only the query is a CLOB here; a null CLOB becomes a null query string, and the result
        // array and returned value come straight from JFunctions.execFunction.
        return JFunctions.execFunction(sqlOperator, target, clobToString(query), options, rid, idxSchema, idxName,
                idxPartition, tblSchema, tblName, colName, colType, scanId, scanFlag, result);
    }

    /**
     * Same delegation as the previous overload, but here the target is the CLOB side.
     */
    public static String execFunction(String sqlOperator, CLOB target, String query, String options, String rid,
                                      String idxSchema, String idxName, String idxPartition, String tblSchema,
                                      String tblName, String colName, String colType, int scanId, int scanFlag, String[] result)
            throws Exception {
        return JFunctions.execFunction(sqlOperator, clobToString(target), query, options, rid, idxSchema, idxName,
                idxPartition, tblSchema, tblName, colName, colType, scanId, scanFlag, result);
    }

    /**
     * Both target and query are read fully into Strings before delegating.
     */
    public static String execFunction(String sqlOperator, CLOB target, CLOB query, String options, String rid,
                                      String idxSchema, String idxName, String idxPartition, String tblSchema,
                                      String tblName, String colName, String colType, int scanId, int scanFlag, String[] result)
            throws Exception {
        return JFunctions.execFunction(sqlOperator, clobToString(target), clobToString(query), options, rid,
                idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType, scanId, scanFlag, result);
    }

    /**
     * The BLOB query is turned into text by JCFunctionsBlob.blobToString, and the CLOB target by
     * clobToString.
     */
    public static String execFunction(String sqlOperator, CLOB target, BLOB query, String options, String rid,
                                      String idxSchema, String idxName, String idxPartition, String tblSchema,
                                      String tblName, String colName, String colType, int scanId, int scanFlag, String[] result)
            throws Exception {
        return JFunctions.execFunction(sqlOperator, clobToString(target), JCFunctionsBlob.blobToString(query), options, rid,
                idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType, scanId, scanFlag, result);
    }

    // T functions returning a CLOB

    public static String execFunctionC(String sqlOperator, CLOB target, CLOB query, String options, 
            String rid, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, int scanId, int scanFlag, CLOB[] result)
            throws Exception {
        // Single-slot holder that JFunctions.execFunction fills with the String result, which is
        // then rewrapped as a CLOB.
        String[] r = new String[1];
        String error = JFunctions.execFunction(sqlOperator, 
            clobToString(target), clobToString(query), options, rid, 
            idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType, 
            scanId, scanFlag, r);
        // A null return is taken as success; on a non-null error string result[0] is left as the
        // caller passed it.
        if (error==null) {
            // Passing null makes stringToTmpClob create a new temporary CLOB on each call, and a
            // null r[0] yields a null CLOB.
            result[0] = stringToTmpClob(r[0], null);
        }
        return error;
    }


    public static ARRAY evaluateArr(CLOB target, String options, String rid, String idxSchema, String idxName,
             String idxPartition, String tblSchema, String tblName) throws Exception {
        // Types.CLOB asks evaluateToAny for CLOB-typed values; the cast fails with
        // ClassCastException if the returned object is not an Object[].
        Object[] objArray = (Object[])JFunctions.evaluateToAny("T_EVALUATE", clobToString(target),
                    options, rid, idxSchema, idxName, idxPartition, tblSchema, tblName, Types.CLOB);
        // The values are packed into the SQL collection type named CLOB_ARRAY.
        return JFunctions.convertToARRAY(objArray, "CLOB_ARRAY");
    }

    public static ARRAY hitColorAndAlignOptions(String tblSchema, String tblName, String colName, CLOB query, String rowids,
            String options, String hitColorAlignOptions, long scanId) throws Exception {
        // The literal "CLOB" tells hitColorAlignObjecArr which LOB type to produce before packing
        // into CLOB_ARRAY.
        Object[] objArray = JFunctions.hitColorAlignObjecArr(tblSchema, tblName, colName, clobToString(query), rowids, options,
                hitColorAlignOptions, "CLOB", scanId);
        return JFunctions.convertToARRAY(objArray, "CLOB_ARRAY");
    }

    /*
     * =================================================================================================================
     * Calc functions
     * =================================================================================================================
     */
    public static String calcValue(CLOB query, String rid, String params, String method, String idxSchema,
            String idxName, String idxPartition, String tblSchema, String tblName) throws Exception {
        // Only the query needs conversion; all other arguments are forwarded unchanged.
        return JFunctions.calcValue(clobToString(query), rid, params, method, idxSchema, idxName, idxPartition,
                tblSchema, tblName);
    }

    /*
     * =================================================================================================================
     * Index methods
     * =================================================================================================================
     */

    public static String indexScan(String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, String optype, String optypeFlavor,
            String start, String stop, int opFlag, CLOB query, String options, long scanId)
            throws Exception {
        // The CLOB query is read into a String before the index scan; scanId and opFlag are passed
        // through unchanged.
        return JFunctions.indexScan(idxSchema, idxName, idxPartition, tblSchema, tblName, colName,
                colType, optype, optypeFlavor, start, stop, opFlag, clobToString(query), options, scanId);
    }

    public static int getHitCount(String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, String jpName, String optype, String optypeFlavor,
            String start, String stop, int opFlag, CLOB query, String options, long scanId)
            throws Exception {
        // Same conversion as indexScan, with jpName also forwarded to JFunctions.getHitCount.
        return JFunctions.getHitCount(idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType, jpName,
                optype, optypeFlavor, start, stop, opFlag, clobToString(query), options, scanId);
    }

    public static String getSimilarity(CLOB query, String searchType, String start, String stop, int opFlag,
            String searchOptions, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, String colName, String colType, long scanId) throws Exception {
        // Similarity search is handled by JcSimilarity rather than JFunctions; only the query is
        // converted.
        return JcSimilarity.getSimilarity(clobToString(query), searchType, start, stop, opFlag, searchOptions,
                 idxSchema, idxName, idxPartition, tblSchema, tblName, colName, colType, scanId);
    }

    /*
     * Adds the inserted structure to the related index table.
     */
    public static String insertMolIntoIndexTable(CLOB structure, String idxSchema, String idxName, String idxPartition,
            String tblSchema, String tblName, String colName, String colType, String rid) throws Exception {
        // For JChem tables no index table is maintained here, so null (success) is returned before
        // any descriptor lookup.
        if (JFunctions.isJChemTable(idxSchema, idxName, idxPartition, tblSchema, tblName, false)) {
            // Nothing to do for JChem tables.
            return null;
        }
        try {
            // The index descriptor is resolved through the current JavaStoredProcSession for this
            // index, table and column.
            JCartIndexDescriptor idesc = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), idxSchema, idxName, idxPartition, tblSchema, tblName, colName,
                    colType);
            JCartDml.insertMolIntoIndexTable(clobToString(structure), idesc, rid);
        } catch (Exception t) {
            // Any exception becomes an error string for the caller; null from this method means
            // success.
            return JavaStoredProcExceptionHandler.handleTopLevelError(t);
        }
        return null;
    }

    /*
     * Updates the related index table entry.
     */
    public static String updateMolIndexTable(CLOB oldValue, CLOB newValue, String idxSchema, String idxName,
            String idxPartition, String tblSchema, String tblName, String colName, String colType, String rid)
            throws Exception {
        // Same JChem-table shortcut as insertMolIntoIndexTable.
        if (JFunctions.isJChemTable(idxSchema, idxName, idxPartition, tblSchema, tblName, false)) {
            // Nothing to do for JChem tables.
            return null;
        }
        // Both old and new values are read fully so the update can be skipped when the text is
        // unchanged.
        String oldv = clobToString(oldValue);
        String newv = clobToString(newValue);
        // For example old "CCO" and new "CCO" return null without touching the index, while null
        // to "CCO" or "CCO" to null falls through to the update.
        if (oldv != null && newv != null) {
            if (oldv.equals(newv)) {
                // The indexed column is not changed.
                return null;
            }
        } else if (oldv == null && newv == null) {
            // The indexed column is not changed.
            return null;
        }
        try {
            JCartIndexDescriptor idesc = JCartIndexDescriptor.get(JavaStoredProcSession.instance(), idxSchema, idxName, idxPartition, tblSchema, tblName, colName,
                colType);
            // Only the new value is sent, so a change to null passes null to
            // JCartDml.updateMolIndexTable.
            JCartDml.updateMolIndexTable(newv, idesc, rid);
        } catch (Exception t) {
            // Failures are reported as a returned error string, as in insertMolIntoIndexTable.
            return JavaStoredProcExceptionHandler.handleTopLevelError(t);
        }
        return null;
    }

    /*
     * =================================================================================================================
     * DML
     * =================================================================================================================
     */

    public static ARRAY insertMol(CLOB structure, String tblName, String JCPName, String dupChk, String hod, String options)
        throws Exception {
        // The structure text plus duplicate-check and other options go to JCartDml, which builds
        // the returned ARRAY.
        return JCartDml.insertMol(clobToString(structure), tblName, JCPName, dupChk, hod, options);
    }

    public static int updateMol(CLOB newStr, String tblName, int id, String JCPName, String options)
         throws Exception {
        // The int result of JCartDml.updateMol is returned unchanged.
        return JCartDml.updateMol(clobToString(newStr), tblName, id, JCPName, options);
    }

    public static CLOB calcMolProp(CLOB query, String type, String rid, String idxSchema, String idxName, String idxPartition,
            String tblSchema, String tblName) throws Exception {
        // The property is computed as a String and then copied into a new temporary CLOB.
        String prop = JFunctions.calcMolProp(clobToString(query), type, rid, idxSchema, idxName, idxPartition, tblSchema, tblName);
        // A null property yields a null CLOB rather than an empty one.
        return stringToTmpClob(prop, null);
    }

    public static Double calcMolPropNum(CLOB query, String type, String rid, String idxSchema, String idxName,
            String idxPartition, String tblSchema, String tblName) throws Exception {
        // Numeric variant that returns the Double without wrapping.
        return JFunctions.calcMolPropNum(clobToString(query), type, rid, idxSchema, idxName, idxPartition, tblSchema, tblName);
    }

    public static CLOB calcMolPropFromRowid(String rid, String type, String idxSchema, String idxName,
            String idxPartition, String tblSchema, String tblName) throws Exception {
        // Reads the structure by rowid inside JFunctions, so no CLOB input is converted here.
        String prop = JFunctions.calcMolPropFromRowid(rid, type, idxSchema, idxName, idxPartition, tblSchema, tblName);
        return stringToTmpClob(prop, null);
    }

    public static Double calcMolPropNumFromRowid(String rid, String type, String idxSchema, String idxName,
            String idxPartition, String tblSchema, String tblName) throws Exception {
        // Numeric rowid variant; the Double comes straight from JFunctions.
        return JFunctions.calcMolPropNumFromRowid(rid, type, idxSchema, idxName, idxPartition, tblSchema, tblName);
    }

    /*
     * =================================================================================================================
     * Molecule property functions
     * =================================================================================================================
     */

    public static Double getMolweight(CLOB query, String rid, String idxSchema, String idxName,
            String idxPartition, String tblSchema, String tblName) throws Exception {
        // Fixed property type "molweight" routed through the generic numeric property path.
        return JFunctions.calcMolPropNum(clobToString(query), "molweight", rid, idxSchema, idxName, idxPartition,
                tblSchema, tblName);
    }

    public static String getMolformula(CLOB query, String rid, String idxSchema, String idxName,
            String idxPartition, String tblSchema, String tblName) throws Exception {
        // Fixed property type "molformula" routed through the generic String property path.
        return JFunctions.calcMolProp(clobToString(query), "molformula", rid, idxSchema, idxName, idxPartition,
                tblSchema, tblName);
    }

    public static String getSqlForFormulaScan(String idxSchema, String idxName,
            String idxPartition, CLOB query, String predicate) throws Exception {
        // The converted query is used by JFunctions to build SQL text for a formula scan.
        return JFunctions.getSqlForFormulaScan(idxSchema, idxName, idxPartition, clobToString(query), predicate);
    }

    /*
     * =================================================================================================================
     * Conversion functions
     * =================================================================================================================
     */

    public static CLOB molConvertCFromRowid(String rid, String format, String idxSchema, String idxName, String idxPartition,
            String tblSchema, String tblName, CLOB tmp) throws Exception {
        // Uses the SQLJ default connection, unlike stringToTmpClob, which takes its connection
        // from JavaStoredProcSession.
        Connection conn = RuntimeContext.getRuntime().getDefaultConnection();
        boolean isJChemTable = JFunctions.isJChemTable(idxSchema, idxName, idxPartition, tblSchema, tblName, false);
        // Only JChem tables are read here; for other tables the method returns null without
        // querying.
        if (!isJChemTable) {
            return null;
        }
        // Schema and table names are concatenated into the SQL text, while the rowid is bound as a
        // parameter.
        String stmt =
                "SELECT cd_structure FROM " + tblSchema + '.' + tblName + " WHERE ROWID = ?";
        PreparedStatement ps = null;
        ResultSet rset = null;
        // Prepared outside the try, so the finally block runs only once a statement exists.
        ps = conn.prepareStatement(stmt);
        try {
            ps.setString(1, rid);
            rset = ps.executeQuery();
            // Moves the cursor to the row selected by the rowid before its cd_structure bytes are
            // read.
            rset.next();
            byte[] ba = JFunctions.readBytes(rset, "cd_structure");

            // The converted bytes are decoded with the platform default charset, the input format
            // is passed as null, and tmp is reused when non-null.
            return stringToTmpClob(new String(JFunctions.molConvertToBytes(ba, null, format, null)), tmp);
        } finally {
            // Closes the result set and statement even when reading or conversion throws.
            JavaStoredProcSession.instance().close(rset, ps);
        }
    }

    public static CLOB molConvertCV(String query, String inputFormat, String options,
            String _format, String rid, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, CLOB tmpClob) throws Exception {
        Connection conn = RuntimeContext.getRuntime().getDefaultConnection();
        // When no CLOB is supplied, a non-cached (false) session-duration temporary CLOB is
        // created here, whereas stringToTmpClob creates cached ones.
        if (tmpClob == null) {
            tmpClob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
        }
        // The writer is opened before the try, so the finally block only closes a writer that
        // exists.
        Writer writer = tmpClob.getCharacterOutputStream(0);
        try {
            // The String query is encoded with the platform default charset before conversion.
            byte[] bytes = JFunctions.molConvertToBytes(query.getBytes(), inputFormat, options, _format);
            // A null conversion result writes nothing, and the CLOB is still returned.
            if (bytes != null) {
                writer.write(new String(bytes));
            }
            return tmpClob;
        } finally {
            // Closing the writer ends the write to the LOB, and it runs whether or not conversion
            // succeeds.
            writer.close();
        }
    }

    public static CLOB molConvertCC(CLOB query, String inputFormat, String options,
            String _format, String rid, String idxSchema, String idxName, String idxPartition, String tblSchema,
            String tblName, CLOB tmpClob) throws Exception {
        Connection conn = RuntimeContext.getRuntime().getDefaultConnection();
        if (tmpClob == null) {
            // Same temporary-CLOB fallback as molConvertCV.
            tmpClob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
        }
        Writer writer = tmpClob.getCharacterOutputStream(0);
        try {
            // The CLOB query is read as bytes via clobToByteArray instead of as a String.
            byte[] bytes = JFunctions.molConvertToBytes(clobToByteArray(query), inputFormat, options, _format);
            if (bytes != null) {
                writer.write(new String(bytes));
            }
            return tmpClob;
        } finally {
            writer.close();
        }
    }

    public static CLOB molConvertCB(BLOB query, String inputFormat, String options, String _format, String rid,
            String idxSchema, String idxName, String idxPartition, String tblSchema, String tblName, CLOB tmpClob)
            throws Exception {
        Connection conn = RuntimeContext.getRuntime().getDefaultConnection();
        if (tmpClob == null) {
            // Same temporary-CLOB fallback as molConvertCV.
            tmpClob = CLOB.createTemporary(conn, false, CLOB.DURATION_SESSION);
        }
        Writer writer = tmpClob.getCharacterOutputStream(0);
        try {
            // BLOB input is read as raw bytes via JCFunctionsBlob.blobToByteArray, with no
            // character decoding before conversion.
            byte[] bytes = JFunctions.molConvertToBytes(JCFunctionsBlob.blobToByteArray(query), inputFormat, options, _format);
            if (bytes != null) {
                writer.write(new String(bytes));
            }
            return tmpClob;
        } finally {
            writer.close();
        }
    }

    /*
     * =================================================================================================================
     * Reactor functions
     * =================================================================================================================
     */

    public static CLOB react(CLOB reaction, CLOB reactant1, CLOB reactant2, CLOB reactant3, CLOB reactant4,
            String options, CLOB tempClob, String oldJcReact) throws Exception {
        // Each of the reaction and reactant CLOBs is converted, so null reactants arrive as null
        // Strings; oldJcReact is forwarded and the last flag is false.
        String[] products = JFunctions.react(
                clobToString(reaction), clobToString(reactant1), clobToString(reactant2),
                clobToString(reactant3), clobToString(reactant4), options, oldJcReact, false);

        // No products yields a null CLOB, and otherwise only the first product is returned.
        if (products == null || products.length == 0) {
           return null;
        }

        // The first product is written into tempClob when given, or into a new temporary CLOB.
        return stringToTmpClob(products[0], tempClob);
    }

    public static ARRAY reactArr(CLOB reaction, CLOB reactant1, CLOB reactant2, CLOB reactant3,
            CLOB reactant4, String options, CLOB tempClob) throws Exception {
        // Unlike react, this passes "f" and true as the trailing arguments and returns all
        // products.
        Object[] objArray = JFunctions.reactObjArr(
                clobToString(reaction), clobToString(reactant1), clobToString(reactant2),
                clobToString(reactant3), clobToString(reactant4), options, "f", true);
        // The products are packed into the SQL collection type named CLOB_PRODUCT_ARRAY.
        return JFunctions.convertToARRAY(objArray, "CLOB_PRODUCT_ARRAY");
    }

    /*
     * =================================================================================================================
     * Standardizer functions
     * =================================================================================================================
     */

    public static CLOB standardize(CLOB structure, String param, CLOB tempClob) throws Exception {
        // A null standardization result gives a null CLOB through stringToTmpClob.
        String result = JFunctions.standardize(clobToString(structure), param);
        return stringToTmpClob(result, tempClob);
    }

    /*
     * =================================================================================================================
     * FUNCTIONS: USER DEFINED
     * =================================================================================================================
     */

    public static CLOB sendUserFunc(String name, String delim, CLOB params) throws Exception {
        // The user function's String result is wrapped in a new temporary CLOB, or null if it
        // returned null.
        return stringToTmpClob(JFunctions.sendUserFunc(name, delim, clobToString(params)), null);
    }

    /*
     * =================================================================================================================
     * Utility functions
     * =================================================================================================================
     */

    public static CLOB convertForJavaScript(CLOB clob) throws Exception {
        // Passing null makes the two-argument overload create a new temporary CLOB.
        return convertForJavaScript(clob, null);
    }

    public static CLOB convertForJavaScript(CLOB clob, CLOB tempClob) throws Exception {
        // The CLOB text is escaped by HTMLTools and written into tempClob or a new temporary CLOB.
        String js = HTMLTools.convertForJavaScript(clobToString(clob));
        return stringToTmpClob(js, tempClob);
    }

    public static String convertForJavaScriptToStr(CLOB clob) throws Exception {
        // String-returning variant that needs no temporary CLOB.
        return HTMLTools.convertForJavaScript(clobToString(clob));
    }

    /*
     * =================================================================================================================
     * String methods
     * =================================================================================================================
     */

    public static String clobToString(CLOB clob) throws Exception {
        // A null CLOB maps to null, while an empty CLOB yields "".
        if (clob == null) {
            return null;
        }
        StringWriter swriter = new StringWriter();
        // Reads in chunks of the LOB's own buffer size, so the whole content is copied in as many
        // rounds as needed.
        int bufferSize = clob.getBufferSize();
        char[] buffer = new char[bufferSize];
        Reader reader = clob.getCharacterStream();
        try {
            int readCount;
            // Appends each chunk until the reader reports -1 at end of stream.
            for (readCount = reader.read(buffer); readCount != -1; readCount = reader.read(buffer))
                swriter.write(buffer, 0, readCount);
            swriter.flush();
            return swriter.toString();
        } finally {
            // The reader is closed even if a read fails.
            reader.close();
        }
    }

    /**
     * Returns a byte array from a CLOB.
     * 
     * @param clob
     *            the CLOB.
     * @return the byte array.
     * @exception java.sql.SQLException
     *                if there is an error accessing the CLOB.
     */
    public static byte[] clobToByteArray(CLOB clob) throws Exception {
        // A null CLOB yields a null array.
        if (clob == null) {
            return null;
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int bufferSize = clob.getBufferSize();
        char[] buffer = new char[bufferSize];
        Reader reader = clob.getCharacterStream();

        try {
            int readCount;
            for (readCount = reader.read(buffer); readCount != -1; readCount = reader.read(buffer)) {
                // Each chunk is re-encoded with the platform default charset, so the byte length
                // can differ from the char count, for example "é" becomes two bytes under UTF-8.
                String chunk = new String(buffer, 0, readCount);
                byte[] bytes = chunk.getBytes();
                bout.write(bytes, 0, bytes.length);
            }

            // All encoded chunks are returned concatenated in read order.
            return bout.toByteArray();
        } finally {
            reader.close();
        }
    }

    /**
     * Writes the string into the given CLOB, creating a temporary CLOB if none is given.
     *
     * @param string a {@link String} object.
     * @param tempClob a {@link CLOB} object.
     * @return a {@link CLOB} object, or null if the string is null.
     * @throws Exception if any.
     */
    public static CLOB stringToTmpClob(String string, CLOB tempClob) throws Exception {
        // A null string returns null without creating a CLOB, while an empty string still yields a
        // CLOB.
        if (string == null) {
            return null;
        }
        if (tempClob == null) {
            // The connection for the new temporary CLOB comes from JavaStoredProcSession.
            Connection conn = JavaStoredProcSession.instance().getConnection();
            // Cached, session-duration temporary CLOB; freeTemporary releases it before the
            // session ends.
            tempClob = CLOB.createTemporary(conn, true, CLOB.DURATION_SESSION);
        }
        // The no-argument stream writes from the start of the CLOB, so a reused tempClob is
        // written from its beginning.
        Writer writer = tempClob.getCharacterOutputStream();
        try {
            writer.write(string);
            return tempClob;
        } finally {
            writer.close();
        }
    }

    /**
     * Returns 1 for equal content and 0 otherwise, as an int for SQL callers; a null on either
     * side, even both, gives 0.
     */
    public static int equals(CLOB b1, CLOB b2) throws Exception {
        if (b1 == null || b2 == null) {
            return 0;
        }
        // The same locator object short-circuits to 1 without reading.
        if (b1.equals(b2)) {
            return 1;
        }
        Reader reader1 = b1.getCharacterStream();
        try {
            Reader reader2 = b2.getCharacterStream();
            try {
                // Both buffers have the same size so each readFully round covers the same
                // character range of both CLOBs.
                int bufferSize = Math.max(b1.getBufferSize(), b2.getBufferSize());
                char[] buffer1 = new char[bufferSize];
                char[] buffer2 = new char[bufferSize];
                int readCount1;

                do {
                    // readFully fills the whole buffer unless the stream ends, so for lengths 10
                    // and 12 with buffer 8 the rounds give 8 and 8, then 2 and 4, and the mismatch
                    // returns 0.
                    readCount1 = readFully(reader1, buffer1);
                    int readCount2 = readFully(reader2, buffer2);
                    if (readCount1 != readCount2) {
                        return 0;
                    }

                    // Both streams ending in the same round means every chunk matched; two empty
                    // CLOBs also return 1 here.
                    if (readCount1 == -1) {
                        return 1;
                    }
                } while (compare(buffer1, buffer2, readCount1));

                // Reached when compare finds a differing character within a chunk of equal length.
                return 0;
            } finally {
                // Inner finally closes the second reader, and the outer one closes the first, even
                // on early returns.
                reader2.close();
            }
        } finally {
            reader1.close();
        }
    }

    /*
     * Writes the given MOL string into the given CLOB column of the given table
     * in the row with CD_ID = <id>.
     */
    public static void insert(String tableName, String columnName, String structure, int id)
            throws Exception {
        // Column and table names are concatenated into the SQL, and FOR UPDATE locks the row so
        // its LOB can be written.
        String sql = "select " + columnName + " from " + tableName + " where cd_id = ? for update";
        PreparedStatement psSelect = JavaStoredProcSession.instance().prepareStatement(sql);
        try {
            psSelect.setInt(1, id);
            ResultSet rs = psSelect.executeQuery();
            // Positions the cursor on the row with the given cd_id before its CLOB is written.
            rs.next();
            writeStructureToClob(rs, structure);
        } finally {
            // Only the statement is passed to close; the result set argument is null.
            JavaStoredProcSession.instance().close(null, psSelect);
        }
    }

    /*
     * Updates the given MOL string into the given CLOB column of the given table
     * in the row with CD_ID = <id>.
     */
    public static boolean update(String tableName, String columnName, String newStruct, int id)
            throws Exception {
        // Same locking select as insert, built with a StringBuffer.
        StringBuffer sqlBuffer = new StringBuffer("SELECT ").append(columnName).append(" FROM ")
                .append(tableName).append(" WHERE cd_id = ? FOR UPDATE");
        PreparedStatement ps1 = JavaStoredProcSession.instance().prepareStatement(sqlBuffer.toString());
        try {
            ps1.setInt(1, id);
            ResultSet rs = ps1.executeQuery();
            // A missing cd_id is logged at WARNING and reported as false with no write.
            if (!rs.next()) {
                JFunctions.trace("No such cd_id: " + id, Level.WARNING);
                return false;
            }
            // The row is present and locked, so its CLOB is overwritten and true is returned.
            writeStructureToClob(rs, newStruct);
            return true;
        } finally {
            JavaStoredProcSession.instance().close(null, ps1);
        }
    }

    protected static void writeStructureToClob(ResultSet rs, String structure) throws Exception {
        // Takes column 1 of the current row and casts it to the Oracle CLOB type to get its
        // character writer.
        CLOB oraClob = (CLOB) rs.getClob(1);
        // The writer starts at the beginning of the LOB, so the structure replaces the stored text
        // from the first character.
        Writer writer = oraClob.getCharacterOutputStream();
        try {
            writer.write(structure);
        } finally {
            writer.close();
        }
    }

    /**
     * Compares only the first length characters; a length of 0 returns true.
     */
    public static boolean compare(char[] b1, char[] b2, int length) {
        for (int ix = 0; ix < length; ix++) {
            if (b1[ix] != b2[ix]) {
                return false;
            }
        }
        return true;
    }

    private static int readFully(Reader reader, char[] buffer) throws Exception {
        int total = 0;
        // A single read may return fewer characters than asked, so reading repeats until the
        // buffer is full or the stream ends.
        while (total < buffer.length) {
            int n = reader.read(buffer, total, buffer.length - total);
            if (n == -1) {
                break;
            }
            total += n;
        }
        // -1 only when nothing was read, so a partial last chunk still reports its count, for
        // example 3 with an 8-char buffer, and the next call returns -1.
        return total == 0 ? -1 : total;
    }

    public static void freeTemporary(CLOB clob) throws Exception {
        // Releases a temporary CLOB such as one made by stringToTmpClob or the molConvert methods.
        CLOB.freeTemporary(clob);
    }

    /*
     * =================================================================================================================
     * SQLJ "wrappers" for PL/SQL functions with CLOB arguments returning an integer.
     * =================================================================================================================
     */

    public static int isInsertable(CLOB structure, String schemaName, String tableName, String columnName)
            throws Exception {
        // The structure text is checked by JCartDml against the given schema, table and column.
        return JCartDml.isInsertable(clobToString(structure), schemaName, tableName, columnName);
    }

    /*
     * =================================================================================================================
     * SQLJ "wrappers" for PL/SQL functions with CLOB arguments returning CLOB.
     * =================================================================================================================
     */

    public static CLOB readMol(String fileName, String inputFormat, String options, String _format) throws Exception {
        // The molecule read by JFunctions is wrapped in a new temporary CLOB, or null if the
        // result is null.
        String result = JFunctions.readMol(fileName, inputFormat, options, _format);
        return stringToTmpClob(result, null);
    }

    /*
     * =================================================================================================================
     * SQLJ "wrappers" for PL/SQL functions with CLOB arguments (no return).
     * =================================================================================================================
     */

    public static void writeMol(String fileName, CLOB query, String inputFormat, String options, String outputFormat)
        throws Exception {
        // The CLOB query is converted to a String before JFunctions writes it to the named file.
        JFunctions.writeMol(fileName, clobToString(query), inputFormat, options, outputFormat);
    }

}
