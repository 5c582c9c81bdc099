/*
 * Lets the user draw axis-aligned rectangles. A press stores startPoint, and a second press, or a
 * release after a drag, fixes the opposite corner. The rectangle held here is a template:
 * setCorners sizes it, and a clone from newRectangle goes to the document through the overridable
 * addObject hook. While startPoint is set, paintTemps2 outlines the pending rectangle, and
 * getEndPoint snaps the free corner onto a point object under the pointer.
 */
package beldetia.marvin.sketch.modules;

import beldetia.marvin.sketch.MObjectSO;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.SketchObject;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.graphics.MRectangle;

import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketcher object for drawing rectangles
 */
public class RectangleSO extends MObjectSO {
	
	private static final long serialVersionUID = -6287860583614198565L;

	/**
	 * Protected so that subclasses can test and clear the drawing state after the base handlers
	 * have run.
	 */
	protected transient MPoint startPoint = null;
	protected transient MPoint clickPoint = null;
	
	/**
	 * The template is resized for each new rectangle but is never itself added to the document.
	 */
	private transient MRectangle rectangle;

    public RectangleSO() {
        this(new MRectangle());
    }

    public RectangleSO(RectangleSO so) {
    	super(so);
        startPoint = so.startPoint != null ?
        				so.startPoint.clone() : null;
		clickPoint = so.clickPoint != null ?
						so.clickPoint.clone() : null;
		rectangle = (MRectangle)getMObject();
	}

	protected RectangleSO(MRectangle r) {
    	super(null, r);
		rectangle = r;
    }

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#initMObject(beldetia.struc.MObject)
	 */
	@Override
	public void initMObject(MObject o) {
		super.initMObject(o);
		rectangle = (MRectangle)o;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		startPoint = null;
		clickPoint = null;
	}

