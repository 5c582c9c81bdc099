package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;

import javax.swing.AbstractAction;

/**
 * Base of the sketcher's menu and popup actions: they work on a {@link SketchPanel}, given at
 * construction or later by {@link #setSketchPanel} (actions built by class name).
 */
public abstract class AbstractSketchAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private SketchPanel panel;

    protected AbstractSketchAction() {
    }

    protected AbstractSketchAction(SketchPanel panel) {
        this.panel = panel;
    }

    public void setSketchPanel(SketchPanel panel) {
        this.panel = panel;
    }

    public SketchPanel getPanel() {
        return panel;
    }

    public MolEditor getEditor() {
        return panel.getEditor();
    }
}
