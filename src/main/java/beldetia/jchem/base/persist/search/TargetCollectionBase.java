/*
 * Shared base for target collections. It fixes the metadata and the qualified table name at
 * construction, picks the structure column and structure bytes by collection type, and builds
 * search contexts. createSearchContexts is a template method: subclasses supply hash screening,
 * conversion of screened IDs into contexts, loading of IDs the cache lacked, and the full list of
 * index entries.
 */
package beldetia.jchem.base.persist.search;

import beldetia.common.util.IntVector;
import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.StructureCollectionType;
import beldetia.jchem.base.search.context.ConfigurationContext;
import beldetia.jchem.base.search.context.ContextFactory;
import beldetia.jchem.base.search.context.SearchContext;
import beldetia.jchem.db.CdTableField;
import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.index.MolIndexEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TargetCollectionBase implements TargetCollection {

    private final TargetCollectionMetaData metaData;
    /**
     * Set once from the metadata's qualified collection name, so getStructureTable returns that
     * name.
     */
    private String structureTable;

    public TargetCollectionBase(TargetCollectionMetaData md) {
        this.metaData = md;
        this.structureTable = md.getQualifiedCollectionName();  
    }

    /**
     * A row counts as Markush only when both the collection type and the row's flags say Markush.
     * In that case the row's slot in isMarkush is set to true if the array is given, and
     * markushData is returned when isTemplate is also true. In every other case structureData is
     * returned and the slot is left as it was; it is never reset to false.
     */
    protected byte[] getStructureValue(StructureFlagSet flagSet, byte[] markushData, byte[] structureData, boolean[] isMarkush, int column, boolean isTemplate)
    throws PersistenceException {
        if (getCollectionType().isMarkush() && flagSet.isMarkush()) {
            if (isMarkush != null) {
                isMarkush[column] = true;
            }
            if (isTemplate) {
                return markushData;
            }
        }
        return structureData;
    }

    protected StructureCollectionType getCollectionType() throws PersistenceException {
        return getMetaData().getCollectionType();
    }

    @Override
    public TargetCollectionMetaData getMetaData() {
        return this.metaData;
    }

    /**
     * Any structures, molecules and reactions share cd_smiles, Markush libraries use cd_markush,
     * and query structures use cd_smarts. Any other type raises IllegalArgumentException.
     */
    protected String getPreparedStructureFieldName() throws PersistenceException {
        final String structField;
        switch(getCollectionType()) {
            case ANY_STRUCTURES:
            case MOLECULES :
            case REACTIONS :
                structField = "cd_smiles";
                break;
            case MARKUSH_LIBRARIES :
                structField = "cd_markush";
                break;
            case QUERY_STRUCTURES :
                structField = "cd_smarts";
                break;
            default :
                throw new IllegalArgumentException("Unexpected collection type: " + getCollectionType());
        }
        return structField;
    }

    protected String getStructureTable() {
        return structureTable;
    }

    /**
     * Converts bytes to mebibytes rounded to two decimals. For example, 1000000 bytes is 0.9537,
     * which times 100 is 95.37, rounds to 95, and gives 0.95.
     */
    protected double toMB(long size) {
        return Math.round((double) size / (1024.0 * 1024.0) * 100.0) / 100.0;
    }

    /**
     * With database-side hash screening, the query hash is matched in either the standard or the
     * tautomer hash column, depending on the mode. getResultFromScreen turns the matches into
     * contexts and writes the IDs it could not serve into nonCachedIDs, and collectNonCachedItems
     * then adds contexts for those IDs. Without it, each index entry gets exactly one context.
     */
    @Override
    public List<SearchContext> createSearchContexts(ConfigurationContext configContext) throws PersistenceException {
        if (configContext.getFilteringOptions().isHashScreeningDoneInDB()) {
            final int maxCount = 0;
            final HitIterator screenedCdIds;
            switch (configContext.getFilteringOptions().getHashScreeningMode()) {
                case PERSIST_STD_HASH_EQUALITY:
                    screenedCdIds = screenByHash(configContext.getQueryIndexEntry().getHash(), maxCount, "cd_hash");
                    break;
                case PERSIST_TAU_HASH_EQUALITY:
                    screenedCdIds = screenByHash(
                            configContext.getQueryIndexEntry().getHash(),
                            maxCount,
                            CdTableField.TAUTOMER_HASH_FIELD.getFieldName());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown hash screening option");
            }
            IntVector nonCachedIDs = new IntVector();
            List<SearchContext> result = getResultFromScreen(configContext, screenedCdIds, nonCachedIDs);
            if (nonCachedIDs.size() > 0) {
                // addAll requires the list returned by getResultFromScreen to be modifiable.
                result.addAll(collectNonCachedItems(configContext, nonCachedIDs));
            }
            return result;
        } else {
            List<SearchContext> result = new ArrayList<SearchContext>();
            for (MolIndexEntry idxEntry : getIndexEntries()) {
                result.add(ContextFactory.createSearchContext(configContext, idxEntry));
            }
            return result;
        }
    }

    protected abstract HitIterator screenByHash(int hash, int maxCount, String hashColumnName)
            throws PersistenceException;

    protected abstract List<SearchContext> getResultFromScreen(
            ConfigurationContext configurationContext, HitIterator screenedCdIds, IntVector nonCachedIDs)
            throws PersistenceException;

    protected abstract Collection<SearchContext> collectNonCachedItems(
            ConfigurationContext configurationContext, IntVector nonCachedIDs)
            throws PersistenceException;

    protected abstract Iterable<MolIndexEntry> getIndexEntries() throws PersistenceException;

}
