/*
 * Deletes one bond under the molecule lock. The reaction component ID is recorded first so the
 * component can be split if the deletion disconnects it. Any S-group on the bond is ungrouped, and
 * unselected attachment atoms at the bond's ends are removed.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.List;

public class RemoveBondCommand extends DefaultRunnableSketchCommand {

    private final MolBond bond;

    public RemoveBondCommand(MolBond bond) {
        this.bond = bond;
    }

    @Override
    public void execute(EditorContext context) {
        context.clearCurrentFragment();
        Molecule mol = context.getContainedMolecule();
        synchronized (mol.getLock()) {
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            long rxnid = -1;
            if (rxn != null) {
                // The component ID must be read before the bond is removed.
                rxnid = rxn.getComponentID(bond);
            }

            context.ungroupSgroupOf(bond);
            removeRgroupAttachmentPointOnBondDeletion(bond, context);
            context.getSelection().getMainMoleculeGraph().removeBond(bond);
            // The bond leaves the selection graph first, then the molecule.
            mol.removeBond(bond);
            if ((rxnid != -1) && rxn != null) {
                rxn.splitDisconnectedComponent(rxnid);
            }
            // History is recorded while the lock is still held.
            doHistorize(context);
        }
    }

    /**
     * Checks both end atoms. An attachment atom outside the selection has its attachment order
     * updated and is then deleted from the document.
     */
    private void removeRgroupAttachmentPointOnBondDeletion(MolBond b, EditorContext context) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        atoms.add(b.getAtom1());
        atoms.add(b.getAtom2());

        for (MolAtom atom : atoms) {
            //rgroup attachment point on bond deletion
            if (atom.getAtno() == MolAtom.ATTACHMENT && (!context.getSelection().getMainMoleculeGraph().contains(atom))) {
                context.updateAttachmentPointOrder(atom);
                context.removeAtom(context.getDocument(), atom);
            }
        }
    }

}
