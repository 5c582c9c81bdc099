package beldetia.marvin.io.formats.name.nameexport;

/**
 * The state of the current naming: its options and deadline (checked by
 * IUPACNamerThread.checkTimeout).
 */
public class State {

    private static volatile State current = null;

    final S2NOptions options;
    /** The time (ms) after which the naming is to stop; Long.MAX_VALUE without a limit. */
    final long timeoutStamp;

    /** A state with the deadline of the options' time limit; it becomes the current state. */
    public State(S2NOptions options) {
        this.options = options;
        this.timeoutStamp = Options.timeout > 0 ? System.currentTimeMillis() + Options.timeout * 1000L : Long.MAX_VALUE;
        current = this;
    }

    static State getState() {
        return current;
    }

    static S2NOptions getOptions() {
        return current.options;
    }
}
