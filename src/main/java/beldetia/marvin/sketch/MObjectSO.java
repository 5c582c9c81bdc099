/*
 * Wraps an arbitrary MObject as a sketcher object that ignores pointer and button events: both
 * button handlers return 0 and both pointer handlers return false. Equality depends on the
 * identity of the wrapped object, the copy constructor clones it, and serialization writes a
 * version byte before it. Subclasses can build it empty and supply the object later through
 * initMObject.
 */
package beldetia.marvin.sketch;

import beldetia.struc.MObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 *  A general sketcher object, that contains an arbitrary MObject.
 */
public class MObjectSO extends SketchObject {
    
    private static final long serialVersionUID = -4485139908471355946L;

    private transient MObject object;
    
    /**
     * Leaves object null; initMObject must be called before clone, whose copy constructor
     * dereferences it.
     */
    protected MObjectSO() {
    }
    
    public MObjectSO(MolEditor e, MObject o) {
        super(e);
        // Both public entry points reject null, the constructor and initMObject.
        if (o == null)
            throw new NullPointerException("MObjectSO cannot be constructed with a null MObject");
        object = o;
    }
    
    protected MObjectSO(MolEditor e) {
        super(e);
    }
    
    protected MObjectSO(MObjectSO so) {
        super(so);
        // The copy holds the result of object.clone(), so it matches the source in
        // containedObjectEquals only if that call returns the same instance.
        object = so.object.clone();
    }
    
    public void initMObject(MObject o) {
        if (o == null)
            throw new NullPointerException("MObjectSO cannot be constructed with a null MObject");
        object = o;
    }
    
    public boolean containedObjectEquals(SketchObject o) {
        if (o != null && o instanceof MObjectSO) {
            MObjectSO mso = (MObjectSO) o;
            // Identity, not equals: two wrappers match only around the same instance.
            return mso.object == object;
        } else
            return false;
    }
    
    public Object clone() {
        return new MObjectSO(this);
    }
    
    public MObject getMObject() {
        return object;
    }
    
    public int buttonDown(boolean dblClick, int modifiers) {
        // No handling: 0 from both button handlers and false from both pointer handlers.
        return 0;
    }
    
    public int buttonUp(boolean doHist) {
        return 0;
    }
    
    public boolean pointerMove() {
        return false;
    }
    
    public boolean pointerDrag() {
        return false;
    }
    
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // Version byte 0 first; readObject throws IOException for any higher version.
        oos.writeByte(0);
        oos.writeObject(object);
    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        int version = ois.readByte();
        if (version > 0)
            throw new IOException("Cannot deserialize sketcher object with future version ("+version+")");
        object = (MObject) ois.readObject();
    }
}
