package beldetia.sss.search;

/**
 * Search with reactions as query and target.
 */
public class ReactionSearch extends MolSearch {

    /**
     * The stereo change between a reactant atom and a product atom of the target reaction, both
     * given by their index in the reaction: 2 retention (same parity), 1 inversion, 0 when either
     * is no stereo centre.
     */
    public int reactionStereoType(int reactantAtom, int productAtom) {
        int p1 = target.getParity(reactantAtom);
        int p2 = target.getParity(productAtom);
        if ((p1 != 16 && p1 != 32) || (p2 != 16 && p2 != 32)) {
            return 0;
        }
        return p1 == p2 ? 2 : 1;
    }
}
