package beldetia.util.reaction;

import beldetia.struc.Molecule;

/**
 * Applies one reaction to molecules; made by {@link ReactionPerformerFactory}.
 */
public interface ReactionPerformer {

    /**
     * Sets the reaction to apply.
     * @return false if the molecule is not a reaction with reactant and product
     */
    boolean setReaction(Molecule reaction);

    /** The target with the reaction applied at every place it matches. */
    Molecule transform(Molecule target) throws Exception;
}
