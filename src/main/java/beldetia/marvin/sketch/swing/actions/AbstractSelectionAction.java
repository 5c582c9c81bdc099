package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Base of the actions on what is selected: from the menu they work on the current selection,
 * from a popup on the object it was opened on (a local instance bound to that object).
 */
public abstract class AbstractSelectionAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    /** The object of a local (popup) instance, or null for the menu's instance. */
    private Object target;

    protected AbstractSelectionAction() {
    }

    protected AbstractSelectionAction(SketchPanel panel) {
        super(panel);
    }

    /** Does the job on the selection (or the popup's object). */
    protected abstract void actionPerformed(Object selection);

    /** The current selection the menu's instance works on. */
    protected abstract Object getSelection();

    protected abstract boolean isEnabledFor(Object o);

    public void actionPerformed(ActionEvent e) {
        Object o = target != null ? target : getSelection();
        if (isEnabledFor(o)) {
            actionPerformed(o);
        }
    }

    /** Enables the action as the current selection allows. */
    public void stateChanged() {
        setEnabled(getPanel() != null && isEnabledFor(target != null ? target : getSelection()));
    }

    @Override
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
        stateChanged();
    }

    /** A copy of the action bound to the object. */
    protected Action createLocalInstance(Object o) {
        try {
            AbstractSelectionAction a = getClass().newInstance();
            a.setSketchPanel(getPanel());
            a.target = o;
            a.putValue(NAME, getValue(NAME));
            a.stateChanged();
            return a;
        } catch (Exception ex) {
            throw new IllegalStateException("Cannot copy " + getClass().getName(), ex);
        }
    }

    protected MSelectionDocument getSelectionDocument() {
        return (MSelectionDocument) getEditor().getSelectionDocument();
    }

    /** The one selected graphic object, or null. */
    protected MObject getSelectedMObject() {
        return getEditor().getTheSelectedMObject();
    }

    protected DataSgroup lookupDataSgroup(Context context) {
        return context.lookup(DataSgroup.class);
    }

    protected MSelectionDocument lookupSelectionDocument(Context context) {
        MSelectionDocument d = context.lookup(MSelectionDocument.class);
        return d != null ? d : getSelectionDocument();
    }
}
