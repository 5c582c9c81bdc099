/*
 * Plain notification that hit coloring changed; it is not undoable and carries only the source
 * model.
 */
package com.beldetia.markush.model.events;

import com.beldetia.markush.model.GuiFragmentModel;

public class HitColoringChangedEvent implements FragmentModelEvent {
	
	private final GuiFragmentModel model;

	public HitColoringChangedEvent(final GuiFragmentModel model) {
		this.model = model;
	}

	@Override
	public GuiFragmentModel getSource() {
		return this.model;
	}
}
