package beldetia.marvin;

import java.beans.PropertyChangeListener;

/**
 * Stand-in for the Mac OS application-event bridge (OpenFile and Quit events of the Mac OS
 * application menu). That host is not available here: the stand-in can be created and takes
 * listeners, but no event ever arrives. The program only creates it on Mac OS.
 */
public class OSXHelper {

    private OSXHelper() {
    }

    public static OSXHelper getNewInstance() {
        return new OSXHelper();
    }

    public void addListener(PropertyChangeListener l) {
    }

    public void removeListener(PropertyChangeListener l) {
    }
}
