package beldetia.marvin.syng;

/**
 * A composite class to form aliases to previous terminal composite elements
 */
public class MolComposite extends CompositeMoleculeElement {
  CompositeMoleculeElement core;
  /**
   * core must be non-null before any name or connection method is called. Every one of them
   * delegates to it without a check.
   */
  public MolComposite(CompositeMoleculeElement theCore) {
    super();
    core=theCore;
  }

  String getNodeName(boolean isFunctionalised) {return core.getNodeName(isFunctionalised);}
  String getNodeName() {return core.getNodeName(false);}
  String getGroupName(boolean needsParentheses) {return core.getGroupName(needsParentheses);}
  /**
   * Passing the call through is what sets the branch and locant indices, so this must not be
   * skipped.
   */
  void setupConnectionNodes(int[] leafNodes, int[] parentNodes) {
    // sets Composite's branchIdx & locantIdx
    core.setupConnectionNodes(leafNodes,parentNodes);
  }
  /**
   * Goes through this class's getNodeName, so prefix and suffix always equal the core's
   * unfunctionalised node name.
   */
  String getPrefixName() {return getNodeName(false);}
  String getSuffixName() {return getNodeName(false);}
  String getDictName() {return null;} // not necessary
  String getSubstName() {return null;}

}
