/*
 * Resolves a named, versioned component to a local directory under the dotfile "lib" folder,
 * installing it the first time it is asked for. The static get builds the full component name, and
 * getInstalledDir lazily runs install and caches the resulting directory on the instance. install
 * reuses an existing directory of that name, or reserves a numbered temporary directory. It fills
 * that directory either by downloading the jar from a code base URL or by extracting a jar found
 * locally. It then renames the directory into place, and deletes the temporary copy if any step
 * fails.
 */
package beldetia.marvin.util;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.logger.MarvinLogger;
import beldetia.util.DotfileUtil;
import beldetia.util.FindCodeBase;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINER;

/**
 * <p>InstalledComponent is an extracted component installed locally.</p>
 * 
 */
public class InstalledComponent {
	
	private String name;
	
	public static InstalledComponent get(String name, String version, boolean archDependent) {

		String fullName;
		
		if(archDependent) {
			// Example: name "x", version "1.0" on 64-bit Linux gives "x-linux-x64-1.0"; without
			// the flag it is "x-1.0".
			fullName = name + "-" + getArchitectureID() + "-" + version;
		} else {
			fullName = name + "-" + version;
		}
		
		return new InstalledComponent(fullName);
	}
	
	private static String getArchitectureID() {
		
		// Only the Linux ID includes the bit width.
		String bits = System.getProperty("sun.arch.data.model");

		if (BasicEnvironment.LINUX) {
			return "linux-x" + bits;
		} else if (BasicEnvironment.MSWINDOWS) {
			return "windows";
		} else if (BasicEnvironment.MACOS) {
			return "macosx";
		} else {
			return "unknown";
		}
	}
	
	/**
	 * The lock is per instance, so two instances or processes with the same name can still install
	 * concurrently.
	 */
	public synchronized File getInstalledDir() throws IOException {
		
		if(installedDir == null) {
			install();
		}
		
        return installedDir;
    } 	
	
	private InstalledComponent(String name) {
		this.name = name;
	}	
	
	private String className = null;
	private File installedDir = null;


	private void install() throws IOException {

		// Refuses before touching the file system.
		if (BasicEnvironment.UNTRUSTED) {
			throw new SecurityException("Non secure context: " + name + " component cannot be installed locally");
		}


		File futureInstalledDir = DotfileUtil.getDotFile("lib/" + name);

		// maybe package directory already exists
		// this check does not eliminate multithread race condition
		if (futureInstalledDir.exists()) {
			if (logger.isLoggable(FINER))
				logger.log(FINER, name + " is already installed in " + futureInstalledDir);
			// The directory's contents are not checked; any existing directory counts as
			// installed.
			installedDir = futureInstalledDir;
			return;
		}

		if (logger.isLoggable(FINER))
			logger.log(FINER, "Starting installation of " + name + " into " + futureInstalledDir);
		
		File tmpDir;
		
		// Tries name.tmp0, name.tmp1, … and takes the first that does not exist, so leftovers from
		// an interrupted run are skipped. A failed mkdirs throws rather than moving on to the next
		// index.
		for (int i = 0;; i++) {
			// search for non-existing installation dir and lock it
			tmpDir = DotfileUtil.getDotFile("lib/" + name + ".tmp" + i);
			if (!tmpDir.exists()) {
				if (!tmpDir.mkdirs()) {
					throw new IOException("Cannot create " + tmpDir.getAbsolutePath());
				}
				break;
			}
		}

		try {
			if (logger.isLoggable(FINER))
				logger.log(FINER, "Installing " + name + " into " + tmpDir + " first");


			// A non-null code base means the jar is downloaded; otherwise the jar is looked up via
			// nonAppletInstall.
			URL codebase = BasicEnvironment.getCodeBase();
			if (codebase != null) {
				appletInstall(tmpDir, codebase);
			} else {
				nonAppletInstall(tmpDir);
			}

			// The final name only appears once extraction has finished; a failed rename throws,
			// and the finally block removes the temporary copy.
			if (!tmpDir.renameTo(futureInstalledDir)) {
				throw new IOException("Cannot rename " + tmpDir + " to " + futureInstalledDir);
			}

			installedDir = futureInstalledDir;
			tmpDir = null; // rename succeeded won't need to delete

		} finally {
			if (tmpDir != null) {
				FileUtils.deleteQuietly(tmpDir);
			}
		}
	}


