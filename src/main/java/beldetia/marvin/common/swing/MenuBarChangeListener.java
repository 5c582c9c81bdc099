package beldetia.marvin.common.swing;

import java.util.EventListener;

import javax.swing.JMenuBar;

/**
 * Told when a pane builds a new menu bar.
 */
public interface MenuBarChangeListener extends EventListener {

    void menuBarChanged(JMenuBar menubar);
}
