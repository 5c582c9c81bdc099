package beldetia.marvin.sketch.swing;

import beldetia.marvin.sketch.command.RunnableSketchCommand;

/**
 * Runs editor commands (the sketch panel).
 */
public interface CommandExcecutor {

    void execute(RunnableSketchCommand cmd);
}
