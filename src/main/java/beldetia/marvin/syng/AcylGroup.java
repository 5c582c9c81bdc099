/*
 * Names an acyl group attached to a parent molecule and numbers its atoms for IUPAC naming. The
 * name getters return dictName, while an AliphaticChain bound to the same molecule holds the chain
 * atoms. Callers set the root atom before setupAliphaticChain, which seeds the chain from it. For
 * a cyclic group they also register ring start atoms before generateIUPACNumbering. Numbering
 * fills IUPAC_Numbering, indexed by atom index, either from a ring walk chosen by substituent
 * locants or from a breadth-first walk of the chain.
 */
package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Vector;

/**
 * Acyl group, e.g. salts, esters
 *
 *
 */
public class AcylGroup extends CompositeMoleculeElement
{
  Molecule queryMol;
  String dictName;
  AliphaticChain ac;
  MolAtom root;
  /**
   * Created on first use by addToRingStartAtoms; the cyclic numbering only acts when it holds
   * exactly one atom.
   */
  Vector ringStartAtoms;
  int[] groupRingIndices;

  /**
   * default constructor, crteates a new empty object anchored to a
   * molecule passed as argument
   *
   * @param m   parent molecule
   */
  public AcylGroup(Molecule m)
  {
   pMol =  m;
   ac =  new AliphaticChain(pMol);
  }
  
  String getPrefixName() 
  {
   return dictName;
  }
  
  String getSuffixName()
  {
   return dictName;
  }
  
  String getGroupName(boolean needsParentheses)
  {
   return dictName;
  }

  void setupConnectionNodes(int[] leafNodes, int[] parentNodes)
  {
  }

  void setQueryMol(Molecule qm)
  {
    queryMol =  qm;
  }

  String getNodeName()
  {
   return getNodeName(false);
  }

  /**
   * returns the main string of composite functional group
   *
   */
  String getNodeName(boolean isFunctionalised)
  {
    String nn =  "";

    int[] acIdx =  ac.getCompositeIndices();
    // The dictionary name is used only when the chain does not span exactly two atoms; a two-atom
    // chain gives an empty string.
    if (acIdx == null || acIdx.length != 2)
    nn =  dictName;

    return nn;
  }

  /**
   * Renumbers atoms for the nodename
   *
   *
   */
  void generateIUPACNumbering()
  {
    if (isGroupCyclic())
    {
      int[] ringOrder =  getRingAtomIndices();
      if (ringStartAtoms.size() == 1)
      {
        MolAtom rs =  (MolAtom)ringStartAtoms.firstElement();
        int rsIdx =  pMol.indexOf(rs);
        int rsArrayIdx =  intArrayContains(ringOrder,rsIdx);
        // The ring position after the start atom sets the forward direction, wrapping past the
        // end. For example, ringOrder {4,7,2} with start atom 7 at position 1 gives direction
        // position 2, and the reverse step below gives position 0.
        int dirArrayIdx =  (rsArrayIdx == ringOrder.length-1) ? 0 : rsArrayIdx + 1;
        int[] forward =  reorderRing(rsArrayIdx,dirArrayIdx,ringOrder);
        String dirForward =  generateConnectedGroupString(cFGroups,rs,forward);
        dirForward += generateBranchNumString(forward);
        dirArrayIdx =  (rsArrayIdx == 0) ? ringOrder.length-1 : rsArrayIdx-1;
        int[] reverse =  reorderRing(rsArrayIdx,dirArrayIdx,ringOrder);
        String dirReverse =  generateConnectedGroupString(cFGroups,rs,reverse);
        dirReverse += generateBranchNumString(reverse);
        // The direction whose connection-then-branch locant string sorts lower wins; equal strings
        // choose reverse.
        ringOrder =  (dirForward.compareTo(dirReverse) < 0) ? forward : reverse;
        int maxIdx =  0;
        for(int i = 0;i < ringOrder.length; i++)
        {
          if (maxIdx < ringOrder[i])
            maxIdx =  ringOrder[i];
        }
        // Sized to the largest atom index so it can be looked up by atom index; atoms outside the
        // walk keep 0, and positions start at 1.
        IUPAC_Numbering =  new int[maxIdx +1];
        for(int i = 0;i < ringOrder.length;i++)
        {
          IUPAC_Numbering[ringOrder[i]] =  i + 1;
        }
      }
    }
    else if (!dictName.equals("formyl") && !dictName.equals("acetyl")) // Hack for formyl and acetyl group
    {
      int[] acIdx =  ac.getCompositeIndices();
      // The walk starts at the chain's locant atom and stays inside the chain atoms, so the order
      // of discovery becomes the numbering.
      BreadthFirstSearch bfs =  new BreadthFirstSearch(pMol.getCtab());
      bfs.setRootNode(ac.getLocantIdx());
      int[] chainOrder =  bfs.doBreadthFirstSearch(acIdx);
      int maxIdx =  0;
      for(int i = 0;i < chainOrder.length;i++)
      {
        if (maxIdx < chainOrder[i])
          maxIdx =  chainOrder[i];
      }
      IUPAC_Numbering =  new int[maxIdx + 1];
      for(int i = 0;i < chainOrder.length;i++)
      {
        IUPAC_Numbering[chainOrder[i]] =  i + 1;
      }
    }
    
  }

