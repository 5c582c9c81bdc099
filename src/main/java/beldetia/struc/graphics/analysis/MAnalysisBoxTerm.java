package beldetia.struc.graphics.analysis;

import beldetia.struc.MoleculeGraph;

import java.io.Serializable;
import java.util.Locale;

/**
 * A term that an analysis box shows about its molecule: the formula, the molecular weight or
 * the atom count.
 */
public class MAnalysisBoxTerm implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The terms on offer, by their names. */
    public static final String FORMULA = "Formula";
    public static final String MOLECULAR_WEIGHT = "Molecular Weight";
    public static final String ATOM_COUNT = "Atom Count";
    public static final String[] NAMES = {FORMULA, MOLECULAR_WEIGHT, ATOM_COUNT};

    private final String name;

    public MAnalysisBoxTerm(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The line of the term for the molecule: "name: value". */
    public String evaluate(MoleculeGraph mol) {
        String v;
        if (FORMULA.equals(name)) {
            v = mol.getFormula();
        } else if (MOLECULAR_WEIGHT.equals(name)) {
            v = String.format(Locale.ROOT, "%.2f", mol.getMass());
        } else if (ATOM_COUNT.equals(name)) {
            v = Integer.toString(mol.getAtomCount());
        } else {
            v = "?";
        }
        return name + ": " + v;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MAnalysisBoxTerm && ((MAnalysisBoxTerm) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
