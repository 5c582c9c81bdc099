/*
 * Enumerates products of a reaction schema one substructure hit at a time: setSchema and
 * setReactant load aromatized copies of the first reactant and of the input as query and target,
 * and each react call applies the next hit.
 */
package beldetia.transform;

import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.search.sss.SubstructureSearch;

public class MReactor extends ReactionPerformer {

    private final SubstructureSearch search = new SubstructureSearch ();
    private Molecule target;

    @Override
    public void setSchema(RxnMolecule schema) throws IllegalArgumentException {
        super.setSchema(schema);
        Molecule query = getReactant().cloneMoleculeWithDocument();
        query.aromatize();
        search.setQuery(query);
    }

    public void setReactant (Molecule reactant) {
        target = reactant;
        Molecule searchTarget = reactant.cloneMoleculeWithDocument();
        searchTarget.aromatize();
        search.setTarget(searchTarget);
    }

    public Molecule react () {
        if (search.hasNextHit()) {
            int [] result = search.nextHit();
            // Each hit edits a new copy of the unaromatized input, so earlier products are left
            // intact; null means no hit is left.
            Molecule target = this.target.cloneMolecule();
            performReaction(target, result);
            return target;
        }
        return null;
    }
    
}
