package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * Base of the runnable commands: records an undo step when done, unless told not to (a command
 * run inside another one).
 */
public abstract class DefaultRunnableSketchCommand implements RunnableSketchCommand {

    /** Whether the command records its undo step. */
    protected boolean shouldHistorize = true;
    /** Whether the command changes the chemical structure (not only graphics). */
    protected boolean isChemicalChange = true;

    protected void doHistorize(EditorContext context) {
        if (shouldHistorize) {
            context.historize(isChemicalChange);
        }
    }
}
