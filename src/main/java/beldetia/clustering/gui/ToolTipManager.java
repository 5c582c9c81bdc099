package beldetia.clustering.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Shows a {@link MolToolTip} (a structure picture and text lines) beside the pointer over one
 * component; the component decides what it shows through {@link MolToolTip#update}.
 */
public class ToolTipManager {

    private JComponent component;
    private final MolToolTip tooltip = new MolToolTip();
    private Point pointer = new Point();

    private final MouseAdapter listener = new MouseAdapter() {
        @Override
        public void mouseMoved(MouseEvent e) {
            pointer = e.getPoint();
        }

        @Override
        public void mousePressed(MouseEvent e) {
            tooltip.update(null, null);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            tooltip.update(null, null);
        }
    };

    public ToolTipManager(JComponent c) {
        component = c;
        c.addMouseListener(listener);
        c.addMouseMotionListener(listener);
    }

    public MolToolTip getToolTip() {
        return tooltip;
    }

    public void unregisterComponent(JComponent c) {
        tooltip.update(null, null);
        c.removeMouseListener(listener);
        c.removeMouseMotionListener(listener);
        component = null;
    }

    /** The picture and the lines of a node, shown at the pointer. */
    public class MolToolTip extends JPanel {

        private static final long serialVersionUID = 1L;
        private final JLabel picture = new JLabel();
        private final JLabel text = new JLabel();
        private Popup popup;

        MolToolTip() {
            super(new BorderLayout(4, 0));
            setBackground(new Color(0xff, 0xff, 0xd7));
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                    BorderFactory.createEmptyBorder(2, 2, 2, 4)));
            add(picture, BorderLayout.WEST);
            add(text, BorderLayout.CENTER);
        }

        /** Shows the image and the lines (one a line) beside the pointer; (null, null) hides it. */
        public void update(Image image, String lines) {
            if (popup != null) {
                popup.hide();
                popup = null;
            }
            picture.setIcon(image == null ? null : new ImageIcon(image));
            text.setText(lines == null ? null : "<html>" + lines.replace("&", "&amp;").replace("<", "&lt;")
                    .replace("\n", "<br>") + "</html>");
            if ((image != null || lines != null) && component != null && component.isShowing()) {
                Point p = new Point(pointer.x + 16, pointer.y + 16);
                javax.swing.SwingUtilities.convertPointToScreen(p, component);
                // near the screen's right or lower edge it goes to the pointer's other side
                java.awt.Rectangle s = component.getGraphicsConfiguration().getBounds();
                java.awt.Dimension d = getPreferredSize();
                p.x = p.x + d.width > s.x + s.width ? Math.max(s.x, p.x - d.width - 32) : p.x;
                p.y = p.y + d.height > s.y + s.height ? Math.max(s.y, p.y - d.height - 32) : p.y;
                popup = PopupFactory.getSharedInstance().getPopup(component, this, p.x, p.y);
                popup.show();
            }
        }
    }
}
