package beldetia.marvin.sketch.swing.actions.structure.parameters;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.templates.TemplateHandler;
import beldetia.marvin.util.ProgressObserver;

import java.io.Serializable;

/**
 * The parameters of a clean command: dimension, whether a 2D structure may be fixed instead of
 * cleaned, the clean options, the settings, the templates and the progress monitor.
 */
public class CleanCommandParameters implements Serializable {

    private static final long serialVersionUID = 1L;


    private final int cleanDim;
    private final boolean fixable;
    private final String cleanOpts;
    private final UserSettings settings;
    private final TemplateHandler templateHandler;
    /** A dialog of the running clean; not kept when the pane is serialized. */
    private final transient ProgressObserver progressMonitor;

    public CleanCommandParameters(int cleanDim, boolean fixable, String cleanOpts, UserSettings settings,
                                  TemplateHandler templateHandler, ProgressObserver progressMonitor) {
        this.cleanDim = cleanDim;
        this.fixable = fixable;
        this.cleanOpts = cleanOpts;
        this.settings = settings;
        this.templateHandler = templateHandler;
        this.progressMonitor = progressMonitor;
    }

    public int getCleanDim() {
        return cleanDim;
    }

    public boolean isFixable() {
        return fixable;
    }

    public String getCleanOpts() {
        return cleanOpts;
    }

    public UserSettings getSettings() {
        return settings;
    }

    public TemplateHandler getTemplateHandler() {
        return templateHandler;
    }

    public ProgressObserver getProgressMonitor() {
        return progressMonitor;
    }
}
