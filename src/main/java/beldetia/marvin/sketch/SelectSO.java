/*
 * Handles mouse input for the sketcher's selection mode. A press places the cursor in a focused
 * text box, or updates the selection from the item under the pointer, or asks SelectUtil to begin
 * a selection shape, or copies the current selection into the editor's current fragment so it can
 * be moved or rotated. A release then joins a moved fragment back into the molecule, toggles
 * clicked items in or out of the selection, or ends the selection shape. Calls share the
 * selectingText flag and the editor's curfrag, canMovCurfrag/canRotCurfrag and pntObject fields,
 * so buttonUp relies on state left by buttonDown.
 */
package beldetia.marvin.sketch;

import beldetia.struc.CNode;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MTextBox;

import java.awt.Graphics;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Sketch object for the select tool; SelectUtil holds the rectangle/polygon selection state and
 * paints it.
 */
public class SelectSO extends SketchObject {


  public SelectSO(MolEditor e)   { super(e); selectUtil = new SelectUtil(e);     }   
  /**
   * Copy constructor clones the source's SelectUtil rather than sharing the same reference.
   */
  public SelectSO(SelectSO so)   { super(so); selectUtil = (SelectUtil) so.selectUtil.clone();   }


  /**
   * Any two SelectSO instances count as equal, since no per-instance content is compared.
   */
  public boolean containedObjectEquals(SketchObject o) {
    return (o!=null) && (o instanceof SelectSO);
  }

  
  /**
  * Clones this SelectSO.
  */
  public Object clone() {
    return new SelectSO(this);
  }
  
  
  /**
  * This method is called when the mouse button is pressed.
  * It updates the current selection according to the hit
  * object and the state of the modifier keys.
  */
  


