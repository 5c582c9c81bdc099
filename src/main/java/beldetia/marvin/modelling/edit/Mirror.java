/*
 * Reflects every atom of a graph in place through the plane that passes through three given atoms.
 */
package beldetia.marvin.modelling.edit;

import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

/**
 * Mirrors atoms through a plane.
 */
public class Mirror {

    private Mirror() {
    }

    /** Mirrors the atoms of the graph through the plane of the three atoms. */
    public static void mirror(MoleculeGraph g, MolAtom[] plane) {
        DPoint3 a = plane[0].getLocation(), b = plane[1].getLocation(), c = plane[2].getLocation();
        double ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
        double vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
        // The cross product of the two edge vectors gives the normal of the plane.
        double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        double l = Math.sqrt(nx * nx + ny * ny + nz * nz);
        // Collinear or coincident atoms give a zero normal, and then the atoms are left unchanged.
        if (l == 0) {
            return;
        }
        nx /= l;
        ny /= l;
        nz /= l;
        for (int i = 0; i < g.getAtomCount(); ++i) {
            MolAtom at = g.getAtom(i);
            // d is the signed distance from the plane along the unit normal. Moving the atom by 2d
            // against the normal reflects it, so z=3 over the plane z=0 becomes z=-3.
            double d = (at.getX() - a.x) * nx + (at.getY() - a.y) * ny + (at.getZ() - a.z) * nz;
            at.setXYZ(at.getX() - 2 * d * nx, at.getY() - 2 * d * ny, at.getZ() - 2 * d * nz);
        }
    }
}
