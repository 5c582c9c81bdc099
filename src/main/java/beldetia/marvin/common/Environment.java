package beldetia.marvin.common;

import java.io.InputStream;
import java.net.URL;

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
}
