/*
 * Deletes atoms one by one from both the selection and the document under the molecule lock. Any
 * reaction component left disconnected is split, and affected S-groups are ungrouped afterwards. A
 * single history entry covers all atoms.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

import java.util.Set;

public class RemoveAtomCommand extends DefaultRunnableSketchCommand {

    private final MolAtom[] atoms;

    public RemoveAtomCommand(MolAtom... atoms) {
        this.atoms = atoms;
    }

    @Override
    public void execute(EditorContext context) {
        context.clearCurrentFragment();
        for (int i = 0; i < atoms.length; i++) {
            removeAtom(atoms[i], context);
        }
        doHistorize(context);
    }

    private void removeAtom(MolAtom atom, EditorContext context) {
        // Removable S-groups are collected before the atom goes and ungrouped only after the lock
        // is released.
        Set<Sgroup> removableSgroups = context.getRemovableSgroupOf(atom, true);
        context.removeRgroupAttachmentPointOnAtomDeletion(atom);
        MDocument doc = context.getDocument();
        Molecule mol = context.getContainedMolecule();

        synchronized (mol.getLock()) {
            RxnMolecule rxn = RxnMolecule.getReaction(mol);
            Molecule rxncomp = null;

            long rxnid = -1;
            // The reaction component is looked up while the atom is still present; afterwards the
            // atom no longer maps to a component.
            if (rxn != null && (rxnid = rxn.getComponentID(atom)) != -1) {
                rxncomp = rxn.getComponent(rxnid);
            }
            MDocument seldoc = context.getSelection();
            MoleculeGraph sel = seldoc.getMainMoleculeGraph();

            // The atom is dropped from the selection graph and the document, so neither keeps a
            // reference to it.
            sel.removeAtom(atom);
            doc.removeAtom(atom);

            // Losing the atom may break the component into pieces, so its current ID is fetched
            // again and split; -1 means it no longer exists.
            if ((rxncomp != null) && rxn != null) {
                long id = rxn.getComponentID(rxncomp);
                if (id != -1) {
                    rxn.splitDisconnectedComponent(id);
                }
            }

            context.restoreNonReactionIfPossible();

            // An empty editor gets the identity transform back.
            if (context.isEmpty()) {
                context.setIdentityTransform();
            }
        }
        context.ungroupSgroups(removableSgroups);
    }

}
