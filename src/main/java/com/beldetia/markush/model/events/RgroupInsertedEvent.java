/*
 * Non-undoable notification that an R-group with the given id was inserted into the model.
 */
package com.beldetia.markush.model.events;

import com.beldetia.markush.model.GuiFragmentModel;

public class RgroupInsertedEvent implements FragmentModelEvent {
	
	private final GuiFragmentModel model;
	private final int rGroupId;
	

	public RgroupInsertedEvent(final GuiFragmentModel model, final int rGroupId) {
		super();
		this.model = model;
		this.rGroupId = rGroupId;
	}
	

	public int getRGroupId() {
		return rGroupId;
	}
	
	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}

}
