/*
 * Reads and writes one structure table's settings as entries in a property table, through a shared
 * DatabaseProperties; each key passes through entry(), which renames it for index tables and adds
 * the table's prefix. The typed getters parse the stored strings and fall back to defaults when an
 * entry is missing. Chemical term settings are kept in three places that must agree: a per-column
 * entry, a comma-separated column list and, for index tables, the cartridge's own entries. A read
 * failure is thrown as an unchecked IllegalStateException, and a write failure as a
 * PersistenceException.
 */
package beldetia.jchem.base.persist.impl.sql;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureCollectionMdMetaData;
import beldetia.jchem.base.persist.StructureCollectionMetaData;
import beldetia.jchem.base.persist.StructureCollectionType;
import beldetia.jchem.base.persist.StructureRepositoryMetaData;
import beldetia.jchem.base.persist.acceptor.AllAcceptor;
import beldetia.jchem.base.persist.acceptor.IdAcceptor;
import beldetia.jchem.base.persist.cache.CacheUpdaterType;
import beldetia.jchem.base.persist.search.TargetCollectionMetaData;
import beldetia.jchem.db.DatabaseProperties;
import beldetia.jchem.version.VersionInfo;
import beldetia.util.BinaryDataUtil2;
import beldetia.util.ConnectionHandler;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings of a structure table, read from (and written to) its entries in the property
 * table: "table.&lt;name&gt;.&lt;key&gt;" (type, fp.numberOfBits, fp.numberOfOnes,
 * fp.numberOfEdges, standardizerConfig, tautomerDuplicateChecking, duplicateFiltering,
 * absoluteStereo, cacheUpdaterType, validityTimestamp, chemTermColumns, chemTerm.&lt;column&gt;,
 * version).
 * Unset values read as the defaults of a new table.
 */
public class SqlStructureCollectionMetaData implements StructureCollectionMetaData, TargetCollectionMetaData {

    /**
     * Every get and set goes through this object, and getRepositoryMetaData hands it on, so both
     * views work on the same property table.
     */
    private final DatabaseProperties properties;
    /**
     * The table name, used both for the entry prefix and in the version error message.
     */
    private final String collection;
    /**
     * Decides the key renaming in entry() and whether the cartridge entries autoCalcCts and
     * ctcol.TERM are kept up to date.
     */
    private final boolean indexTable;

    public SqlStructureCollectionMetaData(ConnectionHandler connectionHandler, boolean indexTable, String collection) {
        // This constructor builds its own DatabaseProperties from the handler, so the same flag
        // also decides how that property table is treated.
        this.properties = new DatabaseProperties(connectionHandler, indexTable);
        this.collection = collection;
        this.indexTable = indexTable;
    }

    public SqlStructureCollectionMetaData(DatabaseProperties properties, String collection) {
        this.properties = properties;
        this.collection = collection;
        // Taken from the properties, so the key naming cannot disagree with the property table it
        // is used with.
        this.indexTable = properties.isIndexTable();
    }

    /**
     * The entry of a key: "table.NAME.key"; an index table's as the cartridge names them,
     * "idxtable.NAME.key" (type as tableType, fp.* as fingerprint.*).
     */
    private String entry(String key) {
        // For example, on an index table "type" becomes "tableType" and "fp.numberOfBits" becomes
        // "fingerprint.numberOfBits"; other keys keep their name, and only the prefix differs.
        if (indexTable && key.equals("type")) {
            key = "tableType";
        } else if (indexTable && key.startsWith("fp.")) {
            key = "fingerprint." + key.substring(3);
        }
        return properties.getTablePrefix(collection) + key;
    }

