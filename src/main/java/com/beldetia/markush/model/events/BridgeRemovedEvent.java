/*
 * Undoable record of a bridge R-group being removed, holding the molecule it had so undo can
 * rebuild it.
 */
package com.beldetia.markush.model.events;

import beldetia.struc.Molecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.model.GuiFragmentModel;

import javax.swing.undo.AbstractUndoableEdit;

public class BridgeRemovedEvent extends AbstractUndoableEdit implements FragmentModelEvent {
	
	private final GuiFragmentModel model;
	private final RgroupBridgeId bridgeId;
	
	private final Molecule oldMol;
	/**
	 * Not final because undo stores the id that createBridge returns, so a later redo removes the
	 * group that now exists.
	 */
	private int rGroupId;

	public BridgeRemovedEvent(final GuiFragmentModel model,final int rGroupId, final RgroupBridgeId bridgeId, final Molecule oldMol) {
		super();
		this.model = model;
		this.bridgeId = bridgeId;
		this.oldMol = oldMol;
		this.rGroupId = rGroupId;
	}

	@Override
	public void redo() {
		super.redo();
		this.model.removeRGroup(this.rGroupId);
	}

	@Override
	public void undo() {
		super.undo();
		// The bridge must exist before setRGroup can restore its molecule under the returned id.
		this.rGroupId = this.model.createBridge(bridgeId);
		this.model.setRGroup(this.rGroupId, this.oldMol);
	}

	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}

	public int getRGroupId() {
		return rGroupId;
	}
}
