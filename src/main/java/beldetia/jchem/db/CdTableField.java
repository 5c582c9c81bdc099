package beldetia.jchem.db;

/**
 * The columns of a structure table beside cd_id, the structures, formula, weight, hash, flags,
 * time stamp and fingerprints, with their SQL types.
 */
public enum CdTableField {
    SORTABLE_FORMULA_FIELD("cd_sortable_formula", "VARCHAR(255)"),
    PRE_CALCULATED_FIELD("cd_pre_calculated", "INTEGER"),
    TAUTOMER_HASH_FIELD("cd_taut_hash", "INTEGER"),
    TAUTOMER_FRAG_HASH_FIELD("cd_taut_frag_hash", "VARCHAR(4000)"),
    SCREEN_DESCRIPTOR_FIELD("cd_screen_descriptor", "BLOB");

    private final String fieldName;
    private final String sqlType;

    private CdTableField(String fieldName, String sqlType) {
        this.fieldName = fieldName;
        this.sqlType = sqlType;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getSqlType() {
        return sqlType;
    }
}
