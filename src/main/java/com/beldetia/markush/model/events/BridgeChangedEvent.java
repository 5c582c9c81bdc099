/*
 * Undoable edit that swaps the molecule of a bridge R-group between its old and new form, and
 * reports itself as a FragmentChangedEvent.
 */
package com.beldetia.markush.model.events;

import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.model.GuiFragmentModel;

import javax.swing.undo.AbstractUndoableEdit;

public class BridgeChangedEvent extends AbstractUndoableEdit implements FragmentChangedEvent {
	
	private final GuiFragmentModel model;
	/**
	 * The bridge is kept instead of an R-group id, and the id is looked up through the model on
	 * every redo, undo and getRGroupId, so the edit follows whatever id the model currently gives
	 * the bridge.
	 */
	private final RgroupBridgeId bridgeId;
	
	private final Molecule oldMol;
	private final Molecule newMol;

	BridgeChangedEvent(final GuiFragmentModel model,final RgroupBridgeId bridgeId,final Molecule oldMol ,final Molecule newMol) {
		super();
		this.model = model;
		this.bridgeId = bridgeId;
		this.oldMol = oldMol;
		this.newMol = newMol;
	}

	@Override
	public void redo() {
		// The superclass call throws if redo is not allowed, before the model is touched.
		super.redo();
		this.model.setRGroup(this.model.getRGroupId(this.bridgeId), this.newMol);
	}

	@Override
	public void undo() {
		super.undo();
		this.model.setRGroup(this.model.getRGroupId(this.bridgeId), this.oldMol);
	}

	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}

	@Override
	public int getRGroupId() {
		return this.model.getRGroupId(this.bridgeId);
	}

}