    /**
     * The getters do not declare a checked exception, so an SQLException is wrapped unchecked; a
     * missing entry comes back as null.
     */
    private String get(String key) {
        try {
            return properties.getProperty(entry(key));
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private int getInt(String key, int defaultValue) {
        String v = get(key);
        // A missing entry gives the default, but a stored value that is not an integer throws
        // NumberFormatException.
        return v == null ? defaultValue : Integer.parseInt(v);
    }

    private boolean getBoolean(String key) {
        // Boolean.parseBoolean gives false for null, so an unset option reads as off, and any text
        // other than "true" (in any case) also reads as false.
        return Boolean.parseBoolean(get(key));
    }

    /**
     * Writes take a null value to mean deleting the entry, as deleteChemTermForColumn uses it.
     */
    private void set(String key, String value) throws PersistenceException {
        try {
            properties.setProperty(entry(key), value);
        } catch (SQLException e) {
            throw new PersistenceException(e);
        }
    }

    public StructureRepositoryMetaData getRepositoryMetaData() {
        return new SqlStructureRepositoryMetaData(properties);
    }

    public String getProperty(String pkey) {
        return get(pkey);
    }

    public void setProperty(String pkey, String pvalue) throws PersistenceException {
        set(pkey, pvalue);
    }

    public void setDuplicateFilteringOption(boolean value) throws PersistenceException {
        set("duplicateFiltering", String.valueOf(value));
    }

    public void setAbsoluteStereoOption(boolean value) throws PersistenceException {
        set("absoluteStereo", String.valueOf(value));
    }

    public void setTautomerDuplicateFilteringOption(boolean value) throws PersistenceException {
        set("tautomerDuplicateChecking", String.valueOf(value));
    }

    public void setStandardizerConfigOption(String value) throws PersistenceException {
        set("standardizerConfig", value);
    }

    /** No molecular descriptor settings are kept here. */
    public StructureCollectionMdMetaData getMdMetaData(String term) {
        return null;
    }

    public String[] getMolecularDescriptorNames() {
        return new String[0];
    }

    public String[] getMDConfigs(String descName) {
        return new String[0];
    }

    public boolean isUsePreparedStatement() {
        return true;
    }

    /**
     * The term entry is written first and the column list second, because the index-table entries
     * below are rebuilt from the list as it is read back. For example, with the list "LOGP,MASS",
     * adding "PSA" stores "LOGP,MASS,PSA", while setting "MASS" again only replaces its term.
     */
    public void setChemTermForColumn(String columnName, String term) throws PersistenceException {
        set("chemTerm." + columnName, term);
        List<String> columns = new ArrayList<String>(Arrays.asList(getChemTermColumns()));
        if (!columns.contains(columnName)) {
            columns.add(columnName);
            set("chemTermColumns", join(columns));
        }
        if (indexTable) {
            // the cartridge reads an index's terms as "autoCalcCts" (';'-separated), each term's
            // column as "ctcol.TERM"
            set("autoCalcCts", String.join(";", getAutoCalculatedChemicalTerms()));
            set("ctcol." + term, columnName);
        }
    }

    /**
     * Joins with commas and no trailing separator; an empty list gives "", which
     * getChemTermColumns reads back as no columns.
     */
    private static String join(List<String> columns) {
        StringBuilder sb = new StringBuilder();
        for (String c : columns) {
            sb.append(sb.length() == 0 ? "" : ",").append(c);
        }
        return sb.toString();
    }

    public String getChemTermForColumn(String columnName) {
        return get("chemTerm." + columnName);
    }

    /**
     * Terms come in the order of the column list, so entry i belongs to column i of
     * getAutoCalculatedChemicalTermsColumns; a listed column without a term entry gives null.
     */
    public String[] getAutoCalculatedChemicalTerms() {
        List<String> terms = new ArrayList<String>();
        for (String c : getChemTermColumns()) {
            terms.add(getChemTermForColumn(c));
        }
        return terms.toArray(new String[terms.size()]);
    }

    public String[] getAutoCalculatedChemicalTermsColumns() {
        return getChemTermColumns();
    }

    /** The columns with a chemical term entry. */
    public String[] getChemTermColumns() {
        String list = get("chemTermColumns");
        // The empty-string check keeps "" from splitting into one empty column name.
        return list == null || list.length() == 0 ? new String[0] : list.split(",");
    }

    /**
     * The term is read before its entry is removed, because on an index table it names the ctcol
     * entry to clear. Removing a column that is not listed still rewrites the list unchanged.
     */
    public void deleteChemTermForColumn(String columnName) throws PersistenceException {
        String term = getChemTermForColumn(columnName);
        if (indexTable && term != null) {
            set("ctcol." + term, null);
        }
        set("chemTerm." + columnName, null);
        List<String> columns = new ArrayList<String>(Arrays.asList(getChemTermColumns()));
        columns.remove(columnName);
        set("chemTermColumns", join(columns));
        if (indexTable) {
            set("autoCalcCts", String.join(";", getAutoCalculatedChemicalTerms()));
        }
    }

    public StructureCollectionType getCollectionType() {
        // An unset type is read as 0 and passed to the enum's table-type mapping.
        return StructureCollectionType.fromTableTypeConstant(getInt("type", 0));
    }

    public boolean isTautomerDuplicateFilteringEnabled() {
        return getBoolean("tautomerDuplicateChecking");
    }

    /** bits, ones, edges */
    public int[] getFingerprintParams() {
        // Each value falls back on its own default, so a table with no fingerprint entries gives
        // {512, 2, 5}.
        return new int[] {getNumberOfBits(), getNumberOfOnes(), getNumberOfEdges()};
    }

    public boolean isDuplicateFiltering() {
        return getBoolean("duplicateFiltering");
    }

    public String getStandardizerConfig() {
        return get("standardizerConfig");
    }

    /** Queries are standardized as the table is. */
    public String getStandardizerQueryConfig() {
        return getStandardizerConfig();
    }

    /** No structural keys are made here. */
    public int getNumberOfStructuralFPColumns() {
        return 0;
    }

    public String getStructuralKeys() {
        return null;
    }

    public int getNumberOfChemicalHashedFPColumns() {
        // Derived from the bit count alone, so it follows the fp.numberOfBits default when that
        // entry is missing.
        return BinaryDataUtil2.translateBitCountToIntCount(getNumberOfBits());
    }

    /** Fails when the table was made by another version. */
    public void checkCollectionVersion(boolean warnOnly) throws PersistenceException {
        // A table with no version entry passes, and with warnOnly set a different version does not
        // throw either.
        String v = get("version");
        if (v != null && !v.equals(VersionInfo.JCHEM_VERSION) && !warnOnly) {
            throw new PersistenceException("Table " + collection + " was made by version " + v);
        }
    }

    public String getCacheValidityTimestamp() {
        return getValidityTimestamp();
    }

    public String getValidityTimestamp() {
        return get("validityTimestamp");
    }

    /**
     * Stores the current time in java.sql.Timestamp text form; readers get that string back as it
     * is.
     */
    public void updateValidityTimestamp() throws PersistenceException {
        set("validityTimestamp", new Timestamp(System.currentTimeMillis()).toString());
    }

    public boolean isAbsoluteStereo() {
        return getBoolean("absoluteStereo");
    }

    public int getNumberOfBits() {
        return getInt("fp.numberOfBits", 512);
    }

    public int getNumberOfOnes() {
        return getInt("fp.numberOfOnes", 2);
    }

    public int getNumberOfEdges() {
        return getInt("fp.numberOfEdges", 5);
    }

    public void checkVersion() throws PersistenceException {
        checkCollectionVersion(false);
    }

    public boolean isCompressedStructureFieldSupported() {
        return false;
    }

    public String getQualifiedCollectionName() {
        return collection;
    }

    public boolean isIndexTable() {
        return indexTable;
    }

    public CacheUpdaterType getCacheUpdaterType() {
        String v = get("cacheUpdaterType");
        // With no entry the type's own default is used; otherwise the stored text must be a
        // constant name of CacheUpdaterType.
        return v == null ? CacheUpdaterType.getDefaultType() : CacheUpdaterType.valueOf(v);
    }

    /** Whether the table has entries (the cache settings are not checked here). */
    public boolean isCollectionValidFor(ConnectionHandler connectionHandler, boolean isCacheUpdaterSet, String cacheId) {
        // Only the type entry is tested; the handler, flag and cache id are ignored.
        return get("type") != null;
    }

    /** The id of the property table. */
    public String getRepositoryMetaDataUUID() {
        try {
            return properties.getPropertyTableId();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public IdAcceptor getIdAcceptor() {
        // Every id is accepted for this kind of table.
        return AllAcceptor.INSTANCE;
    }
}
