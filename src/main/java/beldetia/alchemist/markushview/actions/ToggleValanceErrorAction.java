/*
 * A check-box action for valence error display: firing it calls toggleValanceErrorVisible on the
 * application stored in the "AlchemistApplication_AppInstance" value, and the check mark tracks
 * "valance_error_visible" events.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public final class ToggleValanceErrorAction extends AlchemistToggleAction {


	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		app.toggleValanceErrorVisible();
		
	}
	
	
	@Override
	protected String getPropertyName() {
	    return "valance_error_visible";
    }
	
	
	@Override
	public void initializeListener() {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		// Starting check state is read from isValanceErrorVisible; afterward only change events
		// keep it current.
		AbstractExtendedAction.setSelected(this, app.isValanceErrorVisible());
		app.addPropertyChangeListener(getPropertyName(), this);
	}

}
