/*
 * A progress window that cannot be closed by the user and implements ProgressMonitor. start shows
 * it modally; startPhase sets a message and the step count of a new phase; nextStep moves the bar
 * and its percentage; finish disposes the window. Each call only queues its work with invokeLater,
 * so it returns at once. Calls made from one thread run on the event thread in the order they were
 * made. The counters are read and written only inside those queued runnables.
 */
package com.beldetia.markush.components;

import com.beldetia.markush.monitoring.ProgressMonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarDialog extends JDialog implements ProgressMonitor {

    private final JLabel label;
    private final JProgressBar progressBar;
    private int totalCount;
    
    private int currentCount = 0;

    public ProgressBarDialog(Component parent, String title) {
        setTitle(title);
        setResizable(false);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // create content panel:
        JPanel contentPane = new JPanel();
        contentPane.setBorder(AbstractDialog.createPanelBorder());
        contentPane.setLayout(new BorderLayout(0, 5));
        setContentPane(contentPane);

        label = new JLabel("Initializing...");
        contentPane.add(label, BorderLayout.PAGE_START);

        // totalCount is still 0 here, so the bar has the range 0 to 0 until a phase sets its
        // maximum.
        progressBar = new JProgressBar(0, totalCount);
        progressBar.setStringPainted(true);
        progressBar.setPreferredSize(new Dimension(320, 20));
        contentPane.add(progressBar, BorderLayout.PAGE_END);

        this.pack();
        
        setLocationRelativeTo(parent);
    }

    @Override
    public void start() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Because this is queued, start returns before the modal dialog opens, so the
                // calling thread is not blocked.
                setModal(true);
                setVisible(true);
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void startPhase(final String msg, final int stepCount) {
        Runnable runnable = new Runnable() {
            public void run() {
                totalCount = stepCount;
                label.setText(msg.endsWith("...") ? msg : msg + "...");
                currentCount = 0;
                progressBar.setMaximum(stepCount);
                // This queues another runnable, which runs after this one, shows 0 % and moves
                // currentCount to 1.
                nextStep();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void nextStep() {
        Runnable runnable = new Runnable() {
            public void run() {
                progressBar.setValue(currentCount);
                if (totalCount > 0) {
                    // Integer percentage of the phase: with 4 steps and currentCount 1 it shows 25
                    // %. The check avoids dividing by zero when a phase has no steps.
                    progressBar.setString(currentCount * 100 / totalCount + " %");
                }
                // The count goes up after it is shown, so the bar lags the number of nextStep
                // calls by one.
                currentCount++;
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    @Override
    public void finish() {
        Runnable runnable = new Runnable() {
            public void run() {
                dispose();
            }
        };
        SwingUtilities.invokeLater(runnable);
    }
}
