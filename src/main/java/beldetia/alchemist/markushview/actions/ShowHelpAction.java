/*
 * Opens the Markush viewer user guide in a browser from the first source that works: a file for
 * doc/user/markush_viewer.html, then one under a relative jchem site path, then the online help
 * page.
 */
package beldetia.alchemist.markushview.actions;

import beldetia.alchemist.utils.AlchemistBrowserLauncher;
import beldetia.marvin.util.ExternalFileLoader;

import java.io.File;

public class ShowHelpAction {

	public static void showHelp(){
		try {
			ExternalFileLoader loader = new ExternalFileLoader("doc/user/markush_viewer.html");
			// A null path from getFileOutJar moves the search on to the next location.
			if (loader.getFileOutJar() != null) {
				AlchemistBrowserLauncher.launchBrowser((new File(loader.getFileOutJar())).toURI().toURL().toString());
			} else {
				ExternalFileLoader loader2 = new ExternalFileLoader("../../jchem/jchemsite/doc/user/markush_viewer.html");
				if (loader2.getFileOutJar() != null){
					AlchemistBrowserLauncher.launchBrowser((new File(loader2.getFileOutJar())).toURI().toURL().toString());
				} else {
					AlchemistBrowserLauncher.launchBrowser("http://www.help-site.example/jchem/doc/user/markush_viewer.html");
				}
			}
		} catch (Exception ee) {
			// Any exception above, from the loaders, the URL conversion or the launch, ends here
			// and retries with the online page; a second failure is dropped.
			try {
				AlchemistBrowserLauncher.launchBrowser("http://www.help-site.example/jchem/doc/user/markush_viewer.html");
			} catch (Exception eee) {
				//please ignore
			}
		}	
	}
}
