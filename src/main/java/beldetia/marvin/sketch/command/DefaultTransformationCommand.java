package beldetia.marvin.sketch.command;

/**
 * Base of the commands that move, rotate or mirror a part of the structure.
 */
public abstract class DefaultTransformationCommand extends DefaultRunnableSketchCommand {

    /** The editor's code of the transformation, 0 if it has none. */
    private final int code;

    protected DefaultTransformationCommand() {
        this(0);
    }

    protected DefaultTransformationCommand(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
