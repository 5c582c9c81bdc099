/*
 * Extends rectangle drawing to text boxes and adds text selection inside the focused box. While a
 * box has focus and the pointer is over a text position, press, drag and release move the cursor
 * and extend the selection, with selectingText tracking the drag. Otherwise the rectangle handlers
 * run. A click without a drag adds an auto-sized box at that point, and each box added through
 * addObject receives focus.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MolEditor;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MTextBox;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketcher object for drawing textboxes
 */
public class TextBoxSO extends RectangleSO {
	
	private static final long serialVersionUID = -2998025548747937581L;

	/**
	 * Field initializers run after the superclass constructor, so the cast sees the MObject that
	 * the constructor set up.
	 */
	private transient MTextBox textBox = (MTextBox)getMObject();
	private boolean selectingText;

    public TextBoxSO() {
    	super(new MTextBox());
    }

    public TextBoxSO(TextBoxSO so) {
    	super(so);
    }
    
    /* (non-Javadoc)
	 * @see beldetia.marvin.sketch.modules.RectangleSO#initMObject(beldetia.struc.MObject)
	 */
	@Override
	public void initMObject(MObject o) {
		super.initMObject(o);
		textBox = (MTextBox)o;
	}

	public MTextBox getTextBox() {
    	return textBox;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.modules.RectangleSO#clone()
     */
    @Override
    public Object clone() {
    	return new TextBoxSO(this);
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.modules.RectangleSO#buttonDown(boolean, int)
     */
    @Override
    public int buttonDown(boolean dblClick, int modifiers) {
		MolEditor med = getEditor();
    	MTextBox t = med.getFocusedMTextBox();
    	if (t != null) { 
			DPoint3 ptr = med.getPointerPos();		    	
			// A negative position means the pointer is not over text, so rectangle drawing takes
			// over.
			int i = t.determinePosition(ptr, false);
			if (i >= 0) {
				t.setCursorPos(i, false);
				selectingText = true;
				return 1;
			}
    	}
		return super.buttonDown(dblClick, modifiers);
    }

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.modules.RectangleSO#buttonUp(boolean)
	 */
	@Override
	public int buttonUp(boolean doHist) {
		MolEditor med = getEditor();
    	MTextBox t = med.getFocusedMTextBox();
    	boolean wasSelecting = selectingText;
    	selectingText = false;
    	if (t != null && wasSelecting) {
			DPoint3 ptr = med.getPointerPos();		    	
			int i = t.determinePosition(ptr, false);
			if (i >= 0) {
				t.setCursorPos(i, true);
				selectingText = false;
				return 1;
			}
    	}
    	// If the rectangle handler added nothing and the release is at the press point, a
    	// zero-size box with auto sizing is created there.
    	int ret = super.buttonUp(doHist);
    	if (ret == 0) {
    		MPoint p = med.getMPointerPos();
			if (startPoint != null && clickPoint != null
				&& p.equals(clickPoint)) {
				startPoint = null;
				clickPoint = null;
				setCorners(p, p);
				t = (MTextBox)newRectangle();
				t.setAutoSize(true);
				addObject(t);
				med.historize();
				return 2;
			}
    	}
		return ret;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.modules.RectangleSO#pointerMove()
	 */
	@Override
	public boolean pointerMove() {
		return true;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.modules.RectangleSO#pointerDrag()
	 */
	@Override
	public boolean pointerDrag() {
		MolEditor med = getEditor();
    	MTextBox t = med.getFocusedMTextBox();
    	// During a selection drag, the selection is extended to the text position under the
    	// pointer.
    	if (t != null && selectingText) { 
			DPoint3 ptr = med.getPointerPos();		    	
			int i = t.determinePosition(ptr, true);
			if (i >= 0) {
				t.setCursorPos(i, true);
				return true;
			}
		}
		return super.pointerDrag();
	}

	protected void addObject(MObject o) {
    	super.addObject(o);
		MolEditor med = getEditor();
    	med.setFocus(o);
    }

    /**
     * selectingText is not written, so a deserialized object starts with it false.
     */
    private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.writeByte(0); // version
    }

    private void readObject(ObjectInputStream ois)
                 throws ClassNotFoundException, IOException {
        int version = ois.readByte();
    	if (version > 0) {
            throw new IOException
                    ("Cannot deserialize sketcher object" +
                        " with future version (" + version + ")");
        }
		textBox = (MTextBox)getMObject();
    }
}
