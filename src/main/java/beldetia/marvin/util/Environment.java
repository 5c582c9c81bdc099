package beldetia.marvin.util;

import java.io.InputStream;
import java.net.URL;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import com.jgoodies.looks.plastic.PlasticXPLookAndFeel;

/**
 * Provides utilities for finding resources.
 */
public class Environment {

	private static URL codebase = null;


	/**
   * Finds the <code>URL</code> of applet codebase.
	 *
	 * @return the <code>URL</code> of applet codebase or <code>null</code>.
   */
	public static URL getCodebase() {
		return codebase;
	}


	/**
   * Sets the applet codebase <code>URL</code>.
	 *
	 * @param url the <code>URL</code> of applet codebase.
   */
	public static void setCodebase(URL url) {
		codebase = url;
	}


	/**
   * Provides the InputStream on the <code>filename</code>.
	 * The resource is looked up via the given class first.
	 * If that fails and a codebase is set, the file is opened
	 * relative to the codebase.
   *
	 * @param cl call this method within classloader
	 * @param filename the name of the file to be loaded
	 * @return an <code>InputStream</code> or <code>null</code> if the 
	 * file is not found.
	 */
	public static InputStream getResourceAsStream(Class cl, String filename) {
		// Any exception from the class-based lookup is treated as "not found", so the codebase
		// fallback is still tried.
		InputStream is;
		try {
			is = cl.getResourceAsStream(filename);
		} catch (Exception ex) {
		  is = null;
		}
	  if (is == null && Environment.codebase != null) {
			try {
				is = new URL(codebase, (filename.charAt(0) != '/' ? filename : filename.substring(1) )).openStream();
			} catch (Exception e) {
				is = null;
			}
		}
		return is;
	}

	private static boolean skinEnabled = false;

	/**
	 * Installs the Plastic look and feel (JGoodies Looks). Unless forced, a look and feel other
	 * than the default Metal one, set before, is kept.
	 */
	public static void installPlasticLookAndFeel(boolean force) {
		LookAndFeel laf = UIManager.getLookAndFeel();
		if (!force && laf != null && !(laf instanceof MetalLookAndFeel)) {
			return;
		}
		try {
			UIManager.setLookAndFeel(new PlasticXPLookAndFeel());
		} catch (Exception ex) {
			System.err.println("Cannot install the Plastic look and feel: " + ex);
		}
	}

	/** Switches the skin (flat rollover tool buttons) of the panes created afterwards. */
	public static void setSkinEnabled(boolean b) {
		skinEnabled = b;
	}

	public static boolean isSkinEnabled() {
		return skinEnabled;
	}
}
