package beldetia.sss.screen.extstatcheck;

import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.Iterator;
import java.util.List;

/**
 * This class is capable of iterating over the atoms chain with various filters.
 */
class AtomIterator implements Iterator<MolAtom> {

    private MoleculeGraph mg;
    private int current = 0;
    private QADExtStatStorage st;
    private int[] atomMap;
    private List<CalculatorFilter> filters;

    /**
     * Constructor of the iterator with a sophisticated filter list.
     *
     * @param mg molecule to iterate over
     * @param atomMap mapping between current atom indexes and original ones.
     * @param st the statistics storage
     * @param filters filters may or may not allow a given atom to be
     * considered.
     */
    public AtomIterator(MoleculeGraph mg, int[] atomMap, QADExtStatStorage st, List<CalculatorFilter> filters) {
        this.mg = mg;
        this.atomMap = atomMap;
        this.st = st;
        this.filters = filters;
    }

    /**
     * Constructor of the iterator with a sophisticated filter list.
     *
     * @param mg molecule to iterate over
     * @param atomMap mapping between current atom indexes and original ones.
     * @param filters filters may or may not allow a given atom to be
     * considered.
     */
    public AtomIterator(MoleculeGraph mg, int[] atomMap, List<CalculatorFilter> filters) {
        this(mg, atomMap, null, filters);
    }
    
    /**
     * Constructor of the iterator with the original atom indexes.
     *
     * @param mg molecule to iterate over
     * @param st the statistics storage
     * @param filters filters may or may not allow a given atom to be
     * considered.
     */
    public AtomIterator(MoleculeGraph mg, QADExtStatStorage st, List<CalculatorFilter> filters) {
        this(mg, null, st, filters);
    }
    
    /**
     * Constructor of the iterator with the original atom indexes.
     *
     * @param mg molecule to iterate over
     * @param filters filters may or may not allow a given atom to be
     * considered.
     */
    public AtomIterator(MoleculeGraph mg, List<CalculatorFilter> filters) {
        this(mg, null, null, filters);
    }

    @Override
    public boolean hasNext() {
        // goes forward until finds the next acceptable atom or reaches the end.
        boolean accept = false;
        // hasNext moves current past the atom it accepts and next returns atom current - 1, so
        // call hasNext exactly once before each next; a second call skips an atom.
        while (current < mg.getAtomCount() && !accept) {
            MolAtom atom = mg.getAtom(current);
            // starts with this quite vague assumption. 
            accept = true;
            if (st != null) {
                // Atomic numbers above 109 pass the storage check even when they are not handled
                // atom types.
                accept = st.isHandledAtomType(atom.getAtno()) || atom.getAtno() > 109;
            }

            if (filters != null && accept) {
                // Without an atom map every filter gets -1 as the original index.
                int origIdx = -1;
                if (atomMap != null) {
                    origIdx = atomMap[current];
                }
                Iterator<CalculatorFilter> filterIt = this.filters.iterator();
                while (filterIt.hasNext()) {
                    CalculatorFilter statFilter = filterIt.next();
                    // An atom is accepted only if every filter accepts it; the first rejection
                    // ends the check.
                    accept = statFilter.acceptAtom(atom, origIdx);
                    // BREAK combined with acceptance.
                    if (!accept) {
                        break;
                    }
                }
            }

            current++;
        }
        // False when the atoms run out without an accepted one, including when the iteration was
        // already at the end.
        return accept;
    }

    @Override
    public MolAtom next() {
        // Does not check bounds; it relies on a preceding hasNext that returned true.
        return mg.getAtom(current - 1);
    }

    /**
     * Not supported.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
