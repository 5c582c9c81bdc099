/*
 * Keeps the column values of one structure table row in a single map keyed by column name. Typed
 * getters and setters read and write fixed keys such as CD_SMILES and convert between the stored
 * form and the returned one. Beside the values it keeps an optional type per key, the set of keys
 * marked unchanged that an update leaves out, Markush descriptors by serial number, and a row id.
 * clone copies each of these maps, so the copy's entries can change without touching the original.
 */
package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.PersistenceException;
import beldetia.jchem.base.persist.update.StructureRecord;
import beldetia.jchem.db.CdTableField;
import beldetia.jchem.db.StructureFlagSet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row of a structure table: its column values by upper case column name (CD_ID, CD_SMILES,
 * CD_FP1 ...), the values of the typed accessors among them; the Markush descriptors of the
 * descriptor tables beside them.
 */
public class StructureRecordImpl implements StructureRecord {
    private static final long serialVersionUID = 1L;

    /**
     * Insertion order is kept, so getValues and getRequiredFieldList list columns in the order
     * they were first put. The typed setters write here without touching the unchanged marks.
     */
    private Map<String, Object> values = new LinkedHashMap<String, Object>();
    /**
     * Filled only by the four-argument setValue and cleared by removeValue.
     */
    private Map<String, Object> types = new HashMap<String, Object>();
    /**
     * Keys whose value is not to be written back; setValue with unchanged false removes the mark
     * again.
     */
    private Set<String> unchanged = new HashSet<String>();
    /**
     * Kept apart from values, so these descriptors are not among the columns of getValues.
     */
    private Map<Integer, byte[]> markushDescriptors = new HashMap<Integer, byte[]>();
    private String rowid;

    private static String key(CdTableField f) {
        // Upper-casing makes the field's name match the upper-case keys the other accessors use.
        return f.getFieldName().toUpperCase();
    }

    private String text(String key) {
        Object v = values.get(key);
        // A byte array is decoded as UTF-8 and a String is returned as is; a value of any other
        // type throws ClassCastException.
        return v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : (String) v;
    }

    private Integer integer(String key) {
        Object v = values.get(key);
        // Any Number is narrowed to int, so a Long or a BigDecimal read from JDBC works too.
        return v == null ? null : ((Number) v).intValue();
    }

    public Long getId() {
        Object v = values.get("CD_ID");
        // Widened from any Number; null when no id is set.
        return v == null ? null : ((Number) v).longValue();
    }

    public void setId(Long id) {
        values.put("CD_ID", id);
    }

    public String getStructureAsString() throws PersistenceException {
        return text("CD_STRUCTURE");
    }

    public byte[] getStructureAsByteArray() {
        Object v = values.get("CD_STRUCTURE");
        // A stored String is encoded as UTF-8, the reverse of text().
        return v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
    }

    public void setStructureAsByteArray(byte[] struct) {
        values.put("CD_STRUCTURE", struct);
    }

    public String getRowid() {
        return rowid;
    }

    public void setRowid(String rowid) {
        this.rowid = rowid;
    }

    public byte[] getMarkushData() {
        Object v = values.get("CD_MARKUSH");
        return v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
    }

    public void setMarkushData(byte[] markush) {
        values.put("CD_MARKUSH", markush);
    }

    public String getSmarts() {
        return text("CD_SMARTS");
    }

    public void setSmarts(String smarts) {
        values.put("CD_SMARTS", smarts);
    }

    public String getSmiles() {
        return text("CD_SMILES");
    }

    public void setSmiles(String smiles) {
        values.put("CD_SMILES", smiles);
    }

    public String getFormula() {
        return text("CD_FORMULA");
    }

    public void setFormula(String formula) {
        values.put("CD_FORMULA", formula);
    }

    public String getSortableFormula() {
        return text(key(CdTableField.SORTABLE_FORMULA_FIELD));
    }

    public void setSortableFormula(String sortableFormula) {
        values.put(key(CdTableField.SORTABLE_FORMULA_FIELD), sortableFormula);
    }

    public Double getMolWeight() {
        Object v = values.get("CD_MOLWEIGHT");
        return v == null ? null : ((Number) v).doubleValue();
    }

    public void setMolWeight(Double molWeight) {
        values.put("CD_MOLWEIGHT", molWeight);
    }

    public Integer getHash() {
        return integer("CD_HASH");
    }

    public void setHash(Integer hash) {
        values.put("CD_HASH", hash);
    }

    public StructureFlagSet getFlags() {
        String s = text("CD_FLAGS");
        // A missing value is parsed as the empty string.
        return StructureFlagSet.fromString(s == null ? "" : s);
    }

    public void setFlags(StructureFlagSet flags) {
        values.put("CD_FLAGS", flags.toString());
    }

    public Integer getPreCalculated() {
        return integer(key(CdTableField.PRE_CALCULATED_FIELD));
    }

    public void setPreCalculated(Integer preCalculated) {
        values.put(key(CdTableField.PRE_CALCULATED_FIELD), preCalculated);
    }

