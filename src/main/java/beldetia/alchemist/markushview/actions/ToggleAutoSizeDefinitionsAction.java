/*
 * A check-box action for automatic fragment sizing: firing it calls toggleAutoSizeFragments on the
 * application held in the "AlchemistApplication_AppInstance" value, and the check mark tracks
 * "auto_size_fragments" events.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * This class implements the toggle autosize fragments action.
 *
 */
public final class ToggleAutoSizeDefinitionsAction extends AlchemistToggleAction {


	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		app.toggleAutoSizeFragments();
	}

	@Override
	protected String getPropertyName() {
	    return "auto_size_fragments";
    }
	
	@Override
	public void initializeListener() {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		// Seeds the check state from isAutosizeFragments before subscribing, since the value
		// already in place produces no event.
		AbstractExtendedAction.setSelected(this, app.isAutosizeFragments());
		app.addPropertyChangeListener(getPropertyName(), this);
	}

}
