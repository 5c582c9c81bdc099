/*
 * A radio-style toggle that picks one implicit-hydrogen visibility mode on the application read
 * from the action value "AlchemistApplication_AppInstance". Firing it sets the application to this
 * action's mode. Whenever the application reports a change to "implicit_H_visibility",
 * propertyChange re-runs update, which checks this action only when the application's mode equals
 * its own.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.markushview.BaseApplication;
import beldetia.alchemist.markushview.PropertyInterface;
import beldetia.alchemist.utils.menu.AlchemistToggleAction;
import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

public abstract class AbstractImplicitHAction extends AlchemistToggleAction {

	/**
	 * The mode this action selects, fixed once by the subclass constructor.
	 */
	private final PropertyInterface.ImplicitHVisibilityType type;

	protected AbstractImplicitHAction(PropertyInterface.ImplicitHVisibilityType visibility) {
		this.type = visibility;
	}

	@Override
    public void initializeListener() {
		// The application value must be stored on the action before this runs; otherwise the cast
		// yields null and the next call throws.
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		app.addPropertyChangeListener(getPropertyName(), this);
		// Sets the starting check state, since the listener only hears later changes.
		update();
    }

	@Override
	public void actionPerformed(ActionEvent e) {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		app.setImpliciHVisible(type);
	}

	private boolean isSelected() {
		BaseApplication app = (BaseApplication)getValue("AlchemistApplication_AppInstance");
		return app.isImplicitHVisibilityEquals(type);
	}

	@Override
	public boolean isRadio() {
		return true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		update();
	}

	protected void update() {
		AbstractExtendedAction.setSelected(this, isSelected());
	}

	/* (non-Javadoc)
     * @see beldetia.alchemist.utils.menu.AlchemistToggleAction#getPropertyName()
     */
    @Override
    protected String getPropertyName() {
	    return "implicit_H_visibility";
    }
}
