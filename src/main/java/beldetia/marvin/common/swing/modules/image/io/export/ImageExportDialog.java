/*
 * Subclasses build their content from createSizePanel and createSaveOptionPanel, then call
 * positionDialog before showing the dialog. The two spinner models hold the chosen size, and the
 * approved flag, set by the buttons, is read by the caller once the modal dialog has returned.
 */
package beldetia.marvin.common.swing.modules.image.io.export;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the image export option dialogs: the picture size and Save/Cancel. The dialog is
 * modal; after it closes, {@link #isApproved()} tells whether to save.
 */
public class ImageExportDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Both sizes start at 300 pixels and their spinners step by 10 between 10 and 10000.
     */
    private final SpinnerNumberModel width = new SpinnerNumberModel(300, 10, 10000, 10);
    private final SpinnerNumberModel height = new SpinnerNumberModel(300, 10, 10000, 10);
    private boolean approved;

    protected ImageExportDialog(Window parent) {
        // Application modality blocks the other windows, so setVisible(true) returns only after
        // the dialog is disposed; isApproved and the size getters are meant to be read after that.
        super(parent, ModalityType.APPLICATION_MODAL);
    }

    /** Width and height of the picture in pixels. */
    protected JPanel createSizePanel() {
        JPanel p = new JPanel(new GridLayout(2, 2, 8, 8));
        p.setBorder(BorderFactory.createTitledBorder("Size"));
        p.add(new JLabel("Width (pixels):"));
        p.add(new JSpinner(width));
        p.add(new JLabel("Height (pixels):"));
        p.add(new JSpinner(height));
        return p;
    }

    /** Save and Cancel. */
    protected JPanel createSaveOptionPanel() {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton save = new JButton("Save");
        JButton cancel = new JButton("Cancel");
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Setting the flag before dispose matters, because dispose ends the modal wait and
                // the caller reads the flag right after.
                approved = true;
                dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                approved = false;
                dispose();
            }
        });
        p.add(save);
        p.add(cancel);
        // The root pane's default button makes Enter act as Save while this dialog has focus.
        getRootPane().setDefaultButton(save);
        return p;
    }

    /** Sizes the dialog to its content and centres it on its parent. */
    protected void positionDialog() {
        // pack comes first because centring uses the packed size; called before the content is
        // added, the dialog would be sized too small.
        pack();
        setLocationRelativeTo(getParent());
    }

    public boolean isApproved() {
        return approved;
    }

    public int getImageWidth() {
        return width.getNumber().intValue();
    }

    public int getImageHeight() {
        return height.getNumber().intValue();
    }

    public void setImageSize(int w, int h) {
        width.setValue(w);
        height.setValue(h);
    }
}
