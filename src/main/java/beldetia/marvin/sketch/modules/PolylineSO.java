/*
 * Runs LineSO in polyline mode by passing the POLYLINE flag, so successive clicks add vertices to
 * one polyline.
 */
package beldetia.marvin.sketch.modules;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketcher object for drawing polyline
 */
public class PolylineSO extends LineSO {
	
	private static final long serialVersionUID = 6540647157377167412L;

	public PolylineSO() {
		super(POLYLINE);
	}

	public PolylineSO(PolylineSO so) {
		super(so);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.sketch.modules.LineSO#clone()
	 */
	@Override
	public Object clone() {
		return new PolylineSO(this);
	}

	/**
	 * Java serialization calls each class's own writeObject, so LineSO still stores flags. This
	 * level adds only its version byte.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeByte(0); // version
	}

	private void readObject(ObjectInputStream ois)
		throws ClassNotFoundException, IOException {
		int version = ois.readByte();
		if (version > 0) {
			throw new IOException
				("Cannot deserialize sketcher object with future version" +
				 " (" + version + ")");
		}
	}
}
