package beldetia.marvin.view.swing;

import beldetia.marvin.util.CallbackIface;

import java.util.Properties;

/**
 * The viewer module that makes the panel of a molecule window (loaded by name as
 * "view.swing.MolsView"): "setDim" (2 or 3) and "setCells" (the molecule count) set it up,
 * "createViewPanel" gives a view-only ViewPanel of up to three columns with a label under each
 * cell.
 */
public class MolsView implements CallbackIface {

    private int dim = 2;
    private int cells = 1;

    public Object callback(String method, Object arg) {
        if (method.equals("setDim")) {
            dim = ((Integer) arg).intValue();
        } else if (method.equals("setCells")) {
            cells = Math.max(((Integer) arg).intValue(), 1);
        } else if (method.equals("createViewPanel")) {
            int cols = Math.min(cells, 3);
            Properties p = new Properties();
            p.put("rows", String.valueOf((cells + cols - 1) / cols));
            p.put("cols", String.valueOf(cols));
            p.put("param", ":M:250:200:L:12");
            ViewPanel vpan = new ViewPanel(null, dim, p);
            vpan.setEditable(0);
            vpan.setBorderWidth(1);
            return vpan;
        }
        return null;
    }
}
