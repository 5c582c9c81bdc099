package com.beldetia.markush.monitoring;

/**
 * Receives the progress of a long task: start, then phases of a number of steps, then finish.
 */
public interface ProgressMonitor {

    void start();

    void startPhase(String message, int stepCount);

    void nextStep();

    void finish();
}
