/*
 * Wraps a molecule graph as a document object; the graph is set once in the constructor and
 * returned as the same reference.
 */
package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;

/**
 * The document object that holds a molecule graph.
 */
public class MChemicalStruct extends MObject {
    private static final long serialVersionUID = 1L;
    private final MoleculeGraph molg;

    public MChemicalStruct(MoleculeGraph molg) {
        this.molg = molg;
    }

    public MoleculeGraph getMoleculeGraph() {
        return molg;
    }
}
