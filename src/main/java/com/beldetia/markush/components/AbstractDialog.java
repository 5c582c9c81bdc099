/*
 * Builds modal, fixed-size dialogs with an approve button and a cancel button centred under a
 * bordered content panel. Subclasses add their own widgets to contentPane and implement onOK and
 * onCancel. The constructor sends the OK button and the Enter key (through the default button) to
 * onOK. It sends the Cancel button, the window close box and the Escape key to onCancel. The
 * static helpers supply the shared border and gap components, so other panels, such as
 * ProgressBarDialog, use the same spacing.
 */
package com.beldetia.markush.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public abstract class AbstractDialog extends JDialog {

    public static final int GAP = 10;
    public static final int BUTTON_GAP = 5;
    /**
     * Both buttons get this preferred size, so they show the same size whatever their labels.
     */
    public static final Dimension BUTTON_SIZE = new Dimension(85, 25);
    public static final Color errorColor = new Color(255, 204, 204);
    
    protected final JPanel contentPane;
    protected final JPanel buttonPane;
    protected final JButton buttonOK;
    protected final JButton buttonCancel;

    public AbstractDialog(String title, String approveText, String cancelText) {
        setTitle(title);
        setResizable(false);
        setModal(true);

        // create content panel:
        contentPane = new JPanel();
        contentPane.setBorder(AbstractDialog.createPanelBorder());
        contentPane.setLayout(new BorderLayout());
        setContentPane(contentPane);
        // create buttons:
        buttonOK = new JButton(approveText);
        buttonOK.setPreferredSize(BUTTON_SIZE);

        buttonCancel = new JButton(cancelText);
        buttonCancel.setPreferredSize(BUTTON_SIZE);
        // create button pane:
        buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
        // Glue on both sides keeps the two buttons centred, with a BUTTON_GAP-wide rigid area
        // between them.
        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(buttonOK);
        buttonPane.add(AbstractDialog.createButtonGap());
        buttonPane.add(buttonCancel);
        buttonPane.add(Box.createHorizontalGlue());
        contentPane.add(buttonPane, BorderLayout.SOUTH);

        // add action listeners:
        buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOK();
            }
        });

        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        // Making OK the root pane's default button lets Enter reach onOK while focus is inside the
        // dialog.
        getRootPane().setDefaultButton(buttonOK);

        // call onCancel() when cross is clicked
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, Swing does not hide the dialog by itself, so closing it is
        // left to onCancel; a subclass that neither hides nor disposes there keeps the dialog
        // open.
        addWindowListener(new WindowAdapter() {
            
            @Override
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        // call onCancel() on ESCAPE:
        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }

    public static Border createPanelBorder() {
        return BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP);
    }

    public static Component createHorizontalGap() {
        return Box.createRigidArea(new Dimension(GAP, 0));
    }

    public static Component createButtonGap() {
        return Box.createRigidArea(new Dimension(BUTTON_GAP, 0));
    }

    /**
     * Reached from the OK button and from Enter through the default button; the base class does
     * not close or dispose the dialog on this path.
     */
    protected abstract void onOK();

    /**
     * Reached from the Cancel button, the window close box and Escape, so one implementation must
     * handle all three exits.
     */
    protected abstract void onCancel();
}
