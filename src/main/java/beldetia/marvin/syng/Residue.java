package beldetia.marvin.syng;

/**
 * The class to plug in amino acids (already in the dictionary)
 */
public class Residue extends CompositeMoleculeElement {

  public Residue() {}

  /**
   * Fixed placeholder names with no connection setup, so branch and locant indices are left
   * unchanged.
   */
  String getIUPACName() {return "Residue";}
  String getGroupName(boolean needsParentheses) {return "Residue";}
  void setupConnectionNodes(int[] leafNodes,int[] parentNodes) {}
  String getPrefixName() {return getNodeName(false);}
  String getSuffixName() {return getNodeName(false);}
  String getDictName() {return null;}
  String getSubstName() {return null;}

}
