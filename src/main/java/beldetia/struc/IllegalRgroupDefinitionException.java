/*
 * Unchecked exception for a problem found while defining an R-group; each constructor passes its
 * message and cause straight to RuntimeException.
 */
package beldetia.struc;

/**
 * Thrown when a problem is found when defining an R-group.
 */
@Deprecated
public class IllegalRgroupDefinitionException extends RuntimeException {

    /**
     * Fixed serialization identity; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -2356568405064266157L;

    public IllegalRgroupDefinitionException() {
    }

    public IllegalRgroupDefinitionException(String message,
                                            Throwable cause
    ) {
        super(message,
              cause);
    }

    public IllegalRgroupDefinitionException(String message) {
        super(message);
    }

    public IllegalRgroupDefinitionException(Throwable cause) {
        super(cause);
    }
}
