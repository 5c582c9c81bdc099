/*
 * Holds a list of 3D points as a property value, built either from an array or by parsing
 * whitespace-separated x y z text. convertToString writes the points back as lines the text
 * constructor can parse again. Both constructors mark the property as coordinate-dependent, and
 * transform passes every point to a CTransform3D. The getters hand out the internal array itself,
 * not a copy. Custom serialization stores the point count followed by three doubles per point.
 */
package beldetia.struc.prop;

import beldetia.formats.MolFormatException;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MProp;
import beldetia.struc.MTransformable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MCoords3DProp extends MProp implements MTransformable {
    private static final long serialVersionUID = 6646271128663088908L;

    private transient DPoint3[] coordValues;		// transient because it is serialized in readObject() and writeObject()

    public MCoords3DProp(DPoint3[] coords) {
		super();
		int n = coords.length;
		// Copies the array, but the DPoint3 objects stay shared with the caller's array.
		System.arraycopy(coords,0,coordValues = new DPoint3[n],0,n);
		setCoordDependent(true);
    }

    public MCoords3DProp(String sval) throws MolFormatException {
		// Expects whitespace-separated x y z triples. A token count not divisible by three makes
		// nextToken throw NoSuchElementException, which is wrapped in MolFormatException.
		StringTokenizer st = new StringTokenizer(sval," \t\r\n");
		try {
		    // Starts with room for 16 points and doubles the capacity when it is full, so the 17th
		    // point grows the array to 32.
		    DPoint3[] points = new DPoint3[16];
		    int n = 0;
		    while (st.hasMoreTokens()) {
				if (n==points.length) {
				    DPoint3[] tmp = new DPoint3[points.length*2];
				    System.arraycopy(points,0,tmp,0,n);
				    points = tmp;
				}
				double x = Double.parseDouble(st.nextToken());
				double y = Double.parseDouble(st.nextToken());
				double z = Double.parseDouble(st.nextToken());
				points[n] = new DPoint3(x,y,z);
				n++;
		    }
		    // Trims the array to the exact count so getPointCount matches the number of parsed
		    // triples; empty or all-whitespace input gives a zero-length array.
		    if (n!=points.length) {
				DPoint3[] tmp = new DPoint3[n];
				System.arraycopy(points,0,tmp,0,n);
				points = tmp;
		    }
		    coordValues = points;
		}
		catch (NumberFormatException ex) {
		    throw new MolFormatException(ex);
		}
		catch (NoSuchElementException ex) {
		    throw new MolFormatException(ex);
		}
		setCoordDependent(true);
    }

    public String convertToString() {
		// Each point becomes " x y z", with points joined by '\n'; for example, two points give "
		// 1.0 2.0 3.0\n 4.0 5.0 6.0".
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<coordValues.length; i++) {
		    if (i>0) sb.append('\n');
		    sb.append(' ');
		    sb.append(coordValues[i].x);
		    sb.append(' ');
		    sb.append(coordValues[i].y);
		    sb.append(' ');
		    sb.append(coordValues[i].z);
		}
		return sb.toString();
    }

    public Object getPropValue() {
		return coordValues;
    }

    public final int getPointCount() {
		return coordValues.length;
    }

    public final DPoint3 getPoint(int i) {
		return coordValues[i];
    }

    public final DPoint3[] getPointArray() {
		return coordValues;
    }

    public String getPropType() {
		return "MCoords3D";
    }

    public String getPropXSDType() {
	return "ENTITY";
    }

    public MProp cloneProp() {
		// Builds new DPoint3 objects because the array constructor keeps the caller's point
		// objects, so the clone shares no points with this property.
		DPoint3[] copy = new DPoint3[coordValues.length];
		for (int i=0; i<copy.length; i++) {
		    copy[i] = new DPoint3(coordValues[i].x,coordValues[i].y,coordValues[i].z);
		}
		return new MCoords3DProp(copy);
    }

    public Object clone() {
		return cloneProp();
    }

    public void transform(CTransform3D t) {
		for (int i=0; i<coordValues.length; i++) {
		    // The array is not replaced; each stored point object is handed to the transform.
		    t.transform(coordValues[i]);
		}
    }

    private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException {
		// Reads the count and then x, y, z for each point, in the order writeObject writes them.
		int n = in.readInt();
		DPoint3[] points = new DPoint3[n];
		for (int i=0; i<n; i++) {
		    double x = in.readDouble();
		    double y = in.readDouble();
		    double z = in.readDouble();
		    points[i] = new DPoint3(x,y,z);
		}
		coordValues = points;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
		DPoint3[] points = coordValues;
		out.writeInt(points.length);
		for (int i=0; i<points.length; i++) {
		    out.writeDouble(points[i].x);
		    out.writeDouble(points[i].y);
		    out.writeDouble(points[i].z);
		}
    }
}