  public int buttonDown(boolean dblClick, int modifiers) {
    MolEditor med = getEditor();
    MTextBox t = med.getFocusedMTextBox();
    // A press inside a focused text box only positions the cursor, without extending. It sets
    // selectingText so that later drag and release calls extend the text selection. Returning 1
    // skips molecule selection entirely.
    if (t != null) {
      DPoint3 ptr = med.getPointerPos();
      int i = t.determinePosition(ptr, false);
      if (i >= 0) {
        t.setCursorPos(i, false);
        selectingText = true;
        return 1;
      }
    }
    
    Molecule mol = med.getMol();
    SelectionMolecule selmol = med.getSelectionMolecule();
    MDocument seldoc = med.getSelectionDocument();
    // Only the MOD_SHIFT bit of the modifier mask is tested.
    boolean shift = (modifiers&MOD_SHIFT)!=0;

    synchronized (mol.getLock()) {
      SketchObject so = med.pntObject;
      
      // Selection is updated when the current fragment can be neither rotated nor moved, or when
      // the pointer is on an internally selectable MObject. Otherwise the press starts moving or
      // rotating what is already selected.
      if ((!med.canRotCurfrag && !med.canMovCurfrag)
          || ((so != null) && (so instanceof MObjectSO) && ((MObjectSO) so).getMObject().isInternalSelectable())) { 
        // creating selection
        if (so != null) {
          if (so instanceof AtomSO) {
            buttonDownOnAtom(((AtomSO) so).getAtom(), shift);
          } else if (so instanceof BondSO) {
            buttonDownOnBond(((BondSO) so).getBond(), shift);
          } else if (so instanceof SgroupSO) {
            buttonDownOnSgroup(((SgroupSO) so).getSgroup(), shift);
          } else if (so instanceof MObjectSO) {
            buttonDownOnObject(((MObjectSO) so).getMObject(), shift);
          }
        } else {
          // Nothing is under the pointer, so SelectUtil starts a new selection; buttonUp later
          // ends it or, on a quick click, calls begPS.
          selectUtil.begRS();
        }
      } else { 
        // moving/rotating selected molecule
        med.setRotMov(med.canRotCurfrag, med.canMovCurfrag);
        
        selmol.regenEdges();

        // The current fragment gets the selection's main molecule graph plus every non-structure
        // object from the selection document. MChemicalStruct objects are skipped because their
        // atoms arrive through the main graph.
        med.setCurfrag(MolEditor.createSelectionDoc(med.getDocument()));
        MDocument cf = med.getCurfrag();
        selmol.clonelesscopy(cf.getMainMoleculeGraph());
        for (int i = 0; i < seldoc.getObjectCount(); i++) {
          MObject o = seldoc.getObject(i);
          if (!(o instanceof MChemicalStruct)) {
            cf.addObject(o);
          }
        }
      }
      
      // A double click drops any move/rotate state and the whole selection. It then selects the
      // fragment connected to the nearest atom, or to the first atom of the nearest bond, or else
      // the object at the pointer.
      if (dblClick) {
        med.canMovCurfrag = false;
        med.canRotCurfrag = false;
        med.setRotMov(false, false);
        med.getCurfrag().clear();
        med.curfrag2 = null;
        seldoc.selectAllObjects(false);
        seldoc.clear();
        selectUtil.selPoly = null;
        selectUtil.selRect = null;
        DPoint3 ptr = med.getPointerPos();

        // The search radius is 1.54 times the stick distance; for example, a stick distance of 2.0
        // gives a radius of 3.08.
        double sr = med.getStickdst() * 1.54;
        CNode a = MolJoin.findNearAtom(mol, ptr.x, ptr.y, sr);
        MObject pobj = null;
        if (a == null) {
          MolBond b = null;
          if ((b = MolJoin.findNearBond(mol, ptr.x, ptr.y, sr)) != null) {
            a = b.getNode1();
          }
        }
        if (a == null) {
          pobj = med.findObjectAt(ptr.x, ptr.y);
        }
        if (a != null) {
          MoleculeGraph frag = MolEditor.createSelectionMol(mol);
          mol.findFrag(mol.indexOf(a), frag);

          selmol.fuse(frag);
        } else if (pobj != null) {
          // The object is added only if absent, so the selection document never holds it twice.
          if (!seldoc.contains(pobj)) {
            seldoc.addObject(pobj);
          }
        }
        med.select();
      }
    }
    return 0;
  }

  
  /**
   * Returns 1 when the text cursor was placed, 2 when a moved fragment was joined, and 0
   * otherwise.
   */
  public int buttonUp(boolean doHist) {
    MolEditor med = getEditor();
    MDocument doc = med.getDocument();
    // Clears the dragged object that buttonDownOnObject may have set.
    doc.setDraggedObject(null);
    MTextBox t = med.getFocusedMTextBox();
    if (t != null && selectingText) {
      DPoint3 ptr = med.getPointerPos();
      int i = t.determinePosition(ptr, false);
      if (i >= 0) {
        t.setCursorPos(i, true);
        selectingText = false;
        return 1;
      }
    }
    
    int ret = 0;
    Object molLock = med.getMol().getLock();
    MDocument seldoc = med.getSelectionDocument();
    MoleculeGraph selmol = seldoc.getMainMoleculeGraph();
    // An empty current fragment means the press worked on a selection shape rather than picking
    // something to move.
    if (med.getCurfrag().isEmpty()) {
      synchronized (molLock) {
        // With no polygon and either no rectangle or no drag, a rectangle that exists without a
        // drag is a quick click and calls begPS. Every other case, such as an active polygon or a
        // dragged rectangle, calls endS.
        if ((selectUtil.selPoly == null) && ((selectUtil.selRect == null) || !med.isDragged())) {
          if (!med.isDragged()) {
            if (selectUtil.selRect != null) { // quick click
              selectUtil.begPS();
            }
          }
        } else {
          selectUtil.endS();
        }
      }
    } else {
      if (med.curfragMoved) {
        synchronized (molLock) {
          // When join returns a document, that document becomes the current fragment used below.
          MDocument scf = med.join(med.curfragJoin, med.getCurfrag(), true, false);
          if (scf != null) {
            med.setCurfrag(scf);
          }
          med.restoreNonReactionIfPossible();
          med.rebuildReaction();
          MDocument cf = med.getCurfrag();
          MoleculeGraph mcf = cf.getMainMoleculeGraph();
          // If the joined fragment is still inside the selection, the pointed object and bond are
          // cleared. Otherwise a single-atom fragment becomes the pointed atom and a single-bond
          // fragment becomes the pointed bond.
          if (selmol.contains(mcf)) {
            med.pntObject = null;
            med.setPntbond(null);
          } else {
            if (mcf.isAtom()) {
              MolAtom a = mcf.getAtom(0);
              med.pntObject = new AtomSO(med, a);
            } else {
              med.pntObject = null;
            }
            med.setPntbond(mcf.isBond() ? mcf.getBond(0) : null);
          }
          med.dragged = false;
        }
        // The history entry is recorded only when the caller asks for it through doHist.
        if (doHist) {
          med.historize();
        }
        ret = 2;
      } else {
        // The fragment was not moved, so the press is treated as a click. Structures already
        // selected are removed atom by atom, other structures are added, and other objects are
        // added if absent.
        synchronized (molLock) {        
          MDocument cf = med.getCurfrag();
          for (int i = 0; i < cf.getObjectCount(); i++) {
            MObject o = cf.getObject(i);
            if (o instanceof MChemicalStruct) {
              MChemicalStruct mm = (MChemicalStruct) o;
              MoleculeGraph m = mm.getMoleculeGraph();
              int na = m.getAtomCount();
              if (selmol.contains(m)) {
                for (int j = 0; j < na; j++) {
                  MolAtom a = m.getAtom(j);
                  selmol.removeNode(a);
                }
              } else if (na != 0) {
                for (int j = 0; j < na; j++) {
                  MolEditor.selectNode(m.getAtom(j), selmol);
                }
                unselectSubSelection();
              }
            } else {
              if (!seldoc.contains(o)) {
                seldoc.addObject(o);
              }
            }
          }
          med.select();
        }
      }
      // A non-empty current fragment is always emptied after release, whether it was moved or not.
      med.getCurfrag().clear();
      med.curfrag2 = null;
    }
    // Every path that reaches here resets the move/rotate flags and the drag flag; only the
    // text-box path returns early.
    med.canMovCurfrag = false;
    med.canRotCurfrag = false;
    med.setRotMov(false, false);
    med.dragged = false;
    return ret;
  }


