package beldetia.marvin.syng;

import beldetia.struc.Molecule;

import java.util.Vector;

/**
 * Base for builders that each turn part of a molecule into a naming element. unclassifiedIdx holds
 * the atom indices not yet given to any element.
 */
public abstract class MolAbstractBuilder {
    protected Vector unclassifiedIdx=new Vector();


    /**
     * Descendants can implement methods about the part they can build. Those not over-
     * ridden by the descendant return null
     */
    public AliphaticChain BuildAliphaticChain() {return null;}
    /**
     * Callers must check for null, since only overriding descendants return an element.
     */
    public HeteroGroup BuildCharacteristicGroup() {return null;}
    public RingSystem BuildRingSystem() {return null;}
    public Residue BuildResidue() {return null;}
    public MolCombination BuildMolCombination() {return null;}

    public abstract CompositeMoleculeElement getProduct();

    protected MolAbstractBuilder() {}
    /**
     * Starts with every atom index 0..n-1 unclassified. The list is empty for a molecule with no
     * atoms or when the no-argument constructor is used.
     */
    protected MolAbstractBuilder(Molecule mol) {
	// create Vector of indices from zero to mol.getAtomCount()-1
	for(int i=0;i<mol.getAtomCount();i++)
	    unclassifiedIdx.add(new Integer(i));
    }
    
}
