/*
 * Lets the transform Transformer serve as a ReactionPerformer by turning a reaction molecule into
 * its transformation schema.
 */
package beldetia.reaction;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.reaction.ReactionPerformer;

/**
 * The reaction performer that ReactionPerformerFactory loads by name: the transform Transformer.
 */
public class Transformer extends beldetia.transform.Transformer implements ReactionPerformer {

    @Override
    public boolean setReaction(Molecule reaction) {
        RxnMolecule rxn = RxnMolecule.getReaction(reaction);
        // If no reaction results, or it lacks reactants or products, false is returned and the
        // current schema is left untouched.
        if (rxn == null || rxn.getReactantCount() < 1 || rxn.getProductCount() < 1) {
            return false;
        }
        setSchema(rxn);
        return true;
    }
}