    /** CD_FP1, CD_FP2 ... as far as they are set. */
    public int[] getFingerPrints() {
        List<Integer> fp = new ArrayList<Integer>();
        // Counts up from CD_FP1 and stops at the first missing or null key. With CD_FP1, CD_FP2
        // and CD_FP4 set, the result has two entries.
        for (Object v; (v = values.get("CD_FP" + (fp.size() + 1))) != null; ) {
            fp.add(((Number) v).intValue());
        }
        int[] a = new int[fp.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = fp.get(i);
        }
        return a;
    }

    public void setFingerPrints(int[] fingerPrints) {
        // Keys beyond the array stay. Setting two after four were set leaves CD_FP3 and CD_FP4 in
        // place, and getFingerPrints then returns four.
        for (int i = 0; i < fingerPrints.length; i++) {
            values.put("CD_FP" + (i + 1), fingerPrints[i]);
        }
    }

    public void setMarkushDescriptor(int serialNo, byte[] descriptor) {
        markushDescriptors.put(serialNo, descriptor);
    }

    public byte[] getMarkushDescriptor(int serialNo) {
        return markushDescriptors.get(serialNo);
    }

    public int getMarkushDescriptorCount() {
        return markushDescriptors.size();
    }

    public Integer getTautomerHash() {
        return integer(key(CdTableField.TAUTOMER_HASH_FIELD));
    }

    public void setTautomerHash(Integer tauHash) {
        values.put(key(CdTableField.TAUTOMER_HASH_FIELD), tauHash);
    }

    /** Stored as the hashes separated by commas. */
    public int[] getTautomerFragmentHash() {
        String s = text(key(CdTableField.TAUTOMER_FRAG_HASH_FIELD));
        // Null and the empty string both give null.
        if (s == null || s.length() == 0) {
            return null;
        }
        // "12,-5,7" yields {12, -5, 7}.
        String[] parts = s.split(",");
        int[] h = new int[parts.length];
        for (int i = 0; i < h.length; i++) {
            h[i] = Integer.parseInt(parts[i]);
        }
        return h;
    }

    public void setTautomerFragmentHash(int[] tauFragHash) {
        StringBuilder sb = new StringBuilder();
        // {12, -5, 7} becomes "12,-5,7". An empty array gives "", which the getter reads back as
        // null.
        for (int i = 0; tauFragHash != null && i < tauFragHash.length; i++) {
            sb.append(i == 0 ? "" : ",").append(tauFragHash[i]);
        }
        // A null array stores null under the key, and the key stays in values.
        values.put(key(CdTableField.TAUTOMER_FRAG_HASH_FIELD), tauFragHash == null ? null : sb.toString());
    }

    public byte[] getScreenDescriptor() {
        // Cast without conversion, unlike the other byte-array getters.
        return (byte[]) values.get(key(CdTableField.SCREEN_DESCRIPTOR_FIELD));
    }

    public void setScreenDescriptor(byte[] screenDescriptor) {
        values.put(key(CdTableField.SCREEN_DESCRIPTOR_FIELD), screenDescriptor);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, Object value, boolean unchanged) {
        values.put(key, value);
        // The mark follows the last call: true adds the key and false removes it.
        if (unchanged) {
            this.unchanged.add(key);
        } else {
            this.unchanged.remove(key);
        }
    }

    public void removeValue(String key) {
        // Clears the key from all three maps, so no stale type or mark remains.
        values.remove(key);
        types.remove(key);
        unchanged.remove(key);
    }

    public Object getType(String key) {
        return types.get(key);
    }

    public void setValue(String fieldName, Object val, Object type, boolean unchanged) {
        setValue(fieldName, val, unchanged);
        types.put(fieldName, type);
    }

    public Map<String, Object> getValues() {
        // Returns the live map, not a copy, so changes made through it change this record.
        return values;
    }

    public void setUnchanged(String key) {
        unchanged.add(key);
    }

    public boolean isUnchanged(String key) {
        return unchanged.contains(key);
    }

    public void setIdUnchanged() {
        unchanged.add("CD_ID");
    }

    public void setStructureUnchanged() {
        unchanged.add("CD_STRUCTURE");
    }

    public boolean isStructureUnchanged() {
        return unchanged.contains("CD_STRUCTURE");
    }

    @Override
    public StructureRecord clone() {
        try {
            // The field maps are copied one by one; the values inside them, such as byte arrays,
            // are shared with the original.
            StructureRecordImpl c = (StructureRecordImpl) super.clone();
            c.values = new LinkedHashMap<String, Object>(values);
            c.types = new HashMap<String, Object>(types);
            c.unchanged = new HashSet<String>(unchanged);
            c.markushDescriptors = new HashMap<Integer, byte[]>(markushDescriptors);
            return c;
        } catch (CloneNotSupportedException e) {
            // Turns the checked exception into an error, so clone declares none.
            throw new AssertionError(e);
        }
    }

    /** The columns that hold a value. */
    public List<String> getRequiredFieldList() {
        // Returns a new list of every key, including keys whose value is null.
        return new ArrayList<String>(values.keySet());
    }
}
