package beldetia.marvin.beans;

import beldetia.marvin.MolPrinter;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that shows a structure cell value in a one-cell viewer pane; a selected
 * cell is framed in the table's selection colour.
 */
public class MViewRenderer extends MViewPane implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private int editable = 0;
    private boolean popupMenusEnabled = true;
    private int dispopts = new MolPrinter().getDispopts();

    /** 0: view only; otherwise the cell may be edited (by the table's editor). */
    public void setEditable(int editable) {
        this.editable = editable;
    }

    public int getEditable() {
        return editable;
    }

    public void setPopupMenusEnabled(boolean enabled) {
        popupMenusEnabled = enabled;
    }

    public boolean isPopupMenusEnabled() {
        return popupMenusEnabled;
    }

    /** The display options the structures are painted with. */
    public void setDispopts(int dispopts) {
        this.dispopts = dispopts;
    }

    public int getDispopts() {
        return dispopts;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setM(0, value instanceof Molecule ? (Molecule) value : null);
        setEnabled(table.isEnabled());
        Color frame = isSelected ? table.getSelectionBackground() : table.getBackground();
        setBorder(BorderFactory.createLineBorder(frame, 2));
        return this;
    }
}
