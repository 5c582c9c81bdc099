package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.struc.MolAtom;
import beldetia.struc.RgMolecule;

/**
 * A checker result as a row of a {@link CheckerTable}: shown by its description and the R-groups it
 * concerns, and whether the runner has a fixer for it.
 */
public class CheckerResultWrapper {

    private final CheckerRunner runner;
    private final StructureCheckerResult result;

    public CheckerResultWrapper(CheckerRunner runner, StructureCheckerResult result) {
        this.runner = runner;
        this.result = result;
    }

    public StructureCheckerResult getResult() {
        return result;
    }

    public boolean isFixable() {
        return runner != null && !runner.getFixers(result).isEmpty();
    }

    /** The description, then the R-groups of the result's atoms (an R-atom's, or the member's holding it). */
    @Override
    public String toString() {
        java.util.Set<String> where = new java.util.LinkedHashSet<String>();
        RgMolecule markush = result.getMolecule() instanceof RgMolecule ? (RgMolecule) result.getMolecule() : null;
        for (MolAtom a : result.getAtoms()) {
            if (a.getAtno() == MolAtom.RGROUP) {
                where.add("R" + a.getRgroup());
            }
            for (int i = 0; markush != null && a.getAtno() != MolAtom.RGROUP && i < markush.getRgroupCount(); i++) {
                for (int j = 0; j < markush.getRgroupMemberCount(i); j++) {
                    if (markush.getRgroupMember(i, j).indexOf(a) >= 0) {
                        where.add("R" + markush.getRgroupId(i));
                    }
                }
            }
        }
        return where.isEmpty() ? result.getDescription() : result.getDescription() + ": " + String.join(", ", where);
    }
}
