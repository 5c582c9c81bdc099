package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.command.CleanCommand;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.common.swing.MProgressMonitor;

import java.awt.event.ActionEvent;

/**
 * Base of the clean actions; each subclass fixes the clean dimension and the canFix flag in
 * init().
 */
public abstract class AbstractCleanAction extends AbstractSketchAction {
    protected CleanCommandParameters cleanParameters;

    /**
	 * Constructs an empty <tt>AbstractCleanAction</tt>.
	 */
	public AbstractCleanAction() {
	}

	/**
	 * Creates a <tt>AbstractCleanAction</tt> for a <tt>SketchPanel</tt>.
	 * 
	 * @param panel
	 *            the <tt>SketchPanel</tt> to act on
	 */
	public AbstractCleanAction(SketchPanel panel) {
		super(panel);
	}
	
    /** {@inheritDoc}
     */
    public void setSketchPanel(SketchPanel panel) {
        super.setSketchPanel(panel);
        // Parameters are built as soon as a panel is attached, because createCleanParameters reads
        // options and settings from that panel.
        init();
    }

    /**
     * Cleans structure. Rebuilds the clean parameters and executes a
     * <tt>CleanCommand</tt> on the sketching panel.
     * 
     * @param e
     *            the event to handle
     * @see #setSketchPanel(SketchPanel)
     */
    public void actionPerformed(ActionEvent e) {
        // Rebuilt on every run so the current clean options and settings and a new progress
        // monitor are used each time.
        init();
        CleanCommand cmd = new CleanCommand(cleanParameters);
        getPanel().execute(cmd);
    }
	
    /**
     * Implementations must call createCleanParameters; otherwise cleanParameters stays null or
     * stale.
     */
    abstract void init();
    
    //cleanDim: 2 or 3
    //canFix: true or false
    protected void createCleanParameters(int cleanDim, boolean canFix) {
        SketchPanel panel = getPanel();
        String cleanOpts = panel.getCleanOpts(cleanDim);
        UserSettings userSettings = panel.getUserSettings();
        TemplateHandler templateHandler = panel.getTemplateHandler();
        MProgressMonitor pm = new MProgressMonitor(panel, "Cleaning...");
        cleanParameters = new CleanCommandParameters(cleanDim, canFix, cleanOpts, userSettings, templateHandler, pm);
    }
}
