package beldetia.checkers;

/**
 * The kinds of problems the built-in checkers report; external checkers use EXTERNAL_ERROR with
 * an error code of their own.
 */
public enum StructureCheckerErrorType {
    RGROUP_REFERENCE_ERROR,
    RGROUP_ATTACHMENT_COUNT_ERROR,
    RGROUP_ORPHAN_ATTACHMENT_ERROR,
    EXTERNAL_ERROR
}
