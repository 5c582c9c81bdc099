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

    public void reset() {
    }
}
