/*
 * A check-box action for showing molecules in the tree view: firing it calls
 * toggleMoleculesInTreeVisible on the application held in the "AlchemistApplication_AppInstance"
 * value, and the check mark tracks "moleculeVisible" events.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * This class implements a "Toggles the visibility of molecules in the tree view"
 * action.
 * 
 */
public final class ToggleMoleculesInTreeAction extends AlchemistToggleAction {


	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		app.toggleMoleculesInTreeVisible();
	}

	@Override
	protected String getPropertyName() {
	    return "moleculeVisible";
    }
	
	@Override
	public void initializeListener() {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		// Seeds the check state from isMoleculesInTreeVisible before subscribing; the application
		// value must be set beforehand, or this throws.
		AbstractExtendedAction.setSelected(this, app.isMoleculesInTreeVisible());
		app.addPropertyChangeListener(getPropertyName(), this);
	}

}
