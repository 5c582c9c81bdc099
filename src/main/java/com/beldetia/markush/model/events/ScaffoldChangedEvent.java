/*
 * Undoable edit that puts the old scaffold molecule back on undo and the new one on redo.
 */
package com.beldetia.markush.model.events;

import beldetia.struc.Molecule;

import com.beldetia.markush.model.GuiFragmentModel;
import com.beldetia.markush.util.RgMoleculeUtils;

import javax.swing.undo.AbstractUndoableEdit;

public class ScaffoldChangedEvent extends AbstractUndoableEdit implements FragmentChangedEvent {
	
	private final GuiFragmentModel model;
	
	private final Molecule oldMol;
	private final Molecule newMol;

	ScaffoldChangedEvent(final GuiFragmentModel model, final Molecule oldMol ,final Molecule newMol) {
		super();
		this.model = model;
		this.oldMol = oldMol;
		this.newMol = newMol;
	}
	
	@Override
	public void redo() {
		super.redo();
		this.model.setScaffold(this.newMol);
	}

	@Override
	public void undo() {
		super.undo();
		this.model.setScaffold(this.oldMol);
	}

	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}

	/**
	 * Returns the scaffold constant so listeners can handle scaffold edits alongside R-group edits
	 * through FragmentChangedEvent.
	 */
	@Override
	public int getRGroupId() {
		return RgMoleculeUtils.SCAFFOLD_RGROUP_ID;
	}

}
