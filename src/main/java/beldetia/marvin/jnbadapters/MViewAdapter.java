/*
 * Hosts a molecule view pane in an undecorated frame that ignores the close button, exposing the
 * native window handle through JNBTools. The constructor configures the pane, then prepareMenus
 * removes menu items whose action commands are listed and moves the bar onto the frame, setting an
 * icon on the way. Listeners are forwarded to the pane, and the pane itself is available through a
 * getter.
 */
package beldetia.marvin.jnbadapters;

import beldetia.marvin.beans.MViewPane;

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

public class MViewAdapter extends JFrame {

	static {
		// Executes once when the class loads; Java versions starting with "1.3" get the older
		// property key and later versions the newer one.
		final String jver = System.getProperty("java.version");
		System.setProperty((jver.startsWith("1.3")) ? "com.apple.macos.useScreenMenuBar" : "apple.laf.useScreenMenuBar", "true");
	}

	private MViewPane mviewPane = null;

	public MViewAdapter() {
		// With an empty drop list every item is kept, but the menu bar still ends up on the frame
		// rather than the pane.
		this(new String[] {});
	}
	
	public MViewAdapter(final String[] menusToDrop) {
		super();
		setUndecorated(true);
		setTitle("MarvinView");
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		mviewPane = new MViewPane(null);
		mviewPane.setParams("skin=..");
		mviewPane.setSaveIniEnabled(true);
		addKeyListener(mviewPane);
		setContentPane(mviewPane);
		prepareMenus(menusToDrop);
		pack();
	}
	
	protected void prepareMenus(final String[] menusToDrop) {
		// A null list strips the menu bar and skips the icon.
		if (menusToDrop == null) {
			mviewPane.setJMenuBar(null);
			return;
		}
		
		// These checks fail with a named message before the loop rather than with a bare exception
		// inside it.
		if (mviewPane == null)
		    throw new NullPointerException("mviewPane is null");
		
		final JMenuBar menubar = mviewPane.getJMenuBar();

		if (menubar == null)
		    throw new NullPointerException("menubar is null");
		
		JMenu ddMenu = null;
		JMenuItem mi = null;
		final List<String> dropList = Arrays.asList(menusToDrop);

		for (int ix = 0; ix < menubar.getMenuCount(); ++ix) {
			ddMenu = menubar.getMenu(ix);
			for (int i = 0; i < ddMenu.getItemCount(); ++i) {
				mi = ddMenu.getItem(i);
				if (mi != null) {
					final String cmd = mi.getActionCommand();
					// After ddMenu.remove(i) the next item occupies slot i, so i is decremented to
					// re-examine that slot on the next pass.
					if (dropList.contains(cmd))
						ddMenu.remove(i--);
				}
			}
		}
		mviewPane.setJMenuBar(null);
		setJMenuBar(menubar);
		// Icon loading failures are only printed; construction continues without a custom icon.
		final URL u = getClass().getResource("/beldetia/marvin/beans/mview16.gif");
		final Toolkit tk = Toolkit.getDefaultToolkit();
		try {
			final Image img = tk.createImage((ImageProducer)u.getContent());
			setIconImage(img);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public long fetchHwnd() {
        return JNBTools.fetchHwnd(this);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		mviewPane.addPropertyChangeListener(listener);
	}

	public void addActionListener(final ActionListener listener) {
		mviewPane.addActionListener(listener);
	}

	/**
	 * Returns the live pane, not a copy, so callers can configure it directly.
	 */
	public MViewPane getMViewPane() {
		return mviewPane;
	}
}