  /**
   * With shift, a click toggles the atom in the selection and clears the fragment so nothing
   * moves. A plain click replaces the selection with a fresh fragment holding only this atom,
   * ready to drag.
   */
  private void buttonDownOnAtom(MolAtom a, boolean shift) {
    MolEditor med = getEditor();
    boolean wasSelected = a.isSelected();
    if (shift) {
      if (wasSelected) {
        med.unselectAtom(a);
      } else {
        MolEditor.selectNode(a, med.getSelectionMolecule());
        unselectSubSelection();
      }
      med.getCurfrag().clear();
    } else {
      med.unselect();
      med.setCurfrag(MolEditor.createSelectionDoc(med.getDocument()));
      MoleculeGraph mcf = med.getCurfrag().getMainMoleculeGraph();
      MolEditor.selectNode(a, mcf);
      unselectSubSelection();
    }
  }

  private void buttonDownOnBond(MolBond b, boolean shift) {
    MolEditor med = getEditor();
    MolAtom a1 = b.getAtom1();
    MolAtom a2 = b.getAtom2();
    // A bond counts as selected only if both its atoms are selected, so shift-clicking a
    // half-selected bond selects both atoms.
    boolean wasSelected = a1.isSelected() && a2.isSelected();
    if (shift) {
      if (wasSelected) {
        med.unselectAtom(a1);
        med.unselectAtom(a2);
      } else {
        MolEditor.selectNode(a1, med.getSelectionMolecule());
        MolEditor.selectNode(a2, med.getSelectionMolecule());
        unselectSubSelection();
      }
      med.getCurfrag().clear();
    } else {
      med.unselect();
      med.setCurfrag(MolEditor.createSelectionDoc(med.getDocument()));
      MoleculeGraph mcf = med.getCurfrag().getMainMoleculeGraph();
      MolEditor.selectNode(a1, mcf);
      MolEditor.selectNode(a2, mcf);
      unselectSubSelection();
    }
  }

  private void buttonDownOnSgroup(Sgroup sg, boolean shift) {
    MolEditor med = getEditor();
    // Starts true, so an Sgroup with no atoms counts as selected and a shift-click on it does
    // nothing.
    boolean wasSelected = true;
    for (int i = 0; i < sg.getAtomCount(); i++) {
      wasSelected &= sg.getAtom(i).isSelected();
    }
    if (shift) {
      if (wasSelected) {
        for (int i = 0; i < sg.getAtomCount(); i++) {
          MolAtom a = sg.getAtom(i);
          med.unselectAtom(a);
        }
      } else {
        for (int i = 0; i < sg.getAtomCount(); i++) {
          MolAtom a = sg.getAtom(i);
          MolEditor.selectNode(a, med.getSelectionMolecule());
          unselectSubSelection();
        }
      }
      med.getCurfrag().clear();
    } else {
      med.unselect();
      med.setCurfrag(MolEditor.createSelectionDoc(med.getDocument()));
      MoleculeGraph mcf = med.getCurfrag().getMainMoleculeGraph();
      for (int i = 0; i < sg.getAtomCount(); i++) {
        MolAtom a = sg.getAtom(i);
        MolEditor.selectNode(a, mcf);
        unselectSubSelection();
      }
      // Edges are regenerated after all atoms are added to the new fragment graph.
      mcf.regenEdges();
    }
  }


