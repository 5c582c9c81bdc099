package beldetia.core.calculations;

import beldetia.struc.CTransform3D;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

/**
 * A chain of superatom S-groups (amino acid residues) linked from attachment point 2 of one to
 * attachment point 1 of the next, in sequence order.
 */
public interface SGroupChain {

    /** Sets the transform the chain is painted with; lanes are rows on the screen. */
    void setTransform(CTransform3D t);

    /** Whether the chain is drawn as a sequence: all its groups are contracted amino acids. */
    boolean isRealChain();

    /** Whether the two groups of the chain stand in the same row. */
    boolean isInSameLane(SuperatomSgroup a, SuperatomSgroup b);

    /** Whether the last group bonds back to the first. */
    boolean isCyclic();

    /** The bond from the last group back to the first, or null. */
    MolBond getCyclicBond();

    SuperatomSgroup getLeftEnd();

    SuperatomSgroup getRightEnd();

    /** The position of the superatom's group in the chain from 0, or -1. */
    int getOrder(SgroupAtom a);

    boolean contains(SuperatomSgroup sg);
}
