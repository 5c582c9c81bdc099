package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;

/**
 * An editor command whose result needs updates of the panel, which the returned worker applies
 * on the event dispatch thread.
 */
public interface CallableSketchCommand {

    SketchCommandWorker call(EditorContext context);
}
