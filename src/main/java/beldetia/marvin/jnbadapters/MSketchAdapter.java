/*
 * Wraps a sketch pane in an undecorated frame that ignores the close button, for a host that
 * reaches the window through its native handle from JNBTools. Construction builds the pane and
 * moves its menu bar onto the frame, minus the items whose action commands are in the drop list.
 * It then sets the frame icon and packs. Listener registration is forwarded to the pane.
 */
package beldetia.marvin.jnbadapters;

import beldetia.marvin.beans.MSketchPane;

import com.jnbridge.jnbtools.JNBTools;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class MSketchAdapter extends JFrame {

	static {
		// Runs once at class load, before any frame exists. Java versions starting with "1.3" get
		// the older screen-menu-bar property name and all others get the newer one.
		final String jver = System.getProperty("java.version");
		System.setProperty((jver.startsWith("1.3")) ? "com.apple.macos.useScreenMenuBar" : "apple.laf.useScreenMenuBar", "true");
	}

	private MSketchPane sketchPane = null;

	public MSketchAdapter() {
		// An empty array keeps every menu item but still moves the bar to the frame; passing null
		// instead removes the bar entirely.
		this(new String[] {});
	}
	
	public MSketchAdapter(final String[] menusToDrop) {
		super();
		this.setUndecorated(true);
		this.setTitle("MarvinSketch");
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.sketchPane = new MSketchPane(null);
		this.sketchPane.setParams("skin=..");
		this.sketchPane.setSaveIniEnabled(true);
		this.addKeyListener(this.sketchPane);
		this.setContentPane(this.sketchPane);
		prepareMenus(menusToDrop);
		this.pack();
	}
	
	protected void prepareMenus(final String[] menusToDrop) {
		// Null means no menu bar at all: the pane's bar is cleared, the frame gets none, and the
		// icon is not set.
		if (menusToDrop == null) {
			sketchPane.setJMenuBar(null);
			return;
		}
		
		final JMenuBar menubar = sketchPane.getJMenuBar();
		JMenu ddMenu = null;
		JMenuItem mi = null;
		final List<String> dropList = Arrays.asList(menusToDrop);

		for (int ix = 0; ix < menubar.getMenuCount(); ++ix) {
			ddMenu = menubar.getMenu(ix);
			for (int i = 0; i < ddMenu.getItemCount(); ++i) {
				mi = ddMenu.getItem(i);

				if (mi != null) {
					final String cmd = mi.getActionCommand();

					// Stepping i back after a removal is needed because later items shift down one
					// place; for items A, B, C with A dropped, i goes to -1, then 0, which now
					// holds B.
					if (dropList.contains(cmd))
						ddMenu.remove(i--);
				}
			}
		}
		// The bar is taken off the pane and installed on the frame, so it appears on the frame.
		sketchPane.setJMenuBar(null);
		this.setJMenuBar(menubar);
		final URL u = getClass().getResource("/beldetia/icons/marvin/msketch16.png");
		final Toolkit tk = Toolkit.getDefaultToolkit();
		try {
			// The resource URL's content is cast to an ImageProducer; on IOException the trace is
			// printed and the frame keeps its default icon.
			final Image img = tk.createImage((ImageProducer)u.getContent());
			this.setIconImage(img);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public long fetchHwnd() {
		return JNBTools.fetchHwnd(this);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		this.sketchPane.addPropertyChangeListener(listener);
	}

	public void addActionListener(final ActionListener listener) {
		this.sketchPane.addActionListener(listener);
	}
}
