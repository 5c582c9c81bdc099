package beldetia.marvin.sketch.tool;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.TargetCollector;

import java.awt.geom.Point2D;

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

    /**
     * What the tool points at at the screen point: the first target, collector by collector,
     * within the radius (pixels); null if none.
     */
    public PointedObject findPointedObject(Point2D p, double radius) {
        for (TargetCollector c : getHitTargetCollectors()) {
            for (Hitable h : c.collectTargets(editor.getDocument(), editor.getPainter().getTransformations())) {
                if (h.contains(p, radius)) {
                    return h.getAsPointedObject();
                }
            }
        }
        return null;
    }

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
