package beldetia.marvin.common.swing;

import beldetia.marvin.util.CallbackIface;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Copies a selection as text to the system clipboard. Loaded as a module by the result views.
 */
public class MolSelectionSmi implements CallbackIface {

    /**
     * "copy" with {text, debug, parent, ...}: puts the text on the clipboard.
     *
     * @return Boolean.TRUE if the text was copied
     */
    public Object callback(String method, Object arg) {
        if ("copy".equals(method)) {
            Object[] args = (Object[]) arg;
            String text = (String) args[0];
            StringSelection sel = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
            return Boolean.TRUE;
        }
        return null;
    }
}