  private void buttonDownOnObject(MObject o, boolean shift) {
    MolEditor med = getEditor();
    boolean wasSelected = o.isSelected();
    MDocument seldoc = med.getSelectionDocument();
    if (shift) {
      if (wasSelected) {
        seldoc.removeObject(o);
        o.setSelected(false);
      } else {
        boolean contains = false;
        // The loop runs backwards because removeObject(i) shifts later entries. Children of o are
        // dropped because o covers them. If o or one of its ancestors is already present, o is not
        // added again.
        for (int i = seldoc.getObjectCount() - 1; i >= 0; i--) {
          MObject oo = seldoc.getObject(i);
          if (oo.isChildOf(o)) {
            seldoc.removeObject(i);
          } else if ((o == oo) || (o.isChildOf(oo))) {
            contains = true;
          }
        }
        if (!contains) {
          seldoc.addObject(o);
          unselectSubSelection();
        }
      }
      med.updateFocus();
      med.getCurfrag().clear();
    } else {
      // A plain click keeps the existing selection only when the pointed object is a child of the
      // single selected MObject; otherwise the selection is cleared first.
      SketchObject so = med.pntObject;
      MObject mo = med.getTheSelectedMObject();
      if ((so == null) || (mo == null) || (!((so instanceof MObjectSO) && 
            ((MObjectSO) so).getMObject().isChildOf(mo)))) {
        med.unselect();
      }
      med.setCurfrag(MolEditor.createSelectionDoc(med.getDocument()));
      med.getCurfrag().addObject(o);
      MDocument doc = med.getDocument();
      // Marks o as dragged; buttonUp resets this to null.
      doc.setDraggedObject(o);
    }
  }

  
  /**
  * Does the job when the mouse button is moved without 
  * keeping pressed.
  * It prepares for creation of selections.
  * It returns true if the display should be updated.
  */
  
  public boolean pointerMove() {
    MolEditor med = getEditor();
    boolean dirty = false;
    // Work is done only while a polygon selection is active. A non-empty selection document first
    // triggers the editor's edit0 call and forces a redraw.
    if (selectUtil.selPoly != null) {
      if (!med.getSelectionDocument().isEmpty()) {
        med.edit0(14);
        dirty = true;
      }
      dirty |= selectUtil.doS();
    }
    return dirty;
  }
  
  /**
  * Does the job when the mouse button is moved with
  * keeping pressed.
  * It upadates the current selection.
  * It returns true if the display should be updated.
  */
  
  public boolean pointerDrag() {
    MolEditor med = getEditor();
    // A drag extends the text selection first, then moves or rotates the fragment, and only then
    // grows the rectangle selection.
    if (selectingText) {
      MTextBox t = med.getFocusedMTextBox();
      if (t != null) {
        DPoint3 ptr = med.getPointerPos();
        int i = t.determinePosition(ptr, true);
        if (i >= 0) {
          t.setCursorPos(i, true);
          return true;
        }
      }
    }
    if (med.moveOrRotateCurfrag(false)) {
      return true;
    } else {
      boolean dirty = false;
      if (selectUtil.selRect != null) {
        if (!med.getSelectionDocument().isEmpty()) {
          med.edit0(14);
          dirty = true;
        }
        dirty |= selectUtil.doS();
      }
      return dirty;
    }
  }


  /**
  * always called before {@link #paintTemps1} method
  * @see #paintTemps1
  */
  public void reset() { 
    selectUtil.reset();
  }
  
  
  /**
  * paints temporary graphical objects of this SketchObject to the givean graphics object.
  */
  public void paintTemps1(Graphics g) {
    selectUtil.paintTemps1(g);
  }
  
  /**
  * Prepares internal data structures for drawing molecule selections .
  * @see #paintTemps1
  */
  public void prepareMolPaint() {
    selectUtil.prepareMolPaint();
  }
  
  
  public SelectUtil getSelectUtil() { return selectUtil;  }
  
  
  /**
   * Clears the object-containing-selection marker in both the main and the selection document
   * whenever new items are selected.
   */
  private void unselectSubSelection() {
    getEditor().getDocument().setObjectContainingSelection(null);
    getEditor().getSelectionDocument().setObjectContainingSelection(null);
  }
  
  
  private SelectUtil  selectUtil;
  /**
   * True from a press that lands in a text box until the matching release.
   */
  private boolean     selectingText;
  
  
  
  /**
   * Bit mask tested against the modifiers passed to buttonDown.
   */
  public static final int MOD_SHIFT = 1;
  private static final long serialVersionUID = 5280442259065941095L;
  
  
  /**
   * Writes a version byte of 0 and then the SelectUtil; selectingText is not written.
   */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.writeByte(0);
    oos.writeObject(selectUtil);
  }
  
  
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    // Versions above 0 are rejected; selectingText is left at its default of false after reading.
    int version = ois.readByte();
    if (version > 0) {
      throw new java.io.IOException("Cannot deserialize sketcher object with future version (" + 
                                     version + ")");
    }
    selectUtil = (SelectUtil) ois.readObject();
  }

  
}
