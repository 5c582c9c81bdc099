/*
 * Common type for fragment model notifications, each giving back the GuiFragmentModel it concerns.
 */
package com.beldetia.markush.model.events;

import com.beldetia.markush.model.GuiFragmentModel;

public interface FragmentModelEvent {
	
	GuiFragmentModel getSource();

}
