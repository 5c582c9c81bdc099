package com.beldetia.markush.util;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helper class for handling message dialogs.
 * <p>
 * It shows dialogs in common mode. In console mode, or in a headless environment, messages are logged instead and
 * confirm dialogs are answered automatically.
 * <p>
 * Dialogs requested from a thread other than the EventDispatchThread are shown on the EventDispatchThread.
 */
public class DialogHandler {

    private static final Logger LOGGER = Logger.getLogger(DialogHandler.class.getName());
    /**
     * Both flags are volatile so a switch made on one thread is seen by dialogs requested from any
     * other thread.
     */
    private static volatile boolean consoleMode = false;
    private static volatile boolean forcedMode = false;
    /**
     * Static because invokeAndWait runs the dialog on the event dispatch thread, and this field
     * carries its answer back to the waiting caller.
     */
    private static volatile int confirmDialogResponse;

    protected DialogHandler() {
    }

    /**
     * Switch to use the console mode.
     *
     * @param value if you want to use in the console
     */
    public static void setConsoleMode(final boolean value) {
        consoleMode = value;
    }

    /**
     * Checks if it is set to use console mode.
     *
     * @return true if it is set to use console mode or the environment is headless
     */
    public static boolean isConsoleMode() {
        // A headless environment counts as console mode even when consoleMode is false, because
        // JOptionPane cannot show dialogs there.
        return GraphicsEnvironment.isHeadless() || consoleMode;
    }

    /**
     * Enables forced mode: in console mode confirm dialogs are answered with yes instead of no.
     *
     * @param value enable forced mode
     */
    public static void setForcedMode(final boolean value) {
        forcedMode = value;
    }

    public static boolean isForcedMode() {
        return forcedMode;
    }

    /**
     * Shows information message to the user.
     *
     * @param parentComponent the parent to the dialog
     * @param message         the information message object
     * @param title           the title
     * @see javax.swing.JOptionPane
     */
    public static void showInfoMessageDialog(final Component parentComponent, final Object message, final String title) {
        showMessageDialog(parentComponent, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows warning message to the user.
     *
     * @param parentComponent the parent to the dialog
     * @param message         the warning message object
     * @param title           the title
     * @see javax.swing.JOptionPane
     */
    public static void showWarningMessageDialog(final Component parentComponent, final Object message, final String title) {
        showMessageDialog(parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows error message to the user.
     *
     * @param parentComponent the parent to the dialog
     * @param message         the error message object
     * @param title           the title
     * @see javax.swing.JOptionPane
     */
    public static void showErrorMessageDialog(final Component parentComponent, final Object message, final String title) {
        showMessageDialog(parentComponent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Shows a message dialog to the user, or logs the message in console mode.
     */
    protected static void showMessageDialog(final Component parentComponent, final Object message, final String title, final int messageType) {
        // The console check comes first, so a headless run never reaches JOptionPane.
        if (isConsoleMode()) {
            logMessage(message, title, messageType);
        } else if (SwingUtilities.isEventDispatchThread()) {
            JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
        } else {
            // Off the event dispatch thread the dialog is queued with invokeLater. The caller
            // returns at once without waiting for the user to close it.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    JOptionPane.showMessageDialog(parentComponent, message, title, messageType);
                }
            });
        }
    }

    private static void logMessage(final Object message, final String title, final int messageType) {
        // For example, title "Save" and message "Done" give "[Save]\nDone". message must not be
        // null because its toString is called.
        String logMessage = String.format("[%s]\n%s", title, message.toString());
        // Error maps to SEVERE and warning to WARNING. Information, question and plain messages
        // all log at INFO.
        if (messageType == JOptionPane.ERROR_MESSAGE) {
            LOGGER.severe(logMessage);
        } else if (messageType == JOptionPane.WARNING_MESSAGE) {
            LOGGER.warning(logMessage);
        } else {
            LOGGER.info(logMessage);
        }
    }

    /**
     * Wrapper for {@link javax.swing.JOptionPane#showConfirmDialog(java.awt.Component, Object, String, int, int)}. For a
     * description of the reply go to the {@link javax.swing.JOptionPane#showConfirmDialog(java.awt.Component, Object, String,
     * int,
     * int)} method.
     *
     * @return yes, cancel, no option, or -1 if the dialog could not be shown
     */
    public static int showConfirmDialog(final Component parentComponent, final Object message, final String title, final int optionType, final int messageType) {
        // In console mode nothing is asked. The message is logged with the given messageType, and
        // the answer depends only on forced mode: YES_OPTION if forced, otherwise NO_OPTION.
        if (isConsoleMode()) {
            logMessage(message, title, messageType);
            if (isForcedMode()) {
                return JOptionPane.YES_OPTION;
            }
            return JOptionPane.NO_OPTION;
        } else if (SwingUtilities.isEventDispatchThread()) {
            return JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
        } else {
            try {
                // Unlike message dialogs, invokeAndWait blocks the calling thread until the user
                // answers.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        confirmDialogResponse = JOptionPane.showConfirmDialog(parentComponent, message, title, optionType, messageType);
                    }
                });
                return confirmDialogResponse;
            } catch (Exception e) {
                return JOptionPane.CLOSED_OPTION;
            }
        }
    }
}
