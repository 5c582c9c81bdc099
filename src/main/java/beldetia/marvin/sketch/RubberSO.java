/*
 * Handles rubber band and lasso selection through a SelectUtil bound to the editor. Button down is
 * passed to the editor's "RubberUtil.buttonDown" call with the SelectUtil, the double-click flag
 * and the modifiers. Pointer moves extend a lasso (selPoly), drags with an empty fragment extend a
 * rectangle (selRect), and button up ends the selection or starts a polygon. Painting and reset
 * are delegated to the SelectUtil.
 */
package beldetia.marvin.sketch;

import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketcher object under the cursor when it is in rubber band or lasso selection mode.
 */
public class RubberSO extends SketchObject {

    private static final long serialVersionUID = -5874976252539530093L;

    /**
     * Null after the no-argument constructor until initSketchObject gets a non-null editor, and
     * each handler dereferences it.
     */
    private SelectUtil selectUtil;
  
    public RubberSO() {
    }
 
    public RubberSO(MolEditor e) {
        super(e);
        selectUtil = new SelectUtil(e);
    }
   
    public RubberSO(RubberSO so) {
        super(so);
        // The source must have a SelectUtil, and the copy gets its own clone of it.
        selectUtil = (SelectUtil) so.selectUtil.clone();
    }

    public void initSketchObject(MolEditor e) {
        super.initSketchObject(e);
        // A null editor leaves selectUtil null.
        selectUtil = e != null ? new SelectUtil(e) : null;
    }

    public boolean isRubber() {
        return true;
    }
    
    public boolean containedObjectEquals(SketchObject o) {
        // Any two rubber objects match, whatever their selection state.
        return o != null && o instanceof RubberSO;
    }

    public Object clone() {
        return new RubberSO(this);
    }

    public int buttonDown(boolean dblClick, int modifiers) {
        MolEditor medit = getEditor();
        return medit.callInteger("RubberUtil.buttonDown", new Object[] {selectUtil, new Boolean(dblClick), new Integer(modifiers)});
    }

    public int buttonUp(boolean doHist) {
        MolEditor medit = getEditor();
        // A lasso, or a rectangle that was dragged, ends the selection with endS; a rectangle
        // clicked without a drag starts a polygon with begPS instead.
        if (selectUtil.selPoly != null
                || selectUtil.selRect != null && medit.isDragged()) {
            selectUtil.endS();
            medit.edit0(18);
        } else if (!medit.isDragged() && selectUtil.selRect != null)
            selectUtil.begPS();
        // The drag flag is cleared and 0 returned on every path.
        medit.setDragged(false);
        return 0;
    }

    public boolean pointerMove() {
        MolEditor medit = getEditor();
        
        boolean dirty = false;
        if (selectUtil.selPoly != null) {
            // A nonempty selection first gets edit0(14) and marks the view dirty.
            if (!medit.getSelectionMolecule().isEmpty()) {
                medit.edit0(14);
                dirty = true;
            }
            // Using |= keeps dirty true if either step changed something.
            dirty |= selectUtil.doS();
        }
        return dirty;
    }
    
    public boolean pointerDrag() {
        MolEditor medit = getEditor();
        
        boolean dirty = false;
        // Rectangle drags apply only while no fragment is held.
        if (medit.getCurfrag().isEmpty() && selectUtil.selRect != null) {
            if (!medit.getSelectionMolecule().isEmpty()) {
                medit.edit0(14);
                dirty = true;
            }
            dirty |= selectUtil.doS();
        }
        return dirty;
    }

    public void reset() {
        selectUtil.reset();
    }
    
    public void paintTemps1(Graphics g) {
        selectUtil.paintTemps1(g);
    }

    public void prepareMolPaint() {
        selectUtil.prepareMolPaint();
    }
    
    public SelectUtil getSelectUtil() {
        return selectUtil;
    }

    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeByte(0);
        oos.writeObject(selectUtil);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0)
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        selectUtil = (SelectUtil) ois.readObject();
    }
}
