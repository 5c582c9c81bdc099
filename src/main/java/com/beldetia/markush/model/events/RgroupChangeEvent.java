/*
 * Undoable edit that sets an ordinary R-group back to its old molecule on undo and to the new one
 * on redo, using the fixed id given at creation.
 */
package com.beldetia.markush.model.events;

import beldetia.struc.Molecule;

import com.beldetia.markush.model.GuiFragmentModel;

import javax.swing.undo.AbstractUndoableEdit;

public class RgroupChangeEvent extends AbstractUndoableEdit implements FragmentChangedEvent {
	
	private final GuiFragmentModel model;
	private final int rGroupId;
	
	private final Molecule oldMol;
	private final Molecule newMol;

	RgroupChangeEvent(final GuiFragmentModel model,final int rGroupId,final Molecule oldMol ,final Molecule newMol) {
		super();
		this.model = model;
		this.rGroupId = rGroupId;
		this.oldMol = oldMol;
		this.newMol = newMol;
	}

	@Override
	public void redo() {
		// The superclass call throws CannotRedoException when redo is not allowed, so the model is
		// changed only for a valid step; undo works the same way.
		super.redo();
		this.model.setRGroup(this.rGroupId, this.newMol);
	}

	@Override
	public void undo() {
		super.undo();
		this.model.setRGroup(this.rGroupId, this.oldMol);
	}

	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}

	@Override
	public int getRGroupId() {
		return this.rGroupId;
	}

}
