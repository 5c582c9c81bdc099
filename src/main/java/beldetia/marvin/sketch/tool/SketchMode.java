package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.TargetCollector;

import java.awt.Graphics2D;
import java.io.Serializable;

/**
 * Base of the current generation's tools: the editor and the owner, and the kinds of objects
 * the tool can point at (its hit target collectors).
 */
public abstract class SketchMode implements EditorTool, Serializable {

    private static final long serialVersionUID = 1L;

    private final MolEditor editor;
    private final ToolOwner owner;

    protected SketchMode(MolEditor editor, ToolOwner owner) {
        this.editor = editor;
        this.owner = owner;
    }

    public MolEditor getEditor() {
        return editor;
    }

    public ToolOwner getOwner() {
        return owner;
    }

    /** The collectors of the objects the tool can point at. */
    protected abstract TargetCollector[] getHitTargetCollectors();

    public void paintTemps1(Graphics2D g) {
    }

    /** Prepares what paintTemps1 shows; nothing by default. */
    public void prepareMolPaint() {
    }

    /** Told when the tool becomes the current one. */
    public void setNotifiy() {
    }

    /** Told when the tool stops being the current one. */
    public void release() {
    }

    public boolean isRubber() {
        return false;
    }

    public boolean canPointToAtom() {
        return false;
    }

    public boolean canPointToBond() {
        return false;
    }

    public boolean canPointToSgroup() {
        return false;
    }

    public boolean canPointToMObject() {
        return false;
    }

    public boolean canPointToAtomPair() {
        return false;
    }

    /** Whether the tool paints a piece that floats with the pointer. */
    public boolean isFloatingObjectPainted() {
        return false;
    }

    /** Whether the tool is drawing a selecting rectangle or lasso. */
    public boolean isSelectUtilIsSelecting() {
        return false;
    }

    public void reset() {
    }
}
