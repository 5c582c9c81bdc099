package beldetia.sss.search;

import beldetia.struc.Molecule;
import beldetia.util.search.MolSearcher;

/**
 * The searcher that MolSearcherFactory loads by name: a MolSearch on aromatized copies of the
 * query and the target, so Kekulé and aromatic forms match.
 */
public class StandardizedMolSearch extends MolSearch implements MolSearcher {

    @Override
    public void setQuery(Molecule query) {
        Molecule q = query.cloneMolecule();
        q.aromatize();
        super.setQuery(q);
    }

    @Override
    public void setTarget(Molecule target) {
        Molecule t = target.cloneMolecule();
        t.aromatize();
        super.setTarget(t);
    }
}
