package beldetia.struc.graphics;

import beldetia.struc.MDocument;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

/**
 * An electron flow arrow from a source (an electron container, atom or bond) to a sink (an atom
 * or, for an incipient bond, an atom pair).
 */
public class MEFlow extends MPolyline {
    private static final long serialVersionUID = 1L;
    private final Object[] molObjects;

    public MEFlow(Object source, Object sink, MPoint tail, MPoint head) {
        super(true, tail, head);
        molObjects = new Object[] {source, sink};
    }

    /** 0 gives the source, 1 the sink. */
    public Object getMolObject(int i) {
        return molObjects[i];
    }

    /**
     * The electron flows of the atom's document whose sink is the atom.
     */
    public static List<MEFlow> getEFlowsToAtom(MolAtom a) {
        List<MEFlow> result = new ArrayList<MEFlow>();
        MDocument doc = a.getParent() != null ? a.getParent().getDocument() : null;
        if (doc != null) {
            for (int i = 0; i < doc.getObjectCount(); ++i) {
                if (doc.getObject(i) instanceof MEFlow && ((MEFlow) doc.getObject(i)).molObjects[1] == a) {
                    result.add((MEFlow) doc.getObject(i));
                }
            }
        }
        return result;
    }

    /**
     * Drops a source container of the atom that is no longer in the document: the flow then
     * starts at the atom itself.
     */
    public void resetBaseElectronContainer(MolAtom a, MDocument doc) {
        if (molObjects[0] instanceof MElectronContainer && ((MElectronContainer) molObjects[0]).getAtom() == a
                && !MElectronContainer.collectLonePairContainersOfAtom(a).contains(molObjects[0])) {
            molObjects[0] = a;
        }
    }

    /** The arrow's ends follow its source and sink; nothing is cached here. */
    public void setSkipsToEndPoints() {
    }
}
