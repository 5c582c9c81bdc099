/*
 * Standalone Markush Viewer window. On the event dispatch thread, init sets the frame title mode,
 * loads the menu from a resource, places the viewer in the content pane and gives the frame a 250
 * by 250 minimum size. The EditorComponent is created on first request and re-fires its property
 * changes through the inherited notifier. main shows the window and opens the file named by its
 * first argument, if there is one.
 */
package beldetia.alchemist.markushview;

import beldetia.alchemist.markushview.components.EditorComponent;
import beldetia.alchemist.utils.AlchemistIconFactory;
import beldetia.alchemist.utils.AlchemistLaunchable;
import beldetia.jchem.version.VersionInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public final class MarkushViewAlchemist extends BaseApplication implements AlchemistLaunchable,
		PropertyInterface {
	
    public MarkushViewAlchemist() {
        super("Markush Viewer - " + VersionInfo.JCHEM_VERSION, AlchemistIconFactory.getImage("/beldetia/alchemist/images/markushviewer48.png"));
        init();
    }

    @Override
    protected void init() {
        // Builds the frame content on the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setDocumentPathInFrameTitle(true);
                setMenuResources("beldetia/alchemist/markushview/resources/menu.xml");
                getContentPane().setLayout(new BorderLayout());
                getContentPane().add(getMarkushViewerComponent());
                getApplicationFrame().setMinimumSize(new Dimension(250, 250));
            }
        });
    }

    @Override
    protected EditorComponent getMarkushViewerComponent() {
        // Created on first request with one listener, which passes property name, old value and
        // new value on to notifier.
        if (markushViewerComponent == null) {
            markushViewerComponent = new EditorComponent();
            markushViewerComponent.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    notifier.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return markushViewerComponent;
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	MarkushViewAlchemist app = createAndShowGUI();
            	// Only the first argument is treated as a file path; any further ones are ignored.
            	if(args.length > 0){
            		app.openDocumentActionHandler(args[0]);	
            	}
            	
            }
        });
    }

    private static MarkushViewAlchemist createAndShowGUI() {
    	setLookAndFeel();
    	MarkushViewAlchemist app = new MarkushViewAlchemist();
    	app.show();
    	return app;
    }

    /**
     * Starts the application the same way as main, with no file to open.
     */
    public void launch() {
        main(new String[0]);
    }
    
}
