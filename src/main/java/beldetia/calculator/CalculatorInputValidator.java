/*
 * Checks a molecule against a caller-chosen list of error kinds and returns the ones that apply,
 * in the list's order. getErrorList decides emptiness once and handles NOINPUT itself. It asks
 * hasError about each other kind only when the molecule has atoms, so an empty or null molecule
 * never gets more than NOINPUT. hasError reads atoms and bonds from the graph union, but reads
 * S-groups, reaction status and R-group definitions from the molecule itself.
 */
package beldetia.calculator;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether a molecule can be the input of a calculator: each CalculatorError names one kind
 * of input that calculators refuse.
 */
public final class CalculatorInputValidator {

    private CalculatorInputValidator() {
    }

    /** A kind of input that a calculator refuses, with its message. */
    public enum CalculatorError {
        NOINPUT("No input molecule."),
        QUERY("Query molecules are not supported: the molecule has query atoms or bonds."),
        MULTICENTER("Multicenter S-groups are not supported."),
        SRUSGROUP("Repeating unit (SRU) S-groups are not supported."),
        PSEUDOATOM("Pseudo atoms are not supported."),
        REACTION("Reactions are not supported."),
        RGROUP("R-groups are not supported."),
        VALENCE("The molecule has a valence error.");

        private final String message;

        CalculatorError(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The errors of the given list that the molecule has, in the order of the list. An empty
     * molecule has only NOINPUT (if listed).
     */
    public static List<CalculatorError> getErrorList(Molecule mol, List<CalculatorError> checks) {
        List<CalculatorError> errors = new ArrayList<CalculatorError>();
        // The null test comes first, so getGraphUnion is never called on a null molecule.
        boolean empty = mol == null || mol.getGraphUnion().getAtomCount() == 0;
        for (CalculatorError e : checks) {
            // A listed NOINPUT is added only for an empty molecule. Every other kind is skipped
            // when the molecule is empty, which also keeps a null molecule out of hasError.
            if (e == CalculatorError.NOINPUT ? empty : !empty && hasError(mol, e)) {
                errors.add(e);
            }
        }
        return errors;
    }

    private static boolean hasError(Molecule mol, CalculatorError e) {
        MoleculeGraph g = mol.getGraphUnion();
        switch (e) {
            case QUERY:
                for (int i = 0; i < g.getAtomCount(); i++) {
                    MolAtom a = g.getAtom(i);
                    // Since && binds tighter than ||, an atom list always counts as a query, while
                    // other query atoms count only when they are not R-group atoms; those are left
                    // to the RGROUP check.
                    if (a.getAtno() == MolAtom.LIST || a.isQuery() && a.getAtno() != MolAtom.RGROUP) {
                        return true;
                    }
                }
                for (int k = 0; k < g.getBondCount(); k++) {
                    int t = g.getBond(k).getType();
                    // Any bond type above 4 makes the molecule a query; types up to 4 pass.
                    if (t > 4) {
                        return true;
                    }
                }
                return false;
            case MULTICENTER:
            case SRUSGROUP:
                // MULTICENTER and SRUSGROUP share this loop, and e chooses which S-group class to
                // look for.
                for (Sgroup sg : mol.getSgroupArray()) {
                    if (e == CalculatorError.MULTICENTER ? sg instanceof MulticenterSgroup
                        : sg instanceof RepeatingUnitSgroup) {
                        return true;
                    }
                }
                return false;
            case PSEUDOATOM:
                for (int i = 0; i < g.getAtomCount(); i++) {
                    if (g.getAtom(i).getAtno() == MolAtom.PSEUDO) {
                        return true;
                    }
                }
                return false;
            case REACTION:
                return mol.isReaction();
            case RGROUP:
                // Either R-group definitions on an RgMolecule or a single R-group atom in the
                // graph union is enough.
                if (mol instanceof RgMolecule && ((RgMolecule) mol).getRgroupCount() > 0) {
                    return true;
                }
                for (int i = 0; i < g.getAtomCount(); i++) {
                    if (g.getAtom(i).getAtno() == MolAtom.RGROUP) {
                        return true;
                    }
                }
                return false;
            case VALENCE:
                for (int i = 0; i < g.getAtomCount(); i++) {
                    if (g.getAtom(i).hasValenceError()) {
                        return true;
                    }
                }
                return false;
            // NOINPUT arrives here and counts as no error, because getErrorList decides it without
            // calling hasError.
            default:
                return false;
        }
    }
}
