/*
 * Empties the document and selection, resets the editor, view transform and stereo state, and
 * blanks the remaining molecule's name and properties. It returns a SketchCommandWorker holding
 * the panel updates that still need to be applied.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;

public class NewCommand extends DefaultCallableSketchCommand {

    @Override
    public SketchCommandWorker call(EditorContext context) {
        context.getDocument().clear();
        context.getSelection().clear();
        context.restoreNonReactionIfPossible();
        context.resetEditor();
        context.setIdentityTransform();
        context.invokeSelectionChangedEvent();
        context.clearLastSelectionToPrepareHistorizing();
        SketchCommandWorker worker = null;

        // Absolute stereo is switched off without its own history entry, and its worker becomes
        // the one returned here, with a tool reset added.
        AbsoluteStereoCommand cmd = new AbsoluteStereoCommand(false);
        cmd.shouldHistorize = false;

        worker = cmd.call(context);
        worker.resetTool();

        MDocument doc = context.getDocument();
        Molecule molecule = context.getContainedMolecule();

        if (doc != null) {
            if (molecule != null) {
                molecule.setName("");
                // Each property value is set to null by key; the name is set to the empty string.
                for (int i = 0; i < molecule.getPropertyCount(); i++) {
                    String key = molecule.getPropertyKey(i);
                    molecule.setProperty(key, null);
                }
            }
            PageSettings ps = doc.getPageSettings();
            // Page settings are reset only when multi-page layout is on, and only then is a status
            // bar update requested.
            if (ps.isMultiPageEnabled()) {
                ps.reset();
                worker.setStatusbarUpdate();
            }
        }

        if (molecule != null) {
            worker.setValenceCheck(molecule);
        }

        // Scrollbars are disabled and the file is set to null, so the panel no longer refers to
        // the previous file.
        worker.enableScrollbars(false);
        worker.setFile(null);
        doHistorize(context);
        return worker;
    }



}
