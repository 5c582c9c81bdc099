/*
 * Writes the stored terms into the box that getAnalysisBoxFrom finds; unlike the placing command,
 * it never creates a box of its own.
 */
package beldetia.marvin.sketch.command.analysis;

import beldetia.struc.MDocument;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.util.List;

public class UpdateAnalysisBox extends AbstractAnalysisBoxCommand {
    public UpdateAnalysisBox(List<MAnalysisBoxTerm> terms) {
        super(terms);
    }

    @Override
    MAnalysisBox getAnalysisBox(MDocument doc) {
        return getAnalysisBoxFrom(doc);
    }
}
