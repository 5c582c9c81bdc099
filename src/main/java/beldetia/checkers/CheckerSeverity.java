package beldetia.checkers;

/**
 * How serious the problems a checker finds are.
 */
public enum CheckerSeverity {
    WARNING,
    ERROR
}
