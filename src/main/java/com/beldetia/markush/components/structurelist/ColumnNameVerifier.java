package com.beldetia.markush.components.structurelist;

import org.apache.commons.lang.StringUtils;

/**
 * Class to verify data column names.
 */
class ColumnNameVerifier {

    static enum VerificationResult {

        VALID(""),
        NAME_IS_ALREADY_USE("Column name is already in use"),
        EMPTY_NAME("Empty column name is not allowed");
        final String text;

        private VerificationResult(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Verifies if columnName is valid for the data of DataModel
     * <pre>
     * @param columnName
     * @param model
     * @return {@link VerificationResult#VALID} if columnName is valid.
     * </pre>
     */
    static VerificationResult verify(String columnName, DataModel model) {
        // Null and "" are rejected first, so the later equals calls never run on null. The
        // reserved names are rejected even though they are not in the data column list.
        if (StringUtils.isEmpty(columnName)) {
            return VerificationResult.EMPTY_NAME;
        } else if (DataModel.NAME_COLUMN_NAME.equals(columnName) || DataModel.STRUCTURE_COLUMN_NAME.equals(
                columnName)) {
            return VerificationResult.NAME_IS_ALREADY_USE;
        } else {
            // The loop starts after the reserved columns because getRealName only accepts data
            // column indices. Matching is case-sensitive.
            for (int i = DataModel.SPECIAL_INDICES.length; i < model.getColumnCount(); i++) {
                if (columnName.equals(model.getRealName(i))) {
                    return VerificationResult.NAME_IS_ALREADY_USE;
                }
            }
        }
        return VerificationResult.VALID;
    }
}
