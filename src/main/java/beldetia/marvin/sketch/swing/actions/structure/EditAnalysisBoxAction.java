package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.command.ShowEditAnalysisBoxDialogCommand;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.graphics.MAnalysisBox;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * This action is used to open the dialog for editing an analysis box.
 * 
 */
public class EditAnalysisBoxAction extends AbstractSketchAction implements PopupActionProvider {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an empty <tt>EditAnalysisBoxAction</tt>.
     */
    public EditAnalysisBoxAction() {
    }

    /**
     * Displays the analysis box editing dialog.
     * @param e the event payload
     */
    public void actionPerformed(ActionEvent e) {
        // The dialog is parented to the window that contains the panel.
        getPanel().execute(new ShowEditAnalysisBoxDialogCommand(getPanel(), SwingUtilities.getWindowAncestor(getPanel())));
    }

    /**
     * Always enabled; whether the popup offers it is decided by createLocalInstance.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    public Action createLocalInstance(Context context) {
        // Returns this shared instance, not a per-context copy, and only when the context holds an
        // analysis box.
        return context.lookup(MAnalysisBox.class) == null ? null : this;
    }
}
