/*
 * A check-box action for path display: firing it calls toggleNestingView on the application held
 * in the "AlchemistApplication_AppInstance" value, while the check mark starts from isShowPath and
 * tracks "markush_viewer_pathsVisible" events.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;

/**
 * This class implements an "Always shows path" action.
 *
 */
public final class TogglePathAction extends AlchemistToggleAction {

	private static final long serialVersionUID = -3200824810790351535L;

	
	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
	    app.toggleNestingView();
    }

	
	@Override
	protected String getPropertyName() {
		return "markush_viewer_pathsVisible";
	}
	
	
	@Override
	public void initializeListener() {
		BaseApplication app = (BaseApplication) getValue("AlchemistApplication_AppInstance");
		// The check state comes from isShowPath rather than from anything named after the toggle
		// called when the action fires.
		AbstractExtendedAction.setSelected(this, app.isShowPath());
		app.addPropertyChangeListener(getPropertyName(), this);
	}

}
