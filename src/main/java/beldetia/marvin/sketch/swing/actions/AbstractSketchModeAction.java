package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.EditorTool;

import java.awt.event.ActionEvent;

/**
 * Base of the actions that switch the editor to a tool of the current generation.
 */
public abstract class AbstractSketchModeAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    protected AbstractSketchModeAction() {
    }

    protected AbstractSketchModeAction(SketchPanel panel) {
        super(panel);
    }

    protected abstract EditorTool createSketchMode();

    public void actionPerformed(ActionEvent e) {
        getEditor().setSketchMode(createSketchMode());
        getPanel().repaint();
    }
}
