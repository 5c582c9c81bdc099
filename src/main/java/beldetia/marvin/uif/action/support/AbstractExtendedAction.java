package beldetia.marvin.uif.action.support;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action with a selected state, which the check box and radio button items made from it
 * follow ({@link Action#SELECTED_KEY}).
 */
public abstract class AbstractExtendedAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /** Sets the selected state of the action; the items made from it follow. */
    public static void setSelected(Action action, boolean selected) {
        action.putValue(Action.SELECTED_KEY, Boolean.valueOf(selected));
    }
}
