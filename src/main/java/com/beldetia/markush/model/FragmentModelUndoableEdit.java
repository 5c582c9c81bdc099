/*
 * Undo record for one fragment-model change, taking the old molecule, new molecule, R-group id and
 * model from a FragmentModelEvent. Undo writes the old molecule back and redo the new one; an id
 * equal to SCAFFOLD_RGROUP_ID goes to setScaffold, any other id goes to setRGroup. A null molecule
 * leaves the model unchanged.
 */
package com.beldetia.markush.model;

import beldetia.struc.Molecule;

import com.beldetia.markush.util.RgMoleculeUtils;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Overrides {@code AbstractUndoableEdit} to provide possibility to perform undo and redo operations on a fragment
 * model.
 */
class FragmentModelUndoableEdit extends AbstractUndoableEdit {

    private final Molecule oldMol;
    private final Molecule newMol;
    private final int rGroupId;
    private final GuiFragmentModel model;

    FragmentModelUndoableEdit(final FragmentModelEvent modelEvent) {
        oldMol = modelEvent.getOldMol();
        newMol = modelEvent.getNewMol();
        rGroupId = modelEvent.getRGroupId();
        model = modelEvent.getSource();
    }

    @Override
    public void redo() {
        // super.redo checks and updates the edit's undo/redo state before the model changes,
        // throwing CannotRedoException if redo is not allowed.
        super.redo();
        if (newMol != null) {
            if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                model.setScaffold(newMol);
            } else {
                model.setRGroup(rGroupId, newMol);
            }
        }
    }

    @Override
    public void undo() {
        super.undo();
        if (oldMol != null) {
            if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
                model.setScaffold(oldMol);
            } else {
                model.setRGroup(rGroupId, oldMol);
            }
        }
    }

}
