package beldetia.jchem.file;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the progress of a long operation (a value between a minimum and a maximum) and its
 * messages to the loggers added.
 */
public class ProgressWriter {

    /** Levels of the messages. */
    public static final int ERROR = 0;
    public static final int WARNING = 1;
    public static final int INFO = 2;

    /**
     * Receives the messages of an operation.
     */
    public interface Logger {
        /**
         * @param level {@link #ERROR}, {@link #WARNING} or {@link #INFO}
         * @param message the message
         * @param exception its cause, or null
         */
        void addMessage(int level, String message, Throwable exception);
    }

    private final String title;
    private final long minimum;
    private final long maximum;
    private long value;
    private final List<Logger> loggers = new ArrayList<Logger>();

    public ProgressWriter(String title, long minimum, long maximum) {
        this.title = title;
        this.minimum = minimum;
        this.maximum = maximum;
        this.value = minimum;
    }

    public void addLogger(Logger logger) {
        loggers.add(logger);
    }

    /** Sends a message to the loggers, prefixed by the operation's title. */
    public void addMessage(int level, String message, Throwable exception) {
        for (Logger l : loggers) {
            l.addMessage(level, title + ": " + message, exception);
        }
    }

    /** Sets the progress, kept within the minimum and the maximum. */
    public void setValue(long value) {
        this.value = Math.max(minimum, Math.min(maximum, value));
    }

    public long getValue() {
        return value;
    }
}
