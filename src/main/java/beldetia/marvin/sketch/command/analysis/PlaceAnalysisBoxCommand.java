/*
 * Gets the document's first analysis box, or creates one for the primary molecule and adds it to
 * the document when none exists, so execute receives a box either way.
 */
package beldetia.marvin.sketch.command.analysis;

import beldetia.struc.MDocument;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.List;

public class PlaceAnalysisBoxCommand extends AbstractAnalysisBoxCommand {

    public PlaceAnalysisBoxCommand(List<MAnalysisBoxTerm> terms) {
        super(terms);
    }

    @Override
    MAnalysisBox getAnalysisBox(MDocument doc) {
        MAnalysisBox box = getAnalysisBoxFrom(doc);
        if (box == null) {
            box = new MAnalysisBox(doc.getPrimaryMolecule());
            doc.addObject(box);
        }
        return box;
    }
}
