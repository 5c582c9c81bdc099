package beldetia.marvin.sketch.swing.templates;

import beldetia.struc.Molecule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The templates of the sketcher: the structures whose layout 2D clean keeps where they occur.
 */
public class TemplateHandler implements Serializable {

    private static final long serialVersionUID = 1L;


    private final List<Molecule> clean2DTemplates = new ArrayList<Molecule>();

    public void addClean2DTemplate(Molecule m) {
        clean2DTemplates.add(m);
    }

    /** The 2D clean templates; empty unless some were added. */
    public Molecule[] getClean2DTemplates() {
        return clean2DTemplates.toArray(new Molecule[0]);
    }
}
