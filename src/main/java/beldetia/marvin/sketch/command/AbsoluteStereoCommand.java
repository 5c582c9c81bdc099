/*
 * Sets the contained molecule's absolute stereo flag to the value fixed at construction, then
 * records a history step and returns a new worker.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.Molecule;

/**
 * Switches the absolute stereo (chiral) flag of the structure on or off.
 */
public class AbsoluteStereoCommand extends DefaultCallableSketchCommand {

    private final boolean absolute;

    public AbsoluteStereoCommand(boolean absolute) {
        this.absolute = absolute;
    }

    @Override
    public SketchCommandWorker call(EditorContext context) {
        Molecule mol = context.getContainedMolecule();
        if (mol != null) {
            mol.setAbsStereo(absolute);
        }
        // The history step is recorded even when there is no contained molecule and nothing
        // changed.
        doHistorize(context);
        return new SketchCommandWorker();
    }
}
