/*
 * Undoable record of a bridge being created: redo creates it again from its bridge id, and undo
 * removes the R-group the model currently maps that bridge to.
 */
package com.beldetia.markush.model.events;

import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.model.GuiFragmentModel;

import javax.swing.undo.AbstractUndoableEdit;

public class BridgeInsertedEvent extends AbstractUndoableEdit implements FragmentModelEvent {

	private final GuiFragmentModel model;
	
	private final RgroupBridgeId bridgeId;
	
	public BridgeInsertedEvent(final GuiFragmentModel model, final RgroupBridgeId bridgeId) {
		super();
		this.model = model;
		this.bridgeId = bridgeId;
	}

	@Override
	public void redo() {
		super.redo();
		this.model.createBridge(bridgeId);
	}

	@Override
	public void undo() {
		super.undo();
		// Looked up at undo time because the group id is the one createBridge assigned, not stored
		// in this edit.
		final int rGroupId = this.model.getRGroupId(this.bridgeId);
		this.model.removeRGroup(rGroupId);
	}

	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}

	public RgroupBridgeId getBridgeId() {
		return this.bridgeId;
	}

}