	private String getCodeBaseDir() {
		// codeBaseDir is determined as follows:
		// 1. using className
		// 2. using the default code base dir
		String codeBaseDir = null;
		// Any Throwable from the class-based lookup, or a null result, falls back to the default
		// code base directory.
		try {
			codeBaseDir = FindCodeBase.getCodeBaseDir(className);
		} catch (Throwable thw) {
			MarvinLogger.getMarvinLogger().fine("exception was thrown");
		}
		if (codeBaseDir == null) {
			codeBaseDir = FindCodeBase.getCodeBaseDir();
		}
		return codeBaseDir;
	}


	private void nonAppletInstall(File tmpDir) throws IOException {
		String codeBaseDir = getCodeBaseDir();
		if (logger.isLoggable(FINER)) {
			logger.log(FINER, "Non-applet install of " + name + " from codeBaseDir=" + codeBaseDir);
		}
		// Under Web Start, a URL code base is handled like the download path.
		if (BasicEnvironment.JAVAWEBSTART && FindCodeBase.isURL(codeBaseDir)) { // download
			URL codebase = new URL(codeBaseDir);
			appletInstall(tmpDir, codebase);
			// extract along url
		} else {
			File localJar = findLocalJar(codeBaseDir);
			InstallFromJar.extractJar(localJar, tmpDir);
		}
	}


	public File findLocalJar(String codeBaseDir) throws IOException {

		// Under Web Start the jar name is prefixed, e.g. "RMx-1.0.jar" instead of "x-1.0.jar".
		String localJarName = getJarName(BasicEnvironment.JAVAWEBSTART ? "RM" : null);

		String[] relativePaths = {
				"",
				"lib",
				"../lib",
				"chemaxonlib",
				"../chemaxonlib",
		};
		for (String relativePath : relativePaths) {
			// Checked in array order; the first existing jar wins.
			File localJar = new File(codeBaseDir + "/" + relativePath, localJarName);
			if (exists(localJar)) {
				return localJar;
			}
		}

		// not in the above directories, search in all URLs of classloader
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		logger.log(FINE, "Classloader" + cl.getClass().toString());

		if (cl instanceof URLClassLoader) {
			URLClassLoader ureCl = (URLClassLoader) cl;
			for (URL url : ureCl.getURLs()) {
				if ("file".equals(url.getProtocol())) {
					// A substring match on the path, so any file URL containing the jar name is a
					// candidate.
					if (url.getFile().contains(localJarName)) {
						logger.log(FINE, "URL:" + url.getPath());

						File localJar = new File(url.getFile());
						if (exists(localJar)) {
							return localJar;
						}
					}
				}
			}
		} else {
			logger.log(FINE, "Classloader is not instance of URLClassLoader");
		}

		// Propagates out of getInstalledDir, and install's finally block then deletes the
		// temporary directory.
		throw new IOException("I'm sorry, I could not find " + localJarName);
	}


	private boolean exists(File file) {
		boolean res = file.exists();
		if (!res && logger.isLoggable(FINE)) {
			logger.log(FINE, file.getPath() + " does not exist");
		}
		return res;
	}


	private void appletInstall(File tmpDir, URL codebase) throws IOException {
		String jarName = getJarName(null);
		URL remotejar = new URL(codebase, jarName);
		// The downloaded jar is saved inside the temporary directory and extracted there, so it
		// ends up in the installed directory.
		File localjar = new File(tmpDir, jarName);
		BasicEnvironment.downloadURL(remotejar, localjar);
		InstallFromJar.extractJar(localjar, tmpDir);
	}


	private String getJarName(String prefix) {
		String jarName = name + ".jar";

		if (prefix != null) {
			jarName = prefix + jarName;
		}
		
		return jarName;
	}

	
	private static final Logger logger = Logger.getLogger(InstalledComponent.class.getName());
}
