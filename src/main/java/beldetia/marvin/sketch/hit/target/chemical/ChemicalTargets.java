/*
 * Static factories for hit targets, one per kind of object that can be hit. Each pairs the object
 * with the painter transformations, and the text-based kinds also take font settings.
 * MObjectTarget's constructor is package-private, so code outside this package can build one only
 * through mObjectTarget.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.hit.Hitable;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.NoStructure;
import beldetia.struc.Sgroup;

public class ChemicalTargets {

    public static Hitable atomTarget(MolAtom atom, MolPainterTransformations transforms) {
        return new AtomTarget(atom, transforms);
    }

    public static Hitable bondTarget(MolBond bond, MolPainterTransformations transforms) {
        return new BondTarget(bond, transforms);
    }

    /**
     * The weights array is passed on as the same reference the caller holds, so later changes to
     * it are visible to the target.
     */
    public static Hitable atomPairTarget(MolAtom atom1, MolAtom atom2, MolPainterTransformations transforms, double[] weights) {
        return new AtomPairTarget(atom1, atom2, transforms, weights);
    }

    public static Hitable noStructureTarget(NoStructure noStructure, MolPainterTransformations transforms, FontSettings fontSettings) {
        return new NoStructureTarget(noStructure, transforms, fontSettings);
    }

    public static Hitable sgroupTarget(Sgroup group, MolPainterTransformations transforms, FontSettings fontSettings) {
        return new SgroupTarget(group, transforms, fontSettings);
    }

    public static Hitable mObjectTarget(MObject obj, MolPainterTransformations transforms) {
        return new MObjectTarget(obj, transforms);
    }

}
