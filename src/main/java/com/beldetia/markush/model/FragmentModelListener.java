package com.beldetia.markush.model;

import com.beldetia.markush.model.events.FragmentModelEvent;

import java.util.EventListener;

/**
 * Hears the changes of a {@link GuiFragmentModel}.
 */
public interface FragmentModelListener extends EventListener {

    void modelChanged(FragmentModelEvent event);
}
