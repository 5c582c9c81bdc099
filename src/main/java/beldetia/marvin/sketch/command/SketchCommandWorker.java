package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;

import java.io.File;

/**
 * Collects updates requested by a command and applies them later to the
 * sketch panel and its editor in {@link #run(SketchPanel)}.
 */
public class SketchCommandWorker {

    /**
     * Whether the scroll position of the panel should be updated.
     */
    private boolean scrollPosState = false;

    /**
     * Whether the current tool of the panel should be reset.
     */
    private boolean resetToolState = false;

    /**
     * Whether the editor should be marked as edited.
     */
    private boolean documentEditedState = false;

    /**
     * Clean dimension to set on the panel.
     */
    private boolean cleanDimToSetState = false;
    /**
     * Meaningful only while cleanDimToSetState is true.
     */
    private int cleanDimToSet;

    /**
     * Whether the painter should align the name text box.
     */
    private boolean setToAlignNameTextBoxState = false;

    /**
     * Whether the status bar should be updated.
     */
    private boolean statusbarUpdateState = false;

    /**
     * Molecule to apply the valence check options to.
     */
    private boolean setValenceCheckState = false;
    private Molecule moleculeForValenceCheck;

    /**
     * Whether the scrollbars of the panel should be enabled.
     */
    private boolean enableScrollbarsState = false;
    /**
     * Kept apart from its flag so that a request for false is still applied.
     */
    private boolean enableScrollbars;

    /**
     * File to set on the panel.
     */
    private boolean setFileState = false;
    /**
     * Kept apart from its flag so that setFile(null) still reaches the panel.
     */
    private File fileToSet;


    /**
     * Molecule to set in the editor.
     */
    private boolean moleculeToSetState = false;
    private Molecule moleculeToSet;

    /**
     * Each setter only records the request and raises its flag. Nothing touches the panel until
     * run.
     */
    public void setMolecule(Molecule mol) {
        this.moleculeToSet = mol;
        this.moleculeToSetState = true;
    }

    public void resetTool() {
        this.resetToolState = true;
    }

    public void setDocumentEdited() {
        this.documentEditedState = true;
    }

    public void setScrollPosition() {
        this.scrollPosState = true;
    }

    public void setCleanDim(int dim) {
        this.cleanDimToSetState = true;
        this.cleanDimToSet = dim;
    }

    public void setToAlignNameTextBox() {
        this.setToAlignNameTextBoxState  =true;
    }

    public void setStatusbarUpdate() {
        this.statusbarUpdateState = true;
    }

    public void setValenceCheck(Molecule mol) {
        this.setValenceCheckState = true;
        this.moleculeForValenceCheck = mol;
    }

    public void enableScrollbars(boolean enable) {
        this.enableScrollbarsState = true;
        this.enableScrollbars = enable;
    }

    public void setFile(File file) {
        this.setFileState  =true;
        this.fileToSet = file;
    }

    /**
     * Applies only the flagged updates, in fixed order. The clean dimension and molecule are set
     * before the tool reset and scroll position. Flags are never cleared, so calling run again
     * repeats every update.
     */
    public void run(SketchPanel panel) {
        MolEditor editor = panel.getEditor();

        if (cleanDimToSetState) {
            panel.setCleanDim(cleanDimToSet);
        }

        if (moleculeToSetState) {
            editor.setMol(moleculeToSet);
        }

        if (resetToolState) {
            panel.resetCurrentTool();
        }

        if (documentEditedState) {
            editor.setDocumentEdited();
        }

        if (scrollPosState) {
            /*
             * if there is no selection or if full structure
             * is selected, reset scrollPos
             */
            boolean scrollPos = editor.hasSelection() && !editor.isAllSelected();
            panel.setScrlpos(scrollPos);
        }

        if (setToAlignNameTextBoxState) {
            panel.getEditor().getPainter().setToAlignNameTextBox();
        }

        if (statusbarUpdateState) {
            panel.updateStatusBarConditionally();
        }

        if (setValenceCheckState) {
            // The molecule may be whatever was passed, including null; it is forwarded unchanged.
            panel.setValenceCheckOptions(moleculeForValenceCheck);
        }

        if(enableScrollbarsState) {
            panel.enableScrollbars(enableScrollbars);
        }

        if (setFileState) {
            panel.setFile(fileToSet);
        }
    }
}
