/*
 * Unchecked exception for a problem found while defining an R-group member; each constructor
 * forwards its message and cause to RuntimeException.
 */
package beldetia.struc;

/**
 * Thrown when a problem is found when defining an R-group member.
 */
@Deprecated
public class IllegalRgroupMemberException extends RuntimeException {

    /**
     * Fixed serialization identity; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = -6282374438537500763L;

    public IllegalRgroupMemberException() {
    }

    public IllegalRgroupMemberException(String message,
                                        Throwable cause
    ) {
        super(message,
              cause);
    }

    public IllegalRgroupMemberException(String message) {
        super(message);
    }

    public IllegalRgroupMemberException(Throwable cause) {
        super(cause);
    }
}
