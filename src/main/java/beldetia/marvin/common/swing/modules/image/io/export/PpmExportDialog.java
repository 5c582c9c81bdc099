/*
 * Builds the PPM export dialog as a fixed 350-pixel-wide, two-row form: the inherited size panel
 * sits in a 120-pixel row above the inherited save-option panel in a 40-pixel row, and the dialog
 * is positioned only after both are added.
 */
package beldetia.marvin.common.swing.modules.image.io.export;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Window;

/**
 * PPM option dialog.
 */
public class PpmExportDialog extends ImageExportDialog {

    private static final long serialVersionUID = -1608711813615789351L;

    /**
     * PPM option dialog constructor.
     *
     * @param parent parent window
     */
    public PpmExportDialog(Window parent) {
        super(parent);
        setTitle("Export as PPM image");
        setLayout(new FormLayout("350px", "120px, 40px"));
        CellConstraints cc = new CellConstraints(1, 2);
        // cc.xy resets the constraint's cell for each add, so the values given to the constructor
        // do not decide placement.
        add(createSizePanel(), cc.xy(1, 1));
        add(createSaveOptionPanel(), cc.xy(1, 2));
        positionDialog();
    }
}
