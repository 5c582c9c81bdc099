package beldetia.marvin.syng;

/**
 * The class for compositions of "independent" (e.g. ionic) molecules or substructures.
 * These entities play basically the same role as multiple bonds (local molecules) do, so we
 * do not deal with their representations as dictionary entries but as two- or multi-atom
 * descriptors.
 */
public class MolCombination extends CompositeMoleculeElement {

  public MolCombination() {}

  /**
   * Fixed placeholder names. The dictionary and substituent names are null, so callers must handle
   * a missing lookup name.
   */
  String getIUPACName() {return "MolCombination";}
  String getGroupName(boolean needsParentheses) {return "MolCombination";}
  /**
   * Does nothing, so branchIdx and locantIdx keep whatever values they already had.
   */
  void setupConnectionNodes(int[] leafNodes,int[] parentNodes) {}
  String getPrefixName() {return getNodeName(false);}
  String getSuffixName() {return getNodeName(false);}
  String getDictName() {return null;}
  String getSubstName() {return null;}

}
