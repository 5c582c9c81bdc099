/*
 * Deletes the selected atoms and graphical objects from the edited document and tidies what
 * remains. Under the caller's lock and then the molecule's lock, it removes each selected atom
 * after updating its S-groups and attachment points. It then ungroups removable S-groups, drops
 * selected objects other than MChemicalStruct, and splits reaction components that lost atoms.
 * Reaction state is then restored or rebuilt, valences are rechecked, NoStructure objects are
 * removed and the editor is reset. History is recorded even when nothing was selected.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MObject;
import beldetia.struc.MSelectionDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.NoStructure;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MChemicalStruct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DeleteSelectionCommand extends DefaultCallableSketchCommand {

    /**
     * Shared with the caller; other code synchronizing on the same object waits while a deletion
     * runs.
     */
    private final Object lockObject;

    public DeleteSelectionCommand(Object lockObject) {
        this.lockObject = lockObject;
    }

    public SketchCommandWorker call(EditorContext context) {
        SketchCommandWorker worker = new SketchCommandWorker();

        synchronized (lockObject) {
            if (context.hasSelection()) {
                Molecule mol = context.getContainedMolecule();
                // Nested inside lockObject, so this path always takes lockObject first and the
                // molecule lock second.
                synchronized (mol.getLock()) {
                    deleteSelection(context);
                    context.invokeSelectionChangedEvent();
                    context.clearLastSelectionToPrepareHistorizing();
                }
                worker.resetTool();
            }
        }
        // Runs outside both locks and also when nothing was selected.
        doHistorize(context);
        return worker;
    }

    private void deleteSelection(EditorContext context) {
        RxnMolecule rxn = RxnMolecule.getReaction(context.getContainedMolecule());
        List conncomps = new ArrayList();
        MSelectionDocument selection = context.getSelection();
        SelectionMolecule s = (SelectionMolecule) selection.getMainMoleculeGraph();
        Set<Sgroup> removableSgroups = new HashSet<Sgroup>();
        // Going from the last index down keeps the loop correct even if a removal shortens the
        // selection.
        for (int j = s.getAtomCount() - 1; j >= 0; j--) {
            MolAtom a = s.getAtom(j);
            context.removeBrokenSgroup(a);
            // S-groups are only collected here; they are ungrouped after every selected atom is
            // gone.
            removableSgroups.addAll(context.getRemovableSgroupOf(a, true));
            context.updateAttachmentPointOrder(a);
            context.removeRgroupAttachmentPointOnAtomDeletion(a);
            if (rxn != null) {
                // The component is looked up before the atom is removed at the end of this
                // iteration; -1 means the atom belongs to no component.
                long rxnid = rxn.getComponentID(a);
                if (rxnid != -1) {
                    Molecule m = rxn.getComponent(rxnid);
                    if (!conncomps.contains(m)) {
                        conncomps.add(m);
                    }
                }
            }
            context.removeAtom(context.getDocument(), a);
        }
        context.ungroupSgroups(removableSgroups);
        s.removeAll();

        for (int i = selection.getObjectCount() - 1; i >= 0; i--) {
            MObject o = selection.getObject(i);
            if (!(o instanceof MChemicalStruct)) {
                context.removeObject(context.getDocument(), o);
            }
        }

        // Each component that lost atoms may now be in pieces; the list has entries only when rxn
        // was found.
        for (int i = conncomps.size() - 1; i >= 0 && rxn != null; i--) {
            Molecule m = (Molecule) conncomps.get(i);
            long rxnid = rxn.getComponentID(m);
            if (rxnid != -1) {
                rxn.splitDisconnectedComponent(rxnid);
            }
        }
        context.restoreNonReactionIfPossible();
        context.rebuildReaction();

        // An empty document gets the identity transform; otherwise every non-empty molecule has
        // its valences rechecked.
        if (context.getDocument().isEmpty()) {
            context.setIdentityTransform();
        } else {
            for (Iterator it = context.getDocument().getAllNonEmptyMolecules().iterator();
                 it.hasNext(); ) {
                Molecule mol = (Molecule) it.next();
                mol.valenceCheck();
            }
        }
        NoStructure.removeSelectedFrom(context.getDocument());
        NoStructure.removeAllFromDocument(context.getSelection());

        context.resetEditor();
    }

}
