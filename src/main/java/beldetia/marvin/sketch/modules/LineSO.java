/*
 * Lets the user draw straight segments into the editor's document. Each segment can be a separate
 * two-point polyline, or, when the POLYLINE flag is set, a vertex added to one growing polyline.
 * The first press stores startPoint. A later press, or in line mode a release after a drag, adds
 * the segment, historizes and returns 2. While startPoint is set, paintTemps2 draws a rubber-band
 * line to the point that getEndPoint picks.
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
import beldetia.struc.graphics.MPolyline;

import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketcher object for drawing line/polyline curves
 */
public class LineSO extends MObjectSO {
	
	private static final long serialVersionUID = -3657774123915818302L;

	/**
	 * Polyline flag
	 */
	public static final int POLYLINE = 1;

	/**
	 * Flags for line/polyline mode
	 */
	private transient int flags;

	/**
	 * Start of the actual line segment
	 */
	private transient MPoint startPoint = null;
	/**
	 * Polyline has been added to the document
	 */
	private transient boolean polylineAdded = false;
	/**
	 * Position of the last mouse button press
	 */
	private transient MPoint clickPoint = null;
	
	private transient MPolyline polyline;

	public LineSO() {
        this(0);
    }
	
	/**
	 * The points are cloned so the copy shares no point instances with the original. polyline is
	 * re-read from the MObject that the superclass copy set up.
	 */
	public LineSO(LineSO so) {
		super(so);
		flags = so.flags;
		startPoint = so.startPoint != null ? 
					so.startPoint.clone() : null;
		clickPoint = so.clickPoint != null ?
					so.clickPoint.clone() : null;
		polylineAdded = so.polylineAdded;
		polyline = (MPolyline)getMObject();
	}

	protected LineSO(int f) {
		super(null, new MPolyline());
		this.polyline = (MPolyline)getMObject();
		flags = f;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#initMObject(beldetia.struc.MObject)
	 */
	@Override
	public void initMObject(MObject o) {
		super.initMObject(o);
		polyline = (MPolyline)o;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#reset()
	 */
	@Override
	public void reset() {
		super.reset();
		startPoint = null;
		clickPoint = null;
		polylineAdded = false;
	}

	public MPolyline getPolyline() {
		return polyline;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#clone()
	 */
	@Override
	public Object clone() {
		return new LineSO(this);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.MObjectSO#buttonDown(boolean, int)
	 */
	@Override
	public int buttonDown(boolean dblClick, int modifiers) {
		int ret = 0;
		MolEditor medit = getEditor();
		MDocument doc = medit.getDocument();
		MPoint p = medit.getMPointerPos();
		clickPoint = p;
		// A double click ends the current drawing, so the next single press starts a new line or a
		// new polyline.
		if (dblClick) {
			startPoint = null;			
			polylineAdded = false;
		}
		else if (startPoint == null) {
			startPoint = p;			
		}
		else {
			p = getEndPoint();
			// Zero-length segments are ignored: nothing is added, the start stays and 0 is
			// returned.
			if (!p.equals(startPoint)) {
				if ((flags & POLYLINE) != 0) {
					// Assumes the polyline being extended is still the document's last object.
					// That object is replaced by a new polyline built from it and p.
					if (polylineAdded) {
						int i = doc.getObjectCount() - 1;
						MPolyline l = (MPolyline)doc.getObject(i);
						doc.setObject(new MPolyline(l, p), i);
					}
					else {
						doc.addObject(new MPolyline(startPoint, p));
						polylineAdded = true;
					}
					// The new vertex becomes the next segment's start, so each further click adds
					// one vertex.
					startPoint = p;
				}
				else {
					doc.addObject(new MPolyline(startPoint, p));
					startPoint = null;
				}
				medit.historize();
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
		MolEditor medit = getEditor();
		MDocument doc = medit.getDocument();
		MPoint p = medit.getMPointerPos();

		// (l)ines
		if ((flags & POLYLINE) == 0 && startPoint != null
			&& clickPoint != null && !p.equals(clickPoint)) {
			p = getEndPoint();
			if (!p.equals(startPoint)) {
				doc.addObject(new MPolyline(startPoint, p));
				startPoint = null;
				medit.historize();
				return 2;
			}
		}
		return 0;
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
			MolEditor medit = getEditor();
			MolPainter painter = medit.getPainter();
			DPoint3 p1 = startPoint.getLocation();
			DPoint3 p2 = getEndPoint().getLocation();
			painter.calcGP(p1);
			painter.calcGP(p2);
			g.setColor(painter.getCommon().getForeground());
			g.drawLine((int)Math.round(p1.x), (int)Math.round(p1.y),
				(int)Math.round(p2.x), (int)Math.round(p2.y));
		}
	}

	/**
	 * Uses the editor's MPoint under the pointer when there is one. Otherwise it keeps the
	 * distance r from startPoint and rounds the angle to a multiple of pi/12. For example, phi =
	 * 0.3 gives 12 * 0.3 / pi = 1.15, which rounds to 1, so the segment lies at 15 degrees.
	 */
	private MPoint getEndPoint() {
		MolEditor medit = getEditor();
		MPoint mp = medit.getMPointerPos();
		if (mp != null) {
			return mp;
		}
		DPoint3 p = medit.getPointerPos();
		double dx = p.x - startPoint.getX();
		double dy = p.y - startPoint.getY();
		double r = Math.sqrt(dx * dx + dy * dy);
		double phi = Math.atan2(dy, dx);
		// snap the direction to multiples of 15 degrees
		phi = Math.round(12 * phi / Math.PI) * Math.PI / 12;
		p.x = startPoint.getX() + r * Math.cos(phi);
		p.y = startPoint.getY() + r * Math.sin(phi);
		return new MPoint(p);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeByte(0); // version	
		oos.writeInt(flags);
	}

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {
		int version = ois.readByte();
		if (version > 0) {
			throw new IOException
				("Cannot deserialize sketcher object with future version" +
				 " (" + version + ")");
		}
		flags = ois.readInt();
		// Java deserialization does not set transient fields, so polyline is re-bound to the
		// MObject here.
		polyline = (MPolyline)getMObject();
	}
}
