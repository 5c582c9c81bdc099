package com.beldetia.markush.monitoring;

import java.util.logging.Logger;

/**
 * Base of a task that reports its progress to a settable {@link ProgressMonitor}; by default the
 * progress is logged. {@link #run()} starts the monitor, calls {@link #process()} and finishes it.
 */
public abstract class ProgressMonitorSupport implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(ProgressMonitorSupport.class.getName());

    /** The monitor the task reports to; logs unless another is set. */
    protected ProgressMonitor progressMonitor = new ProgressMonitor() {
        private String phase = "";
        private int steps;
        private int step;

        @Override
        public void start() {
            LOGGER.fine("Started.");
        }

        @Override
        public void startPhase(String message, int stepCount) {
            phase = message;
            steps = stepCount;
            step = 0;
            LOGGER.fine(message + " (" + stepCount + " steps)");
        }

        @Override
        public void nextStep() {
            LOGGER.finest(phase + ": step " + (++step) + " of " + steps);
        }

        @Override
        public void finish() {
            LOGGER.fine("Finished.");
        }
    };

    public void setProgressMonitor(ProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    public ProgressMonitor getProgressMonitor() {
        return progressMonitor;
    }

    /** The task's work, reporting its phases and steps to {@link #progressMonitor}. */
    public abstract void process();

    /** Starts the monitor, processes, and finishes the monitor even if the work fails. */
    @Override
    public void run() {
        progressMonitor.start();
        try {
            process();
        } finally {
            progressMonitor.finish();
        }
    }
}
