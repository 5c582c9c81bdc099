package beldetia.drugdesign.fragment;

import beldetia.common.util.IntVector;

import java.util.NoSuchElementException;

/**
 * Iterates fragment indices of a FragmentDB. Both accessors consume the enumeration.
 */
public abstract class FragmentEnumeration {
  
  protected FragmentDB fdb;

  public FragmentEnumeration(FragmentDB fdbPar) {
    fdb = fdbPar;
  }

  /**
   * Tells if there is any element in the enum
   *
   * @return true iff there is any element in the enum
   */
  public abstract boolean hasMoreElements();

  /**
   * Give the index of next fragment, increases the iteration.
   *
   * @return returns the next Element and increases the iteration
   * @throws java.util.NoSuchElementException
   */
  public abstract int nextElement() throws NoSuchElementException;

  /**
   * Indices come from the enumeration, so getFragment() returns a fragment here. clone=false hands
   * out the pooled instance itself.
   */
  public FragmentedMolecule nextMolecule(boolean clone) throws NoSuchElementException {
    FragmentedMolecule fragment = fdb.getFragment(nextElement());
    return clone ? fragment.clone() : fragment;
  }

  /**
   * Empties this enumeration.
   */
  public IntVector getAllRemaining() {
    IntVector v = new IntVector();
    while (hasMoreElements()) {
      v.add(nextElement());
    }
    return v;
  }
}
