/*
 * A check-box action for lone pair visibility: firing it calls toggleLonePairsVisible on the
 * application stored in the "AlchemistApplication_AppInstance" value, and the check mark tracks
 * "lone_pairs_visible" events.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public final class ToggleLonePairsAction extends AlchemistToggleAction {


	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		app.toggleLonePairsVisible();
		
	}
	
	
	@Override
	protected String getPropertyName() {
	    return "lone_pairs_visible";
    }
	
	
	@Override
	public void initializeListener() {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		// Starting check state is read from isLonePairsVisible, since subscribing alone sends no
		// event for it.
		AbstractExtendedAction.setSelected(this, app.isLonePairsVisible());
		app.addPropertyChangeListener(getPropertyName(), this);
	}

}