	public MRectangle getRectangle() {
		return rectangle;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#clone()
	 */
	@Override
	public Object clone() {
		return new RectangleSO(this);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#buttonDown(boolean, int)
	 */
	@Override
	public int buttonDown(boolean dblClick, int modifiers) {
		int ret = 0;
		MolEditor med = getEditor();
		med.getDocument();
		MPoint p = med.getMPointerPos();
		clickPoint = p;
		if (dblClick) {
			startPoint = null;			
		}
		else if (startPoint == null) {
			startPoint = p;			
		}
		else {
			p = getEndPoint();
			// A second press on the start point adds nothing and keeps the start point.
			if (!p.equals(startPoint)) {
				// setCorners must run before newRectangle, since the clone copies the template's
				// current corners.
				setCorners(startPoint, p);
				addObject(newRectangle());
				startPoint = null;
				med.historize();
				ret = 2;
			}
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#buttonUp(boolean)
	 */
	@Override
	public int buttonUp(boolean doHist) {
		MolEditor med = getEditor();
		med.getDocument();
		MPoint p = med.getMPointerPos();		
		// Finishes only after the pointer moved since the press. A plain click leaves startPoint
		// set and waits for a second press.
		if (startPoint != null && clickPoint != null
			&& !p.equals(clickPoint)) {
			p = getEndPoint();
			if (!p.equals(startPoint)) {
				setCorners(startPoint, p);
				addObject(newRectangle());
				startPoint = null;
				med.historize();
				return 2;
			}
		}
		return 0;
	}

	protected void addObject(MObject o) {
		MolEditor med = getEditor();
		MDocument doc = med.getDocument();
		doc.addObject(o);
	}

	/**
	 * Each call returns a separate clone, so later resizing of the template does not change
	 * rectangles already added.
	 */
	protected final MRectangle newRectangle() {
		return (MRectangle)rectangle.clone();
	}

	/**
	 * Orders the coordinates so the first corner is (xmin, ymax) and the second is (xmax, ymin),
	 * whatever the drag direction, and puts both at the mean z. For example, p1 = (5, 1) and p2 =
	 * (2, 4) give the corners (2, 4) and (5, 1).
	 */
	protected void setCorners(MPoint p1, MPoint p2) {
		double x1 = p1.getX();
		double y1 = p1.getY();
		double x2 = p2.getX();
		double y2 = p2.getY();
		double z = (p1.getZ() + p2.getZ()) / 2;
		double xmin, xmax, ymin, ymax;
		if (x1 < x2) {
			xmin = x1;
			xmax = x2;
		}
		else {
			xmin = x2;
			xmax = x1;
		}
		if (y1 < y2) {
			ymin = y1;
			ymax = y2;
		}
		else {
			ymin = y2;
			ymax = y1;
		}
		rectangle.setCorners(new MPoint(xmin, ymax, z),
			new MPoint(xmax, ymin, z));
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#pointerMove()
	 */
	@Override
	public boolean pointerMove() {
		return startPoint != null;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#pointerDrag()
	 */
	@Override
	public boolean pointerDrag() {
		return startPoint != null;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#paintTemps2(java.awt.Graphics, beldetia.marvin.sketch.SketchObject)
	 */
	@Override
	public void paintTemps2(Graphics g, SketchObject pobj) {
		if (startPoint != null) {
			MolEditor med = getEditor();
			MolPainter painter = med.getPainter();
			DPoint3 p1 = startPoint.getLocation();
			// Both corners are converted to screen coordinates and rounded, and the outline is
			// drawn as four lines between them.
			DPoint3 p2 = getEndPoint().getLocation();
			painter.calcGP(p1);
			painter.calcGP(p2);
			int x1 = (int)Math.round(p1.x);
			int y1 = (int)Math.round(p1.y);
			int x2 = (int)Math.round(p2.x);
			int y2 = (int)Math.round(p2.y);
			g.setColor(painter.getCommon().getForeground());
			g.drawLine(x1, y1, x2, y1);
			g.drawLine(x2, y1, x2, y2);
			g.drawLine(x2, y2, x1, y2);
			g.drawLine(x1, y2, x1, y1);
		}
	}

	/**
	 * If the object under the pointer is a sketch object wrapping an MPoint, the corner snaps to
	 * that point. Otherwise the plain pointer position is used.
	 */
	private MPoint getEndPoint() {
		MolEditor med = getEditor();
		Object o = med.getObjectAtPointer();
		MObject mo = 
			(o != null && (o instanceof MObjectSO)
			? ((MObjectSO)o).getMObject() : null);
		if (mo != null && (mo instanceof MPoint)) {
			return (MPoint)mo;
		}
		return med.getMPointerPos();
	}

	/**
	 * Unlike LineSO, this stores the drawing state. Bit 2 marks that startPoint follows and bit 4
	 * that clickPoint follows, each as x, y and z doubles in that order.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeByte(0); // version
		int f = 0;
		if (startPoint != null) {
			f |= 2;
		}
		if (clickPoint != null) {
			f |= 4;
		}
		oos.writeInt(f);
		if ((f & 2) != 0) {
			oos.writeDouble(startPoint.getX());
			oos.writeDouble(startPoint.getY());
			oos.writeDouble(startPoint.getZ());
		}
		if ((f & 4) != 0) {
			oos.writeDouble(clickPoint.getX());
			oos.writeDouble(clickPoint.getY());
			oos.writeDouble(clickPoint.getZ());
		}
	}

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {
		int version = ois.readByte();
		if (version > 0) {
			throw new IOException
				("Cannot deserialize sketcher object with future version" +
				" (" + version + ")");
		}
		int f = ois.readInt();
		if ((f & 2) != 0) {
			double x = ois.readDouble();
			double y = ois.readDouble();
			double z = ois.readDouble();
			startPoint = new MPoint(x, y, z);
		}
		else {
			startPoint = null;
		}
		if ((f & 4) != 0) {
			double x = ois.readDouble();
			double y = ois.readDouble();
			double z = ois.readDouble();
			clickPoint = new MPoint(x, y, z);
		}
		else {
			clickPoint = null;
		}
		// Transient fields get no value on deserialization, so the template is re-bound to the
		// MObject here.
		rectangle = (MRectangle)getMObject();
	}
}