  void addToRingStartAtoms(MolAtom a)
  {
    if (ringStartAtoms == null)
      ringStartAtoms = new Vector();

    ringStartAtoms.add(a);
  }

  String generateConnectedGroupString(Vector groupV, MolAtom a1, int[] ringOrder)
  {
    String connected =  new String();
    for(int i = 0;i < ringOrder.length;i++)
    {
      int atomIdx =  ringOrder[i];
      MolAtom a =  pMol.getAtom(atomIdx);
      for(int j = 0;groupV != null && j < groupV.size();j++)
      {
        CompositeMoleculeElement g =  (CompositeMoleculeElement)groupV.elementAt(j);
        if (g.isGroupConnectedTo(a))
          connected = connected + (new Character(Character.forDigit(i+1,32))).toString();
      }
    }
    return connected;
  }

  String generateBranchNumString(int[] ringOrder)
  {
    String branchStr =  new String();
    for(int i = 0;i < ringOrder.length;i++)
    {
      MolAtom a =  pMol.getAtom(ringOrder[i]);
      int bc =  a.getBondCount();
      // Only atoms with more than two bonds are checked; each neighbour outside compositeIndices
      // adds that position's digit.
      if (bc > 2)
      {
        for(int j = 0;j < bc;j++)
        {
          MolBond bond =  a.getBond(j);
          MolAtom other =  bond.getOtherAtom(a);
          int otherIdx =  pMol.indexOf(other);

          if (intArrayContains(compositeIndices,otherIdx) < 0)
            branchStr = branchStr + (new Character(Character.forDigit(i+1,32))).toString();
        }
      }
    }
    return branchStr;
  }

  void setRootAtom(MolAtom a)
  {
    root =  a;
  }

  void setupAliphaticChain(int[] indices)
  {
    // Needs setRootAtom first, since the locant is the root's index.
    ac.setLocantIdx(pMol.indexOf(root));

    if (indices != null && indices.length > 0)
    {
      addChild(ac);
      ac.setDictionary(dict);
      ac.setCompositeIndices(indices);
      int[] connectionPoints =  findConnectionPoints(ac);

      if (connectionPoints.length > 0)
        ac.setBranchIdx(connectionPoints[0]);
      
      ac.setLongestChainFlag(true);
    }
    else
    {
      ac.setDictionary(dict);
      int[] rootAtomIdx =  new int[1];
      rootAtomIdx[0] =  pMol.indexOf(root);
      ac.setCompositeIndices(rootAtomIdx);
      ac.setBranchIdx(rootAtomIdx[0]);
      ac.setLongestChainFlag(true);
    }
  }

  AliphaticChain getAliphaticChain()
  {
    return ac;
  }

  MolAtom getRootAtom()
  {
    return root;
  }

  String getSubstName()
  {
    return null;
  }

  String getDictName()
  {
    return null;
  }
}
