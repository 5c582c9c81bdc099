package beldetia.marvin.sketch;

import beldetia.struc.DPoint3;
import beldetia.struc.Molecule;

import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Base for editor modes and pointed objects that take mouse events. Each class in the hierarchy
 * serializes its own fields after a version byte 0, and readObject rejects later versions.
 */
public abstract class SketchObject implements Cloneable, Serializable {


  /**
  * paints temporary graphical objects of this SketchObject to the givean graphics object.
  */
  public void paintTemps1(Graphics g) {
  }
  
  /**
  * Prepares internal data structures for drawing molecule selections .
  * In the default implementation this is a blank operation.
  * @see #paintTemps1
  */
  public void prepareMolPaint() {
  }
  
  /**
  * paints tempoary graphical objects of this SketchObject on top of some other
  * SketchObject to the given graphics object.
  */
  public void paintTemps2(Graphics g, SketchObject pobj) {
  }


  /**
  * always called before {@link #paintTemps1} method
  * @see #paintTemps1
  */
  public void reset() {}


  /**
  * There is a Molecule assigned to this object.
  * @return null by default
  */
  public Molecule getMol() { return null; }
  /**
   * Subclasses that keep no molecule refuse it, and the exception names the concrete class.
   */
  public void setMol(Molecule m) { throw new RuntimeException("setting the molecule is not supported for " + getClass()); }


  /**
  * Tells whether this is a rubber SketchObject.
  * @return false by default
  */
  public boolean isRubber() { return false; }


  /**
  *  There is a SelectUtil assigned to this object.
  * @return null by default
  */
  public SelectUtil getSelectUtil() { return null; }


  public void moveTo(DPoint3 o) {
  }


  /**
   * Leaves the editor null until initSketchObject is called.
   */
  protected SketchObject() {}
  protected SketchObject(MolEditor e) { initSketchObject(e); }
  protected SketchObject(SketchObject so) {
    // Copies share the editor reference.
    this.medit = so.medit;
  }

  public void initSketchObject(MolEditor e) {
    medit = e;
  }

  protected MolEditor getEditor() { return medit; }



  public abstract int buttonDown(boolean dblClick, int modifiers);

  public abstract int buttonUp(boolean doHist);

  /**
  * Does the job when the mouse button is moved without keeping
  * pressed.
  * It returns true if the display should be updated.
  */
  public abstract boolean pointerMove();

  /**
  * Does the job when the mouse button is moved with keeping
  * pressed.
  * It returns true if the display should be updated.
  */
  public abstract boolean pointerDrag();


  public abstract boolean containedObjectEquals(SketchObject o);

  /**
  * Clones this SketchObject.
  */
  public abstract Object clone();

  /**
   * Transient, but writeObject writes it explicitly, so serializing any sketch object also writes
   * the editor it refers to.
   */
  private transient MolEditor medit = null;


  private static final long serialVersionUID = 6935467604787579892L;
  
  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.writeByte(0);
    oos.writeObject(medit);
  }
  
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    int version = ois.readByte();
    if (version > 0) {
      throw new java.io.IOException("Cannot deserialize sketcher object with future version (" + 
                                     version + ")");
    }
    medit = (MolEditor) ois.readObject();
  }

}
