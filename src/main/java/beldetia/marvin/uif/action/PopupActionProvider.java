package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * An action that offers itself in a popup menu when the context holds what it works on.
 */
public interface PopupActionProvider {

    /** The action for the context, or null if it has nothing to do there. */
    Action createLocalInstance(Context context);
}
