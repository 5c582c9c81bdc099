package beldetia.struc.graphics;

import beldetia.struc.Molecule;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * A text box that shows terms calculated for a molecule of its document (formula, weight ...).
 */
public class MAnalysisBox extends MTextBox {

    private static final long serialVersionUID = 1L;

    private final Molecule molecule;
    private final List<MAnalysisBoxTerm> terms = new ArrayList<MAnalysisBoxTerm>();

    public MAnalysisBox(Molecule molecule) {
        this.molecule = molecule;
        setAutoSize(true);
    }

    public Molecule getMolecule() {
        return molecule;
    }

    /** The terms shown, in order (the list itself). */
    public List<MAnalysisBoxTerm> getTerms() {
        return terms;
    }

    public void addTerm(MAnalysisBoxTerm t) {
        terms.add(t);
    }
}
