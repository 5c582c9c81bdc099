package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

import java.awt.event.ActionEvent;

public class MergeReactionFragsAction extends AbstractReactionFragsAction {

    /**
     * Constructs a <tt>MergeReactionFragsAction</tt> for a <tt>SketchPanel</tt>.
     *
     * @param panel the <tt>SketchPanel</tt> to act on
     */
    public MergeReactionFragsAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Constructs an empty <tt>MergeReactionFragsAction</tt>.
     */
    public MergeReactionFragsAction() {
    }

    /**
     * Invoke the appropriate <tt>groupReactionFrags</tt> method of the
     * sketching panel according to the type of <tt>SelectionMolecule</tt>.
     *
     * @param e the event to handle
     */
    public void actionPerformed(ActionEvent e) {
        // A type of -1 means there is nothing to group, so nothing is done.
        if (getType() != -1) {
            getPanel().groupReactionFrags(getType());
        }
    }

    protected boolean isValidSelection() {
        // The cast assumes the main graph of the selection document is a SelectionMolecule.
        SelectionMolecule sel = (SelectionMolecule) getEditor().getSelectionDoc().getMainMoleculeGraph();
        //don't merge if a single atom is selected
        if (sel.getAtomCount() == 1) {
            return false;
        }
        //don't merge if an sgroup is partly selected
        RxnMolecule rxmol = RxnMolecule.getReaction(getEditor().getMol());
        Sgroup[] sgroups = rxmol.getSgroupArray();
        for (Sgroup sgroup : sgroups) {
            if (sgroup.isPartSelected(sel)) return false;
        }
        //valid only if the selection spans more than one component
        long componentID = rxmol.getComponentID(sel.getAtom(0));
        for (int i = 1; i < sel.getAtomCount(); i++) {
            if (rxmol.getComponentID(sel.getAtom(i)) != componentID) {
                return true;
            }
        }

        // Every selected atom lies in one component, so there is nothing to merge.
        return false;

    }
}
