package beldetia.checkers;

/**
 * What to do with a problem found: ask the user, or fix it with the chosen fixer.
 */
public enum FixMode {
    ASK,
    FIX
}
