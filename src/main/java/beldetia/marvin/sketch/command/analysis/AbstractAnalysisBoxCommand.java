/*
 * Replaces the terms of a document's analysis box with the command's stored list and then
 * refreshes the box. Subclasses decide in getAnalysisBox how the box is found or created. execute
 * clears the box's terms and adds the stored ones in order. It then sets the alignment and has an
 * MAnalysisBoxUpdater rebuild the contents before recomputing the position, and calls doHistorize
 * last.
 */
package beldetia.marvin.sketch.command.analysis;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.DefaultRunnableSketchCommand;
import beldetia.marvin.sketch.swing.modules.analysisbox.MAnalysisBoxUpdater;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.List;

public abstract class AbstractAnalysisBoxCommand extends DefaultRunnableSketchCommand {

    private List<MAnalysisBoxTerm> terms;

    /**
     * Scans the objects by index and stops at the first MAnalysisBox, so when there are two boxes
     * the one with the lower index is used; returns null when the document holds none.
     */
    protected MAnalysisBox getAnalysisBoxFrom(MDocument doc) {
        MAnalysisBox textBox = null;
        for (int i = 0; i < doc.getObjectCount() && textBox == null; i++) {
            MObject o = doc.getObject(i);
            if (o instanceof MAnalysisBox)
                textBox = (MAnalysisBox) o;
        }
        return textBox;
    }

    abstract MAnalysisBox getAnalysisBox(MDocument doc);

    @Override
    public void execute(EditorContext context) {
        isChemicalChange = false;
        MDocument doc = context.getDocument();
        MAnalysisBox textBox = getAnalysisBox(doc);
        textBox.getTerms().clear();
        for (MAnalysisBoxTerm t : terms) {
            textBox.addTerm(t);
        }
        textBox.setHorizontalAlignment(0);
        MAnalysisBoxUpdater updater = new MAnalysisBoxUpdater(textBox);
        updater.updateContents();
        updater.updatePosition();
        doHistorize(context);
    }

    public AbstractAnalysisBoxCommand(List<MAnalysisBoxTerm> terms) {
        this.terms = terms;
    }
}
