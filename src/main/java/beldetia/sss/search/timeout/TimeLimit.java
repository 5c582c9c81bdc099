package beldetia.sss.search.timeout;

/**
 * A time limit counted from its creation; a limit of 0 is exceeded at once.
 */
public class TimeLimit {

    private final long deadline;

    public TimeLimit(long millis) {
        deadline = System.currentTimeMillis() + millis;
    }

    public boolean isExceeded() {
        return System.currentTimeMillis() >= deadline;
    }
}
