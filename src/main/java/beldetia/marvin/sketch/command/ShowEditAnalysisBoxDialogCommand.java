/*
 * Opens the analysis box editing dialog for the current context, giving it the stored command
 * executor and parent window.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.swing.CommandExcecutor;
import beldetia.marvin.sketch.swing.modules.analysisbox.EditAnalysisBoxUI;

import java.awt.Window;

public class ShowEditAnalysisBoxDialogCommand implements RunnableSketchCommand {

    CommandExcecutor excecutor;
    Window window;

    public ShowEditAnalysisBoxDialogCommand(CommandExcecutor executor, Window window) {
        this.excecutor = executor;
        this.window = window;
    }

    @Override
    public void execute(EditorContext context) {
        // A new dialog object is created on every execution; the command records no history entry.
        EditAnalysisBoxUI ui = new EditAnalysisBoxUI();
        ui.showDialog(context, excecutor, window);
    }

}
