package beldetia.checkers;

/**
 * A checker outside the built-in error types: its problems carry an error code of their own, by
 * which fixers find them (FixesExternal).
 */
public abstract class ExternalStructureChecker extends AbstractStructureChecker {

    private final String errorCode;

    protected ExternalStructureChecker(String errorCode) {
        super(StructureCheckerErrorType.EXTERNAL_ERROR);
        this.errorCode = errorCode;
    }

    @Override
    public String getErrorCode() {
        return errorCode;
    }
}
