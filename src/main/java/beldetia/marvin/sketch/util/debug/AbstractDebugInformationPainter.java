package beldetia.marvin.sketch.util.debug;

import beldetia.marvin.sketch.MolEditor;

import java.awt.Graphics2D;

/**
 * Base of the painters of debug information over the editor's drawing (shown at a debug level).
 */
public abstract class AbstractDebugInformationPainter {

    protected MolEditor editor;

    public void setEditor(MolEditor editor) {
        this.editor = editor;
    }

    /** Paints the information if there is an editor. */
    public void paintDebug(Graphics2D g) {
        if (editor != null) {
            paintDebugImpl(g);
        }
    }

    protected abstract void paintDebugImpl(Graphics2D g);
}
