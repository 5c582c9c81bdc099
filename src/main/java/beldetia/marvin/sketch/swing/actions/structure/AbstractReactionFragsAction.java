package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;

/**
 * Base of the actions that merge or split the fragments of a reaction's components. They act
 * on the selected atoms when all of them lie in components of one type (reactants, agents or
 * products) and the subclass finds the selection valid.
 */
public abstract class AbstractReactionFragsAction extends AbstractSketchAction {

    private static final long serialVersionUID = 1L;

    protected AbstractReactionFragsAction() {
    }

    protected AbstractReactionFragsAction(SketchPanel panel) {
        super(panel);
    }

    protected abstract boolean isValidSelection();

    /** The component type of the selected atoms, or -1 if they are none, mixed or invalid. */
    protected int getType() {
        RxnMolecule rxn = RxnMolecule.getReaction(getEditor().getMol());
        MoleculeGraph sel = getEditor().getSelectionDoc().getMainMoleculeGraph();
        if (rxn == null || sel.getAtomCount() == 0) {
            return -1;
        }
        int type = -1;
        for (int i = 0; i < sel.getAtomCount(); i++) {
            long id = rxn.getComponentID(sel.getAtom(i));
            int t = id < 0 ? -1 : (int) (id >> 32);
            if (t < 0 || type >= 0 && t != type) {
                return -1;
            }
            type = t;
        }
        return isValidSelection() ? type : -1;
    }

    @Override
    public boolean isEnabled() {
        return getPanel() != null && getType() != -1;
    }
}
