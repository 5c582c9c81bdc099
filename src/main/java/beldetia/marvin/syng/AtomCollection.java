package beldetia.marvin.syng;

import beldetia.struc.CNode;
import beldetia.struc.MolAtom;

import java.util.Vector;

/**
 * specialized container for storing atoms, it has an iterator
 *
 */
public class AtomCollection implements NodeIteratorIF
{
  /**
   * Kept as passed in, not copied, so changes made by the caller show through, but atNos is not
   * updated for them.
   */
  private Vector vector;
  private Vector atNos;
  private int idx = 0;

  /**
   * creates a wrapper around a vector containing atoms
   **/
  public AtomCollection(Vector atomVector)
  {
    vector =  atomVector;
    // Distinct atomic numbers present at construction, used as a quick check before scanning the
    // atoms.
    atNos = new Vector();
    for(int i = 0;i < vector.size();i++)
    {
      MolAtom a =  (MolAtom)vector.elementAt(i);
      Integer atno =  new Integer(a.getAtno());
      
      if (!atNos.contains(atno))
        atNos.add(atno);
    }
  }

  /**
   * check if an atom with particular atno (atomic no) is in the vector
   *
   */ 
  public boolean containsAtomWithNo(int atno)
  {
    boolean foundSimilarAtom =  false;

    if (atNos.contains(new Integer(atno)))
    {
      // The scan moves the shared iterator, so its position is saved here and restored afterwards.
      int oldIdx =  idx;
      resetIdx();
      
      while (hasNextItem() || !foundSimilarAtom)
      {
        MolAtom a =  (MolAtom)getNextItem();
        
        if (a.getAtno() == atno)
          foundSimilarAtom = true;
      }
      idx = oldIdx;
    }
    
    return foundSimilarAtom;
  }

  /**
   * get the next item in vector, if there is one
   * there's no method parameter, it's just a plain iterator
   *
   */
  public CNode getNextItem()
  {
    // Returns null once the end is reached.
    CNode item =  null;
    
    if (hasNextItem())
      item =  (CNode)vector.elementAt(idx++);
      
    return item;
  }
  
  /**
   * get back one step in collection
   **/
  public CNode getPrevItem()
  {
    CNode item =  null;
    if (hasPrevItem())
      item = (CNode)vector.elementAt(idx--);

    return item;
  }

  /**
   * returns the container as internal vector
   *
   */
  public Vector getCollectionVector()
  {
    // This is the live vector, not a copy.
    return vector;
  }

  /**
   * checks if there is a previous element
   *
   **/
  public boolean hasPrevItem()
  {
    boolean hasItem = false;
    if (idx > 0 && vector.size() > 0)
      hasItem = true;
    return hasItem;
  }

  public boolean hasNextItem()
  {
    boolean hasItem =  false;
    
    if (vector.size() > idx)
      hasItem =  true;
      
    return hasItem;
  }
  
  public void resetIdx()
  {
    idx = 0;
  }
  
  public int size()
  {
    return vector.size();
  }
}
