package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;

/**
 * A checker result as a row of a {@link CheckerTable}: shown by its description, and whether the
 * runner has a fixer for it.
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

    @Override
    public String toString() {
        return result.getDescription();
    }
}
