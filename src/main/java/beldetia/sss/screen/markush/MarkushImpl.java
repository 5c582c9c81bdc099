/*
 * Wraps a molecule as both the given molecule and an R-group molecule, built once by create and
 * held in final fields.
 */
package beldetia.sss.screen.markush;

import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

/**
 * A molecule as a {@link TransformableMarkush}.
 */
public class MarkushImpl implements TransformableMarkush {

    private final Molecule molecule;
    private final RgMolecule rgMolecule;

    private MarkushImpl(Molecule molecule, RgMolecule rgMolecule) {
        this.molecule = molecule;
        this.rgMolecule = rgMolecule;
    }

    /** @throws UnsupportedMarkushException for a reaction */
    public static MarkushImpl create(Molecule m) throws UnsupportedMarkushException {
        // The reaction check runs first, whatever the molecule's class.
        if (m.isReaction()) {
            throw new UnsupportedMarkushException("Reactions are no Markush structures.");
        }
        if (m instanceof RgMolecule) {
            return new MarkushImpl(m, (RgMolecule) m);
        }
        // A plain molecule's clone becomes the root of a new R-group molecule, so the two views
        // are separate objects, unlike the RgMolecule case above.
        RgMolecule rg = new RgMolecule();
        rg.setRoot(m.cloneMolecule());
        return new MarkushImpl(m, rg);
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public RgMolecule getRgMolecule() {
        return rgMolecule;
    }
}
