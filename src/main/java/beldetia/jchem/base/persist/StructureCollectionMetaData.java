package beldetia.jchem.base.persist;

import beldetia.jchem.base.persist.cache.CacheUpdaterType;

/**
 * The interface that is responsible for maintaining the 
 * metadata tables.
 */
public interface StructureCollectionMetaData {
    
    /**
     * Returns the parent repository meta data object of this collection meta data object.
     * 
     * @return The parent repository meta data object.
     */
    public StructureRepositoryMetaData getRepositoryMetaData();
    
    /**
     * Generic key/value access; the named setters below are typed shortcuts for particular
     * options.
     */
    public String getProperty(String pkey)  throws PersistenceException;

    public void setProperty(String pkey, String pvalue)  throws PersistenceException;
    
    public void setDuplicateFilteringOption(boolean value)  throws PersistenceException;
    
    public void setAbsoluteStereoOption(boolean value) throws PersistenceException;
    
    public void setTautomerDuplicateFilteringOption(boolean value) throws PersistenceException;
    
    public void setStandardizerConfigOption(String value) throws PersistenceException;
    
    public StructureCollectionMdMetaData getMdMetaData(String term) throws PersistenceException;

    public String[] getMolecularDescriptorNames()  throws PersistenceException;

    public String[] getMDConfigs(String descName)  throws PersistenceException;

    /**
     * Declared without a checked exception, so an implementation cannot report storage failures
     * through it.
     */
    public boolean isUsePreparedStatement();
    
    public void setChemTermForColumn(String columnName, String term) throws PersistenceException;

    public String getChemTermForColumn(String columnName) throws PersistenceException;
    
    public String[] getAutoCalculatedChemicalTerms() throws PersistenceException;
    
    public String[] getChemTermColumns() throws PersistenceException;
   
    public void deleteChemTermForColumn(String columnName) throws PersistenceException;
    
    /**
     * Returns the type of the structure collection which is 
     * stored in the metadata.
     */
    public StructureCollectionType getCollectionType() throws PersistenceException;
    
    public boolean isTautomerDuplicateFilteringEnabled() throws PersistenceException;
    
    public int[] getFingerprintParams() throws PersistenceException;

	boolean isDuplicateFiltering() throws PersistenceException;
	
	String getStandardizerConfig() throws PersistenceException;
	
	String getStandardizerQueryConfig() throws PersistenceException;
        
    public int getNumberOfStructuralFPColumns() throws PersistenceException;
    public String getStructuralKeys()  throws PersistenceException;
    public int getNumberOfChemicalHashedFPColumns()  throws PersistenceException;
    
    public void checkCollectionVersion(boolean warnOnly) throws PersistenceException ;
    
    /** Returns a timestamp when the cache is created. */
    public String getCacheValidityTimestamp() throws PersistenceException ;
    
     /** Returns a timestamp when the collection is modified. */
    public String getValidityTimestamp() throws PersistenceException ;
    
    /** Updates collection's timestamp. **/
    public void updateValidityTimestamp()  throws PersistenceException ;
    
    public boolean isAbsoluteStereo()  throws PersistenceException ;
    
    public int getNumberOfBits() throws PersistenceException;
    
    public int getNumberOfOnes() throws PersistenceException;
    
    public int getNumberOfEdges() throws PersistenceException;
    
    public void checkVersion() throws PersistenceException;
    
    public boolean isCompressedStructureFieldSupported() throws PersistenceException;
    
    public String getQualifiedCollectionName() throws PersistenceException;

    /**
     * Determines whether this object is used for index tables.
     */
    public boolean isIndexTable();
    
    public CacheUpdaterType getCacheUpdaterType()  throws PersistenceException;
    
}
