package beldetia.alchemist.utils.menu;

import beldetia.marvin.uif.action.support.AbstractExtendedAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A menu action with an on/off state (a check box item, or a radio button item when
 * {@link #isRadio()}). The application frame stores itself under "AlchemistApplication_AppInstance"
 * and then calls {@link #initializeListener()}, where the action reads the state and listens to
 * the application's property of {@link #getPropertyName()}; each change of it sets the state.
 */
public abstract class AlchemistToggleAction extends AbstractExtendedAction implements PropertyChangeListener {

    private static final long serialVersionUID = 1L;

    /** The name of the application property that the state follows. */
    protected abstract String getPropertyName();

    /** Reads the state from the application and starts listening to its property. */
    public abstract void initializeListener();

    /** Whether the item is a radio button of a group; a check box by default. */
    public boolean isRadio() {
        return false;
    }

    /** The state follows the new (Boolean) value of the property. */
    public void propertyChange(PropertyChangeEvent evt) {
        setSelected(this, Boolean.TRUE.equals(evt.getNewValue()));
    }
}
