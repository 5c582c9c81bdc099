/*
 * Accepts exactly the atoms that a CyclicAtomFilter calls non-cyclic; setWholeMolecule must run
 * first, since it creates and primes that filter.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class AcyclicAtomFilter implements CalculatorFilter {

    private CyclicAtomFilter cyclicFilter;

    @Override
    public boolean acceptAtom(MolAtom a, int origIdx) {
        return !cyclicFilter.isCyclicAtom(a, origIdx);
    }

    @Override
    public void setWholeMolecule(Molecule m) {
        cyclicFilter = new CyclicAtomFilter();
        cyclicFilter.setWholeMolecule(m);
    }
    
}
