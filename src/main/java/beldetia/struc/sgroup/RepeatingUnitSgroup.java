package beldetia.struc.sgroup;

import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.graphics.MBracket;

/**
 * A structural repeating unit (polymer) in brackets, with its subscript ("n") and connectivity.
 */
public class RepeatingUnitSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;

    /** Connectivity names by code: either/unknown, head-to-head, head-to-tail. */
    public static final String[] CONNECTIVITY = {"eu", "hh", "ht"};
    private String subscript = "n";
    private int connectivity = 2;

    @Override
    public SgroupType getSgroupType() {
        return SgroupType.REPEATING_UNIT;
    }

    @Override
    protected Sgroup newSgroup() {
        RepeatingUnitSgroup sg = new RepeatingUnitSgroup();
        sg.subscript = subscript;
        sg.connectivity = connectivity;
        return sg;
    }

    /** Whether the unit is connected head-to-head; head-to-tail by default. */
    public boolean isFlipped() {
        return connectivity == 1;
    }

    @Override
    public int getConnectivity() {
        return connectivity;
    }

    /** Sets the connectivity: 0 either/unknown, 1 head-to-head, 2 head-to-tail. */
    public void setConnectivity(int c) {
        connectivity = c;
    }

    @Override
    public String getSubscript() {
        return subscript;
    }

    public void setSubscript(String s) {
        subscript = s == null ? "" : s;
    }

    @Override
    public boolean hasBrackets() {
        return true;
    }

    /**
     * Places a bracket across each crossing bond at its middle, its ticks toward the unit, and
     * none without crossing bonds.
     */
    public void calcBrackets() {
        brackets.clear();
        for (MolBond b : findCrossingBonds()) {
            MolAtom in = hasAtom(b.getAtom1()) ? b.getAtom1() : b.getAtom2();
            DPoint3 p = in.getLocation(), q = b.getOtherAtom(in).getLocation();
            double len = Math.max(p.distance(q), 1e-6);
            double ux = (p.x - q.x) / len, uy = (p.y - q.y) / len;
            double mx = (p.x + q.x) / 2, my = (p.y + q.y) / 2;
            double h = 0.5 * len, t = 0.15 * len;
            brackets.add(new MBracket(0, new MPoint(mx - uy * h + ux * t, my + ux * h + uy * t),
                new MPoint(mx - uy * h, my + ux * h), new MPoint(mx + uy * h, my - ux * h),
                new MPoint(mx + uy * h + ux * t, my - ux * h + uy * t)));
        }
    }
}
