package beldetia.jchem.base.persist.update;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.db.StructureFlagSet;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * The interface for storing and getting the data of structure records.
 */
public interface StructureRecord extends Cloneable, Serializable {

    /**
     * The ID is a boxed Long, so a record can exist without one. An insert with returnId true can
     * put the new ID here.
     */
    Long getId();

    void setId(Long id);

    /**
     * Returns the structure as a String. The String may not contain protocol information
     * and should be in the same format as in the collection from which it was derived.
     * The method can return <i>null</i> is no structure data is available in a
     * compatible format.
     * @return the String containing the unprefixed structure data
     */
    String getStructureAsString() throws PersistenceException;

    /**
     * Returns the structure information in a byte array. The data may come from a different collection,
     * so this function may need to perform on-the-fly translation between representations. Returns
     * <i>null</i> if it is no extractible form of the data is available.
     * @return the structure as a byte array
     */
    byte[] getStructureAsByteArray();

    /**
     * Sets the structure representation from a byte array. The data may not contain protocol information
     * and should be in the same format as in the collection from which it was derived.
     * @param struct contains the unprefixed structure data
     * @throws IllegalArgumentException if the collection is not of the correct type, and cannot be
     * converted to a compatible format
     */
    void setStructureAsByteArray(byte[] struct) throws IllegalArgumentException;

    /**
     * Returns the rowid to help to represent data in rows.
     * @return the row id
     */
    String getRowid();

    /**
     * Allows the rowid of each instance to be set.
     * @param rowid the row id
     */
    void setRowid(String rowid);

    /**
     * Markush data set.
     * @return the Markush data set
     */
    byte[] getMarkushData();

    /**
     * Set Markush data.
     * @param markush the Markush data
     */
    void setMarkushData(byte[] markush);

    /**
     * Returns the structure in SMARTS format, if possible.
     * If the structure cannot be expressed as a SMARTS then <code>null</code> will be returned.
     * @return the String containing the SMARTS data
     * @throws java.io.UnsupportedEncodingException
     */
    String getSmarts() throws UnsupportedEncodingException;

    /**
     * If a structure can be expressed as a SMARTS, then it will be set using this method
     * @param smarts the SMARTS data
     * @throws IllegalArgumentException if the collection is not of the correct type, and cannot be
     * converted to a compatible format
     */
    void setSmarts(String smarts) throws IllegalArgumentException;

    /**
     * Returns the structure in SMILES format.
     * @return the String containing the SMILES data
     * @throws UnsupportedEncodingException
     */
    String getSmiles() throws UnsupportedEncodingException;

    /**
     * The structure will be set using the supplied SMILES argument.
     * @param smiles
     * @throws IllegalArgumentException if the collection is not of the correct type, and cannot be
     * converted to a compatible format
     */
    void setSmiles(String smiles) throws IllegalArgumentException;

    /**
     * Get formula data.
     * @return the formula
     */
    String getFormula();

    /**
     * Set formula data.
     * @param formula
     */
    void setFormula(String formula);

    /**
     * Get the sortable formula.
     * @return the sortable formula
     */
    String getSortableFormula();

    /**
     * Set the sortable formula.
     * @param sortableFormula the sortable formula
     */
    void setSortableFormula(String sortableFormula);

    /**
     * Get molecular weight data.
     * @return the molecular weight data
     */
    Double getMolWeight();

    /**
     * Set molecular weight data.
     * @param molWeight molecular weight data
     */
    void setMolWeight(Double molWeight);

    /**
     * Get the hash value.
     * @return the hash value
     */
    Integer getHash();

    /**
     * Set the hash value.
     * @param hash the hash value
     */
    void setHash(Integer hash);

    /**
     * Get the flag set.
     * @return the flag set
     */
    StructureFlagSet getFlags();

    /**
     * Set flag set.
     * @param flags
     */
    void setFlags(StructureFlagSet flags);

    /**
     * Get precalculated data
     * @return the precalculated data
     */
    Integer getPreCalculated();

    /**
     * Set precalculated data.
     * @param preCalculated precalulated data
     */
    void setPreCalculated(Integer preCalculated);

    /**
     * Get Fingerprint data
     * @return the Fingerprint data
     */
    int[] getFingerPrints();

    /**
     * Sets finger print data.
     * @param fingerPrints finger print data
     */
    void setFingerPrints(int[] fingerPrints);

    /**
     * Sets Markush descriptor.
     * @param serialNo serial number
     * @param descriptor markush descriptor
     */
    void setMarkushDescriptor(int serialNo, byte descriptor[]);

    /**
     * Returns the markush descriptor stored in this object.
     * @param serialNo the serial number of the descriptor
     * @return the markush descriptor
     */
    byte[] getMarkushDescriptor(int serialNo);

    /**
     * Returns the actual tautomer hash value stored in this object.
     * @return tautomer hash value if it is set, or null if not set
     */
    Integer getTautomerHash();

    /**
     * Sets the tautomer hash value in this object.
     * @param tauHash the tautomer hash value to be set
     */
    void setTautomerHash(Integer tauHash);

    /**
     * Tautomer fragment hash values as an int array; the setter below rejects values it cannot
     * accept with IllegalArgumentException.
     */
    int[] getTautomerFragmentHash() throws UnsupportedEncodingException;

    /**
     * Sets the tautomer fragment hashes in this object.
     * @param tauFragHash the tautomer fragment hash descriptor values to be set
     */
    void setTautomerFragmentHash(int[] tauFragHash) throws IllegalArgumentException;

    /**
     * Returns the screen descriptor.
     * @return the actual screen descriptor if it is set, or null if not set
     */
    byte[] getScreenDescriptor();

    /**
     * Sets the screen descriptor in this object.
     * @param screenDescriptor the screen descriptor to be set
     */
    void setScreenDescriptor(byte[] screenDescriptor);

    /**
     * Returns the markush descriptor count stored in this object.
     * @return markush descriptor count
     */
    int getMarkushDescriptorCount();

    /**
     * Beyond the typed accessors, a record carries arbitrary fields keyed by name. getValues
     * exposes them together as one map.
     */
    Object getValue(String key);

    /**
     * The unchanged flag is stored with the value. It marks the field as not modified even though
     * a value is present.
     */
    void setValue(String key, Object value, boolean unchanged);

    void removeValue(String key);

    Object getType(String key);

    /**
     * Also records a type for the field, which getType then returns for the same key.
     */
    void setValue(String fieldName, Object val, Object type, boolean unchanged);

    Map<String, Object> getValues();

    /**
     * Unchanged markers are kept per key, and separately for the ID and the structure.
     * isStructureUnchanged reports only the structure marker.
     */
    void setUnchanged(String key);

    boolean isUnchanged(String key);

    void setIdUnchanged();

    void setStructureUnchanged();

    boolean isStructureUnchanged();

    /**
     * Covariant return, so callers get a StructureRecord without a cast. Cloneable is declared on
     * the interface itself.
     */
    StructureRecord clone();

    List<String> getRequiredFieldList();
}
