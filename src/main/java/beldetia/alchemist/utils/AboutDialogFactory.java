package beldetia.alchemist.utils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Makes the About dialog of a program: its image, name and version, and a Close button.
 */
public final class AboutDialogFactory {

    private AboutDialogFactory() {
    }

    /**
     * @param name      the program's name, also the title ("About name")
     * @param imagePath the resource path of the image beside the name
     * @param version   the version shown under the name
     * @return the modal dialog, not yet shown
     */
    public static JDialog createAboutDialog(String name, String imagePath, String version) {
        final JDialog dialog = new JDialog((java.awt.Frame) null, "About " + name, true);
        JLabel text = new JLabel("<html><b>" + name + "</b><br>Version " + version + "</html>",
                AlchemistIconFactory.getIcon(imagePath), SwingConstants.LEFT);
        text.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
        text.setIconTextGap(16);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(close);
        dialog.getContentPane().add(text, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(close);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        return dialog;
    }
}
