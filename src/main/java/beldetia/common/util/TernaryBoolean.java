package beldetia.common.util;

/**
 * A truth value that may be unknown.
 */
public enum TernaryBoolean {
    TRUE, FALSE, UNKNOWN
}
