/*
 * Keeps each value of an index entry in its own field, filled by the setters after construction.
 * JChemCache builds one per row it reads and hands it to the store's set at the same index it was
 * built with.
 */
package beldetia.jchem.db.index;

import beldetia.jchem.db.StructureFlagSet;
import beldetia.jchem.db.model.Fingerprint;

/**
 * An index entry filled by its setters.
 */
public class MutableMolIndexEntry implements MolIndexEntry {

    /**
     * Fixed at construction. JChemCache passes the store's entry count, so this is the slot the
     * entry is then stored in.
     */
    private final int cacheIndex;
    private int cdId;
    private byte[] originalStructure;
    /**
     * Starts as the empty set rather than null, so getFlags has a value even if setFlags is never
     * called.
     */
    private StructureFlagSet flags = StructureFlagSet.empty();
    /**
     * JChemCache sets Markush data for Markush tables. Otherwise it sets the UTF-8 bytes of the
     * SMARTS (query tables) or the SMILES, or null when that text is missing.
     */
    private byte[] searchStructure;
    /**
     * JChemCache builds it from the record's ints cut or zero-padded to the table's fingerprint
     * column count.
     */
    private Fingerprint fingerprint;
    /**
     * Both hashes are primitives that default to 0; JChemCache also turns a null record hash into
     * 0, so 0 covers both unset and missing.
     */
    private int hash;
    private int tautomerHash;
    /**
     * The array setters keep the caller's array itself, so later changes to that array show
     * through the getters.
     */
    private int[] tautomerFragmentHash;
    private byte[] screenDescriptor;
    private byte[] mdData;
    /**
     * The only field that overrides the interface default; JChemCache never sets it, so its
     * entries return null here.
     */
    private byte[] extraInformation;

    public MutableMolIndexEntry(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    public int getCacheIndex() {
        return cacheIndex;
    }

    public int getCdId() {
        return cdId;
    }

    public void setCdId(int cdId) {
        this.cdId = cdId;
    }

    public byte[] getOriginalStructure() {
        return originalStructure;
    }

    public void setOriginalStructure(byte[] originalStructure) {
        this.originalStructure = originalStructure;
    }

    public StructureFlagSet getFlags() {
        return flags;
    }

    public void setFlags(StructureFlagSet flags) {
        this.flags = flags;
    }

    public byte[] getSearchStructure() {
        return searchStructure;
    }

    public void setSearchStructure(byte[] searchStructure) {
        this.searchStructure = searchStructure;
    }

    public Fingerprint getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(Fingerprint fingerprint) {
        this.fingerprint = fingerprint;
    }

    public int getHash() {
        return hash;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    public int getTautomerHash() {
        return tautomerHash;
    }

    public void setTautomerHash(int tautomerHash) {
        this.tautomerHash = tautomerHash;
    }

    public int[] getTautomerFragmentHash() {
        return tautomerFragmentHash;
    }

    public void setTautomerFragmentHash(int[] tautomerFragmentHash) {
        this.tautomerFragmentHash = tautomerFragmentHash;
    }

    public byte[] getScreenDescriptor() {
        return screenDescriptor;
    }

    public void setScreenDescriptor(byte[] screenDescriptor) {
        this.screenDescriptor = screenDescriptor;
    }

    public byte[] getMdData() {
        return mdData;
    }

    public void setMdData(byte[] mdData) {
        this.mdData = mdData;
    }

    @Override
    public byte[] getExtraInformation() {
        return extraInformation;
    }

    public void setExtraInformation(byte[] extraInformation) {
        this.extraInformation = extraInformation;
    }
}
