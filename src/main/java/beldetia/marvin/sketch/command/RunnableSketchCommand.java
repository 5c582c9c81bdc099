package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * An editor command that changes the document in place.
 */
public interface RunnableSketchCommand {

    void execute(EditorContext context);
}
