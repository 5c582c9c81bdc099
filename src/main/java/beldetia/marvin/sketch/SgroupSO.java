package beldetia.marvin.sketch;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Pointed-object wrapper for an Sgroup. Its mouse handlers do nothing and never ask for a repaint.
 */
public class SgroupSO extends SketchObject {


  public SgroupSO(MolEditor e, Sgroup sg) { super(e); this.sgroup = sg; }

  public SgroupSO(SgroupSO so) {
    super(so);
    // The copy holds the first Sgroup of a newly created molecule, not the original instance, so
    // containedObjectEquals between original and copy is false.
    Molecule m = so.sgroup.createMolecule();
    sgroup = m.getSgroup(0);
  }



  public boolean containedObjectEquals(SketchObject o) {
    // Compares Sgroup identity, not content.
    return (o!=null) && (o instanceof SgroupSO) && ((SgroupSO) o).getSgroup()==sgroup;
  }

  /**
  * Clones this object.
  */
  public Object clone() {
    return new SgroupSO(this);
  }
  
  
  public Sgroup getSgroup() { return sgroup; }
  
  
  /**
   * Builds a new molecule on every call.
   */
  public Molecule getMol() {
    return sgroup.createMolecule();
  }
  
  
  /**
  * This method is called when the mouse button is pressed.
  */
  public int buttonDown(boolean dblClick, int modifiers) {
    return 0;
  }
  
  
  /**
  * This method is called when the mouse button is released.
  */
  public int buttonUp(boolean doHist) {
    return 0;
  }
  
  
  
  /**
  * Does the job when the mouse button is moved without 
  * keeping pressed.
  * It returns true if the display should be updated.
  */
  public boolean pointerMove() {
    return false;
  }


  /**
  * Does the job when the mouse button is moved with
  * keeping pressed.
  * It returns true if the display should be updated.
  */
  public boolean pointerDrag() {
    return false;
  }


  /**
   * Transient, but writeObject writes it explicitly after a version byte.
   */
  private transient Sgroup sgroup;
  private static final long serialVersionUID = -2133959245036672693L;
  
  
  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.writeByte(0);
    oos.writeObject(sgroup);
  }
  
  
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    int version = ois.readByte();
    if (version > 0) {
      throw new java.io.IOException("Cannot deserialize sketcher object with future version (" + 
                                     version + ")");
    }
    sgroup = (Sgroup) ois.readObject();
  }
  
}
