/*
 * Removes one graphical object from the document and resets the editor. If the document is left
 * empty the view transform returns to identity. A history entry is recorded.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;

public class RemoveMObjectCommand extends DefaultRunnableSketchCommand {

    private final MObject object;

    public RemoveMObjectCommand(MObject object) {
        this.object = object;
        // Marks the command as not changing the chemistry.
        this.isChemicalChange = false;
    }

    @Override
    public void execute(EditorContext context) {
        MDocument document = context.getDocument();

        context.removeObject(document, object);
        context.resetEditor();
        if (document.isEmpty()) {
            context.setIdentityTransform();
        }
        doHistorize(context);
    }

}
