package beldetia.marvin.uif.action;

import javax.swing.JComponent;

/**
 * Actions that give their own components to the user interface they are placed in.
 */
public interface ComponentProvider {

    /** An action that gives the component shown for it in a tool bar. */
    public interface ToolBarItemProvider {

        /** A new component for a tool bar. */
        JComponent getToolBarItem();
    }
}
