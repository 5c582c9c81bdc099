package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchModeAction;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.graphicalobject.ArrowSM;

/**
 * This action primarily to set up the sketching mode ManualMap for the SketchPanel.
 * 
 */
public final class ManualMapAction extends AbstractSketchModeAction {

    /**
     * Constructs an empty <tt>ManualMapAction</tt>.
     */
    public ManualMapAction() {
    }

    /**
     * Constructs a <tt>ManualMapAction</tt> for a <tt>SketchPanel</tt>.
     *
     * @param panel the <tt>SketchPanel</tt> to act on
     */
    public ManualMapAction(SketchPanel panel) {
        super(panel);
    }


    /**
     * The tool for this mode is the ManualMap variant of ArrowSM, bound to this panel's editor.
     */
    protected EditorTool createSketchMode() {
        return new ArrowSM.ManualMap(getEditor(), getPanel());
    }

}
