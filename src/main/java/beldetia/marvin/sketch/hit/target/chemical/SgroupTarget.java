/*
 * A hit target for an S-group. A contracted superatom group is hit within the radius of its
 * superatom's screen location. Any other group is hit only in a band around the screen bounding
 * box of its atoms: the band lies between one and two radii outside that box, so points over the
 * atoms themselves do not hit the group.
 */
package beldetia.marvin.sketch.hit.target.chemical;

import beldetia.marvin.paint.internal.MolPainterTransformations;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.sketch.hit.PointedObject;
import beldetia.marvin.sketch.hit.SgroupPO;
import beldetia.struc.MolAtom;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * An S-group: a contracted superatom is hit at its label, other groups on the frame around their
 * atoms (where their brackets stand).
 */
class SgroupTarget extends AbstractChemicalTarget {

    private final Sgroup group;

    SgroupTarget(Sgroup group, MolPainterTransformations transforms, FontSettings fontSettings) {
        super(transforms);
        this.group = group;
    }

    public boolean contains(Point2D point, double hitRadius) {
        // A contracted superatom shows as one label, so only its location counts.
        if (group instanceof SuperatomSgroup && group.isContracted()) {
            return screen(((SuperatomSgroup) group).getSuperAtom().getLocation()).distance(point) <= hitRadius;
        }
        // A group with no atoms is never hit, which also keeps r from staying null below.
        if (group.getAtomCount() == 0) {
            return false;
        }
        // The first atom seeds a zero-size box, and each later atom stretches it.
        Rectangle2D r = null;
        for (MolAtom a : group.getAtomArray()) {
            Point2D p = screen(a.getLocation());
            if (r == null) {
                r = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
            } else {
                r.add(p);
            }
        }
        // The outer frame reaches 2r past the box and the inner one r past it.
        double m = 2 * hitRadius;
        Rectangle2D outer = new Rectangle2D.Double(r.getX() - m, r.getY() - m, r.getWidth() + 2 * m, r.getHeight() + 2 * m);
        Rectangle2D inner = new Rectangle2D.Double(r.getX() - m / 2, r.getY() - m / 2, r.getWidth() + m, r.getHeight() + m);
        // For example, with r = 5 and a box from (100,100) to (140,120), outer spans x 90–150 and
        // inner spans x 95–145. Then (92,110) hits and (97,110) misses.
        return outer.contains(point) && !inner.contains(point);
    }

    public PointedObject getAsPointedObject() {
        return new SgroupPO(group);
    }
}
