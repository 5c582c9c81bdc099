/*
 * Holds the options a cartridge index table was created with. Most are public fields that callers
 * read and write directly; three are private and reached through getters and setters. Nothing is
 * checked or defaulted here, so any field left unset keeps Java's default: null, false or 0.
 */
package beldetia.jchem.db;

import beldetia.sss.screen.StrucFPConfig;

import java.util.Map;

/**
 * The creation options of a cartridge index table, as {@link DbJccSupport} saves them.
 */
public class StructureTableOptionsCartridge {

    public String name;
    public int tableType;
    public String standardizerConfig;
    public boolean absoluteStereo;
    public boolean tautomerDuplicateChecking;
    public boolean duplicateFiltering;
    public boolean tautomerSwitchOffAllProtections;
    /** column name to chemical-term expression */
    public Map<String, String> chemTermColsConfig;
    public StrucFPConfig structuralKeyConfig;
    /**
     * The three fingerprint settings are separate fields, and nothing here ties them to each other
     * or to structuralKeyConfig.
     */
    public int fp_numberOfInts;
    public int fp_numberOfOnes;
    public int fp_numberOfEdges;
    public int structureColumnType;

    /**
     * These private values start at false, null and 0 until their setters are called.
     */
    private boolean duplicateExclusive;
    private String haltOnBadFormat;
    private int idxSubType;

    public void setDuplicateExclusive(boolean duplicateExclusive) {
        this.duplicateExclusive = duplicateExclusive;
    }

    public boolean isDuplicateExclusive() {
        return duplicateExclusive;
    }

    public void setHaltOnBadFormat(String haltOnBadFormat) {
        this.haltOnBadFormat = haltOnBadFormat;
    }

    public String getHaltOnBadFormat() {
        return haltOnBadFormat;
    }

    public void setIdxSubType(int idxSubType) {
        this.idxSubType = idxSubType;
    }

    public int getIdxSubType() {
        return idxSubType;
    }
}
