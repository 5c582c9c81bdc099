/*
 * Enables splitting of reaction fragments when the selection cuts through no sgroup and at least
 * one selected atom lies in a reaction component with more than one fragment that is not wholly
 * inside a single root sgroup. actionPerformed passes getType() to the panel's groupReactionSplit
 * and does nothing when it is -1.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;

import java.awt.event.ActionEvent;

public class SplitReactionFragsAction extends AbstractReactionFragsAction {

    /**
     * Constructs a <tt>SplitReactionFragsAction</tt> for a <tt>SketchPanel</tt>.
     *
     * @param panel the <tt>SketchPanel</tt> to act on
     */
    public SplitReactionFragsAction(SketchPanel panel) {
        super(panel);
    }

    /**
     * Constructs an empty <tt>SplitReactionFragsAction</tt>.
     */
    public SplitReactionFragsAction() {
    }

    protected boolean isValidSelection() {
        RxnMolecule rxmol = RxnMolecule.getReaction(getEditor().getMol());
        SelectionMolecule sel = (SelectionMolecule) getEditor().getSelectionDoc().getMainMoleculeGraph();
        Sgroup[] sgroups = rxmol.getSgroupArray();
        for (Sgroup sgroup : sgroups) {
            if (sgroup.isPartSelected(sel)) {
                return false;
            }
        }
        // Each selected atom's component is tested in turn; the first one that qualifies ends the
        // search with true, and an empty selection gives false.
        for (int i = 0; i < sel.getAtomCount(); i++) {
            Molecule component = rxmol.getComponent(rxmol.getComponentID(sel.getAtom(i)));
            if (component.getFragCount(1) > 1) {
                if (component.getRootSgroups().length != 1) {
                    return true;
                } else {
                    // With exactly one root sgroup, the component qualifies only if some fragment
                    // has no atom in the graph of sgroup 0. For example, with two fragments where
                    // the sgroup covers just the first, the second fragment's loop runs to its
                    // atom count and true is returned.
                    MoleculeGraph group = component.getSgroup(0).getSgroupGraph();
                    SelectionMolecule[] frags = component.findFrags();
                    // valid if some fragment lies entirely outside the sgroup
                    for (SelectionMolecule frag : frags) {
                        int j = 0;
                        for (; j < frag.getAtomCount(); j++) {
                            if (group.contains(frag.getAtom(j))) {
                                break;
                            }
                        }
                        if (j == frag.getAtomCount()) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;

    }

    /**
     * Invokes the appropriate <tt>groupReactionSplit</tt> method of the
     * sketching panel according to the type of <tt>SelectionMolecule</tt>.
     *
     * @param e the event to handle
     */
    public void actionPerformed(ActionEvent e) {
        if (getType() != -1) {
            getPanel().groupReactionSplit(getType());
        }
    }
}
