package beldetia.marvin.sketch.swing.actions.object;

import beldetia.marvin.sketch.command.RemoveMObjectCommand;
import beldetia.marvin.sketch.command.RunnableSketchCommand;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSelectionAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MObject;

import javax.swing.Action;

/**
 * Removes a graphical object (MObject) from the sketch, from the main menu or as a popup entry
 * built by createLocalInstance.
 */
public class RemoveObjectAction extends AbstractSelectionAction implements PopupActionProvider {

    /**
     * Constructs an empty <tt>RemoveObjectAction</tt>.
     */
    public RemoveObjectAction() {
    }
    
    /**
     * Creates a <tt>RemoveObjectAction</tt> for a <tt>SketchPanel</tt>.
     * @param panel the sketching panel as an <tt>SketchPanel</tt>
     */
    public RemoveObjectAction(SketchPanel panel) {
        super(panel);
        // Evaluated once here so the enabled state matches the selection at construction.
        stateChanged();
    }

    /**
     * Removes the selected graphical object in the editor.
     * @param selection the graphical object
     */
    protected void actionPerformed(Object selection) {
        // The cast assumes an MObject, the only kind isEnabledFor accepts.
        MObject object = (MObject) selection;
        RunnableSketchCommand cmd = new RemoveMObjectCommand(object);
        getPanel().execute(cmd);
    }
    
    /**
     * Gains the selected graphical object in the editor.
     * @return the selected <tt>MObject</tt>
     */
    protected Object getSelection() {
        return getSelectedMObject();
    }

    /**
     * Decides whether a graphical object is selected in the editor.
     * @param o the <tt>Object</tt> to decide
     * @return <tt>true</tt> if a graphical object is found,
     * <tt>false</tt> otherwise
     */
    protected boolean isEnabledFor(Object o) {
        return o instanceof MObject;
    }

    /** {@inheritDoc} */
    public Action createLocalInstance(Context context) {
        MObject object = context.lookup(MObject.class);
        //if an internal part is selected, use its containing graphics object
        if (object != null && object.isInternalSelectable()) {
            object = getEditor().getContainerMObject(object);
        }

        // Null means no popup entry when the context holds no graphical object.
        return object != null ? createLocalInstance(object) : null;
    }

}
