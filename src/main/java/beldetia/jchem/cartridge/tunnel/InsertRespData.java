package beldetia.jchem.cartridge.tunnel;

import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.interop.InteropUtil;

import java.io.Serializable;

/**
 * Carries the insertion data produced by the tunnel process.
 * These data include the structure, the generated structure fingerprints and the extra
 * column values.
 *
 * @see InsertReqData
 */
public class InsertRespData implements Serializable {

    /**
     * The default is the text of an empty V2000 molfile, with zero counts and an M END line.
     * reset() must restore the same value.
     */
    public String structure = "\n  Empty structure\n\n  0  0  0  0  0  0            999 V2000\nM  END";
    public String smilesOrSmarts = " ";


    /** MF as string. Can be null. */
    public String formula;

    /** Mass as Double. Can be null. */
    public Double mass;

    /**
     * This is a plain field and does not override Object.hashCode().
     */
    public int hashCode;

    /**
     * Structure flags string
     */
    public String flags;

    /**
     * Fps array and counters IntArray representation. Can be null.
     */
    public int[] fps;

    /** Extra column name-value pairs */
    public String[][] xColNamesAndValues;

    /** Core tag data column name-value pairs */
    public String[][] ctColNamesAndValues;

    /** Markush preparation data */
    public byte[] markushData;
    
    /* Markush fingerprints */
    public byte[][] mdFps;
    
    public String genericTautomer;
    
    /** invalid structure representation */
    public int invalid;

    /**
     * Restores every field to its initial value so the object can be reused. A field added to this
     * class must be cleared here too.
     */
    public void reset() {
        structure = "\n  Empty structure\n\n  0  0  0  0  0  0            999 V2000\nM  END";
        smilesOrSmarts = " ";
        formula = null;
        mass = null;
        hashCode = 0;
        flags = null;
        fps = null;
        xColNamesAndValues = null;
        ctColNamesAndValues = null;
        markushData = null;
        mdFps = null;
        genericTautomer = null;
        invalid = 0;
    }
    
    public void setFpsEmpty(InsertReqData insertReqData) {
        // The first element of fingerPrintProps is the fingerprint bit count, so the array must be
        // non-null and non-empty.
        int numBits = insertReqData.fingerPrintProps[0];
        int intCount = JFunctions.translateBitCountToIntCount(numBits);
        // There is one slot for each fingerprint int plus one for each structural fingerprint
        // column. If the bit count becomes 16 ints and structuralFpColCount is 3, the array has 19
        // entries.
        this.fps = new int[intCount + insertReqData.structuralFpColCount];
        for(int ix = 0; ix < fps.length; ix++) {
            fps[ix] = 0;
        }

    }

    @Override
    public String toString() {
        final StringBuffer b = new StringBuffer();

        b.append("structure=").append(structure);
        b.append(", smilesOrSmarts=").append(smilesOrSmarts);
        b.append(", formula=").append(formula);
        b.append(", mass=").append(mass);
        b.append(", hashCode=").append(hashCode);
        b.append(", flags=").append(flags);
        b.append(", invalid=").append(invalid);
        b.append(", fps=").append(fps);
        b.append(", xColNamesAndValues=").append(InteropUtil.flattenStringArrays(xColNamesAndValues));
        b.append(", ctColNamesAndValues=").append(InteropUtil.flattenStringArrays(ctColNamesAndValues));
        // Only the length of markushData is printed, not its bytes.
        b.append(", markushData(.length)=").append(markushData == null ? "null" : String.valueOf(markushData.length));
        b.append(", mdFps=").append(mdFps);
        b.append(", genericTautomer=").append(genericTautomer);

        return b.toString();
    }
}
