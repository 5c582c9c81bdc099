/*
 * Lists checker results in one read-only, single-selection column. The renderer turns each row
 * value into text, the tooltip is built for the hovered row from the wrapper's fixability, and the
 * empty message is drawn over the normal table paint. Rows are added and removed through the
 * DefaultTableModel that getModel returns and clear empties.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A one-column list of checker results ({@link CheckerResultWrapper} rows, or results): a row shows
 * the problem, its tooltip the help text and whether it can be fixed; with no rows the table shows
 * its empty message.
 */
public class CheckerTable extends JTable {

    private final String emptyMessage;
    private String tooltipExtraForEditorSupport = "";
    private String tooltipExtraForNoEditorSupport = "";

    public CheckerTable(String title, String emptyMessage) {
        // One column titled by title, starting with zero rows; isCellEditable returning false
        // keeps every cell read-only.
        super(new DefaultTableModel(new Object[] {title}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        this.emptyMessage = emptyMessage;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                    boolean focus, int row, int column) {
                // A wrapper shows its toString (description plus R-groups, e.g. "desc: R1, R2"), a
                // bare result only its description, and any other value goes to the default
                // renderer unchanged.
                Object shown = value instanceof CheckerResultWrapper ? value.toString()
                    : value instanceof beldetia.checkers.result.StructureCheckerResult
                        ? ((beldetia.checkers.result.StructureCheckerResult) value).getDescription() : value;
                return super.getTableCellRendererComponent(table, shown, selected, focus, row, column);
            }
        });
    }

    @Override
    public DefaultTableModel getModel() {
        return (DefaultTableModel) super.getModel();
    }

    /** Removes every row. */
    public void clear() {
        getModel().setRowCount(0);
    }

    public void setTooltipExtraForEditorSupport(String text) {
        tooltipExtraForEditorSupport = text;
    }

    public void setTooltipExtraForNoEditorSupport(String text) {
        tooltipExtraForNoEditorSupport = text;
    }

    /** The emptyMessage when there are no rows. */
    public String getEmptyMessage() {
        return emptyMessage;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // A point outside every row (rowAtPoint gives -1) or a row not holding a wrapper gets no
        // tooltip.
        if (row < 0 || !(getModel().getValueAt(row, 0) instanceof CheckerResultWrapper)) {
            return null;
        }
        CheckerResultWrapper w = (CheckerResultWrapper) getModel().getValueAt(row, 0);
        // If the chosen setter was never called, the extra text is empty and the tooltip ends in a
        // bare line break.
        return "<html>" + w.getResult().getDescription() + "<br>"
            + (w.isFixable() ? tooltipExtraForEditorSupport : tooltipExtraForNoEditorSupport) + "</html>";
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getRowCount() == 0 && emptyMessage != null) {
            g.setColor(Color.GRAY);
            // Drawn after the table's own paint, six pixels in, with the baseline one ascent plus
            // four pixels down so the text's top sits four pixels below the edge.
            g.drawString(emptyMessage, 6, g.getFontMetrics().getAscent() + 4);
        }
    }
}
