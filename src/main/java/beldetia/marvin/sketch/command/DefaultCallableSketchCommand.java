package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * Base of the callable commands: records an undo step when done, unless told not to.
 */
public abstract class DefaultCallableSketchCommand implements CallableSketchCommand {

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
