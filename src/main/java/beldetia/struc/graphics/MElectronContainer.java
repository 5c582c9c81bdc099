package beldetia.struc.graphics;

import beldetia.struc.MObject;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.List;

/**
 * Electrons drawn at an atom (a lone pair or a radical) that electron flow arrows can start from.
 */
public class MElectronContainer extends MObject {
    private static final long serialVersionUID = 1L;
    private final MolAtom atom;

    public MElectronContainer(MolAtom atom) {
        this.atom = atom;
    }

    public MolAtom getAtom() {
        return atom;
    }

    /**
     * The electron containers of the atom's document that sit at the atom.
     */
    public static List<MElectronContainer> collectLonePairContainersOfAtom(MolAtom a) {
        List<MElectronContainer> result = new ArrayList<MElectronContainer>();
        beldetia.struc.MDocument doc = a.getParent() != null ? a.getParent().getDocument() : null;
        if (doc != null) {
            for (int i = 0; i < doc.getObjectCount(); ++i) {
                if (doc.getObject(i) instanceof MElectronContainer
                        && ((MElectronContainer) doc.getObject(i)).atom == a) {
                    result.add((MElectronContainer) doc.getObject(i));
                }
            }
        }
        return result;
    }
}
