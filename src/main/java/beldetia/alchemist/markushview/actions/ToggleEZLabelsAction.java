/*
 * A check-box action for EZ label visibility: firing it calls toggleEZLabelsVisible on the
 * application held in the "AlchemistApplication_AppInstance" value, and the check mark tracks
 * "ez_labels_visible" events.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

public final class ToggleEZLabelsAction extends AlchemistToggleAction {


	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		app.toggleEZLabelsVisible();
	}

	@Override
	protected String getPropertyName() {
	    return "ez_labels_visible";
    }
	
	@Override
	public void initializeListener() {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		// Starting check state is read from isEZLabelsVisible; later changes arrive only as
		// events.
		AbstractExtendedAction.setSelected(this, app.isEZLabelsVisible());
		app.addPropertyChangeListener(getPropertyName(), this);
	}
	
}
