package beldetia.marvin.sketch.swing.modules.analysisbox;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.command.analysis.PlaceAnalysisBoxCommand;
import beldetia.marvin.sketch.command.analysis.UpdateAnalysisBox;
import beldetia.marvin.sketch.swing.CommandExcecutor;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.BoxLayout;

/**
 * The analysis box dialog: which terms the box shows. OK places a new box under the molecule
 * or updates the document's box.
 */
public class EditAnalysisBoxUI {

    /** Shows the dialog; on OK the chosen terms go into the box through the executor. */
    public void showDialog(EditorContext context, CommandExcecutor executor, Window window) {
        MAnalysisBox box = findBox(context.getDocument());
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        List<JCheckBox> checks = new ArrayList<JCheckBox>();
        for (String name : MAnalysisBoxTerm.NAMES) {
            JCheckBox c = new JCheckBox(name, box == null ? MAnalysisBoxTerm.FORMULA.equals(name)
                : box.getTerms().contains(new MAnalysisBoxTerm(name)));
            checks.add(c);
            panel.add(c);
        }
        int r = JOptionPane.showConfirmDialog(window, panel, "Analysis Box", JOptionPane.OK_CANCEL_OPTION,
                                              JOptionPane.PLAIN_MESSAGE);
        if (r == JOptionPane.OK_OPTION) {
            List<MAnalysisBoxTerm> terms = new ArrayList<MAnalysisBoxTerm>();
            for (JCheckBox c : checks) {
                if (c.isSelected()) {
                    terms.add(new MAnalysisBoxTerm(c.getText()));
                }
            }
            apply(executor, box != null, terms);
        }
    }

    /** Places a new box with the terms, or updates the document's box. */
    static void apply(CommandExcecutor executor, boolean update, List<MAnalysisBoxTerm> terms) {
        executor.execute(update ? new UpdateAnalysisBox(terms) : new PlaceAnalysisBoxCommand(terms));
    }

    private static MAnalysisBox findBox(MDocument doc) {
        for (int i = 0; i < doc.getObjectCount(); ++i) {
            MObject o = doc.getObject(i);
            if (o instanceof MAnalysisBox) {
                return (MAnalysisBox) o;
            }
        }
        return null;
    }
}
