package beldetia.marvin.sketch.hit;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.struc.MDocument;

import java.util.Collection;

/**
 * Collects the targets of a kind (atoms, bonds, S-groups, graphic objects, No-Structure
 * labels) that a tool can point at in a document.
 */
public interface TargetCollector {

    Collection<Hitable> collectTargets(MDocument doc, MolPainterTransformations transformations);
}
