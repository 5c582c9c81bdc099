/*
 * Draws the lone-pair dots, radical dots and charge label around one atom of a depiction, and
 * records where they landed. The public paint method first asks calcDotCoords for the dot
 * positions. calcDotCoords takes the screen angles of the bonds and, for each dot slot, asks
 * getBestAngle for the middle of the widest free gap. Each chosen angle is then added to the
 * occupied list. The dots are drawn, and their positions are mapped back through the inverted
 * screen transform into atom-level temporary objects. The charge sign is then placed by
 * getPlusSignLocation, which reads the static dotAngles and h_labelRight left by the last dot
 * calculation, so it must run after calcDotCoords.
 */
package beldetia.marvin.modules;

import beldetia.core.util.GeomUtil;
import beldetia.marvin.paint.internal.util.GraphicsUtil;
import beldetia.marvin.util.MarvinModule;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MEFlow;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Paints lone-pairs and radicals dots in the depict.
 */
public class LonePairPainter extends MarvinModule {
    /**
     * Filled during calcDotCoords with the screen midpoint of each lone pair; paint converts them
     * to model coordinates and stores them on the atom.
     */
    private List<DPoint3> lonePairCoords = null;
    /**
     * Filled during calcDotCoords with the screen position of each radical dot.
     */
    private List<DPoint3> radicalCoords = null;

    /**
     * Angles of bonds, the implicit H label and every placed dot from the most recent
     * calcDotCoords run. It is static, so getPlusSignLocation sees the angles of whichever atom
     * was processed last.
     */
    private static ArrayList<Double> dotAngles = new ArrayList<Double>();
    /**
     * Set when the implicit H label sits at angle 0; getPlusSignLocation then turns the charge 45
     * degrees clockwise from its default.
     */
    private static boolean h_labelRight = false;
    /**
     * Sign character used for a charge of exactly -1 in getChargeString.
     */
    private static char NEGATIVE_CHARGE_CHAR;

    /**
     * Tolerance in radians used in the angle comparisons and in wrapping angles into roughly -pi
     * to pi.
     */
    private static double treshold = 0.1;

    static {
        String jver = System.getProperty("java.version");
        String os = System.getProperty("os.name");
        // Windows with a Java version string starting "1.3.1" uses the ASCII hyphen; all other
        // platforms use the en dash U+2013.
        if( os.startsWith("Windows") && jver.startsWith("1.3.1") ) {
            NEGATIVE_CHARGE_CHAR = '-';
        } else {
            NEGATIVE_CHARGE_CHAR = '\u2013';
        }
    }

    /**
     * Module entry point. It unpacks a positional argument array: graphics, transform, screen
     * transform, atom, radius, lone-pair count, implicit-H flag, font, font metrics and offset.
     * Index 10 (lone pairs as lines) and index 11 (charge circle) are optional and default to
     * false when the array is shorter.
     */
    public Object modfunc(Object arg) {
        Object[] args = (Object[])arg;
        Graphics2D g = (Graphics2D)args[0];
        CTransform3D t = (CTransform3D)args[1];
        CTransform3D tscr = (CTransform3D)args[2];
        MolAtom a = (MolAtom)args[3];
        DPoint3 atomPoint = a.getLocation();
        // Moves the atom location into screen coordinates, which all later dot and sign geometry
        // uses.
        tscr.transform(atomPoint);
        // Truncates the radius to two decimals, for example 12.3456 becomes floor(1234.56)/100 =
        // 12.34.
        double r = Math.floor(((Double)args[4]).doubleValue()*100)/100;
        int lpc = ((Integer)args[5]).intValue();
        boolean implh = ((Boolean)args[6]).booleanValue();
        Font font = (Font)args[7];
        FontMetrics fm = (FontMetrics)args[8];
        double[] atomCoordsOff = (double [])args[9];
        boolean lonePairsAsLines = args.length > 10 && ((Boolean)args[10]).booleanValue();
        boolean chargeWithCircle = args.length > 11 && ((Boolean)args[11]).booleanValue();

        paint(g,t,tscr,a,atomPoint,r,lpc,implh, font, fm, atomCoordsOff, lonePairsAsLines, chargeWithCircle);

        return null;
    }

    /**
     * Paints the dots and the charge for one atom. The coordinates it stores are translated by
     * atomCoordsOff and passed through the inverse of tscr, so they are in model coordinates, not
     * screen coordinates.
     */
    public void paint(Graphics2D g, CTransform3D t, CTransform3D tscr, MolAtom a, DPoint3 atomPoint,
                      double r, int lpc, boolean implh, Font font, FontMetrics fm, double[] atomCoordsOff,
                      boolean lonePairsAsLines, boolean chargeWithCircle) {
        // Fresh lists and a cleared flag, so nothing from a previous atom leaks into this one.
        lonePairCoords = new ArrayList<DPoint3>();
        radicalCoords = new ArrayList<DPoint3>();
        h_labelRight = false;
        // Clears the stored coordinates first, so an atom without dots does not keep positions
        // from an earlier paint.
        a.storeTemporaryObject("lonePairCoords", null);
        a.storeTemporaryObject("radicalCoords", null);
        DPoint3[][] dots = calcDotCoords(t, tscr, a, atomPoint, r, lpc, implh);

        // A null offset is treated as no offset.
        if (atomCoordsOff == null) {
            atomCoordsOff = new double[]{0, 0};
        }

        if (dots.length != 0) {
            CTransform3D invtscr = new CTransform3D(tscr);
            invtscr.invert();

            // Radical positions are stored only when an electron flow of one electron starts at
            // this atom.
            if (getEFlowFrom(a) != null && getEFlowFrom(a).getNumElectrons() == 1 && radicalCoords.size() > 0) {
                DPoint3[] radcoords = new DPoint3[radicalCoords.size()];
                radicalCoords.toArray(radcoords);
                for (int i = 0; i < radcoords.length; i++) {
                    // Each point is copied before it is shifted and inverse-transformed, so the
                    // screen-space entries in radicalCoords are not changed.
                    DPoint3 p = new DPoint3(radcoords[i]);
                    p.x += atomCoordsOff[0];
                    p.y += atomCoordsOff[1];
                    invtscr.transform(p);
                    radcoords[i] = p;
                }

                a.storeTemporaryObject("radicalCoords", radcoords);
            }

            if (lonePairCoords.size() > 0) {
                DPoint3[] lonepaircoords = new DPoint3[lonePairCoords.size()];
                lonePairCoords.toArray(lonepaircoords);
                for (int i = 0; i < lonepaircoords.length; i++) {
                    DPoint3 p = new DPoint3(lonepaircoords[i]);
                    p.x += atomCoordsOff[0];
                    p.y += atomCoordsOff[1];
                    invtscr.transform(p);
                    lonepaircoords[i] = p;
                }
                a.storeTemporaryObject("lonePairCoords", lonepaircoords);
            }
        }

        paint(g, dots, r, atomCoordsOff, lonePairsAsLines);


        // A charge is drawn here only if it is visible and either dots were drawn or a circle was
        // requested. An electron flow of two electrons from a negative atom also records where the
        // sign went, in model coordinates.
        if (a.getCharge() != 0 && isChargeVisible(a) && (dots.length > 0 || chargeWithCircle)) {
            paintPlusSign(g, a, atomPoint.x, atomPoint.y, r, t, font, fm, true, atomCoordsOff, chargeWithCircle);
            if (a.getCharge() < 0 && getEFlowFrom(a) != null && getEFlowFrom(a).getNumElectrons() == 2) {
                int[] plusSignCoords = getPlusSignLocation(a, atomPoint.x, atomPoint.y, r, t);
                DPoint3 negativeChargeCoords = new DPoint3(plusSignCoords[0] + atomCoordsOff[0],
                        plusSignCoords[1] + atomCoordsOff[1], a.getLocation().z);
                CTransform3D invtscr = new CTransform3D(tscr);
                invtscr.invert();
                invtscr.transform(negativeChargeCoords);
                a.storeTemporaryObject("negativeChargeCoords", negativeChargeCoords);
            }
        } else if (a.getAtno() == 0 && (a.getElectronProp() == -1 ||
                a.getElectronProp() == -2 || a.getElectronProp() == -4)) {
            // An atom with atomic number 0 and electron property -1, -2 or -4 gets a plain "+"
            // instead of a charge string.
            paintPlusSign(g, a, atomPoint.x, atomPoint.y, r, t, font, fm, false, atomCoordsOff, chargeWithCircle);
        }
    }

    /**
     * Static variant that draws only the charge, using the single transform t both to place the
     * sign and, inverted, to store negativeChargeCoords. It does not compute dots, so the sign
     * position depends on dotAngles left by an earlier calcDotCoords call.
     */
    public static void paintCharge(Graphics2D g, MolAtom a, double r, CTransform3D t, Font f, FontMetrics fm,
                                   double[] atomCoordsOff) {
        DPoint3 atomPoint = a.getLocation();
        t.transform(atomPoint);
        if (atomCoordsOff == null) {
            atomCoordsOff = new double[]{0, 0};
        }
        paintPlusSign(g, a, atomPoint.x, atomPoint.y, r, t, f, fm, true, atomCoordsOff, false);
        if (a.getCharge() < 0) {
            MEFlow eflow = getEFlowFrom(a);
            if (eflow != null && eflow.getNumElectrons() == 2) {
                int[] plusSignCoords = getPlusSignLocation(a, atomPoint.x, atomPoint.y, r, t);
                DPoint3 negativeChargeCoords = new DPoint3(plusSignCoords[0] + atomCoordsOff[0],
                        plusSignCoords[1] + atomCoordsOff[1], a.getLocation().z);
                CTransform3D invtscr = new CTransform3D(t);
                invtscr.invert();
                invtscr.transform(negativeChargeCoords);
                a.storeTemporaryObject("negativeChargeCoords", negativeChargeCoords);
            }
        }
    }

    /**
     * Draws the computed dots shifted by atomCoordsOff. The dot radius is d = 0.1r and the filled
     * diameter is w = round(max(2d, 1)); for r = 12, d = 1.2 and w = 2.
     */
    private void paint (Graphics2D g, DPoint3[][] dots, double r, double[] atomCoordsOff, boolean lonePairsAsLines) {
        double d = 0.1*r;
        int w = (int)Math.round(Math.max(2*d, 1));
        for (int i=0; i<dots.length; i++) {
            DPoint3[] points = dots[i];
            // A two-point entry is a lone pair and can be drawn as one round-capped line of width
            // d; the old stroke is restored afterwards.
            if (points.length == 2 && lonePairsAsLines) {
                Stroke s = g.getStroke();
                g.setStroke(new BasicStroke((float)d, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.drawLine((int)(points[0].x+atomCoordsOff[0]), (int)(points[0].y+atomCoordsOff[1]),
                        (int)(points[1].x+atomCoordsOff[0]), (int)(points[1].y+atomCoordsOff[1]));
                g.setStroke(s);
            } else {
                for (int j=0; j<points.length; j++) {
                    DPoint3 p = points[j];
                    // The oval's top-left corner is offset by d so that the dot is roughly centred
                    // on its point.
                    g.fillOval((int)Math.round(p.x+atomCoordsOff[0]-d), (int)Math.round(p.y+atomCoordsOff[1]-d), w, w);
                }
            }
        }
    }

    /**
     * Returns one array per dot slot: two points for a lone pair, one point for a radical dot. It
     * also appends to lonePairCoords and radicalCoords, and it replaces dotAngles.
     */
    private DPoint3[][] calcDotCoords (CTransform3D t, CTransform3D tscr, MolAtom a, DPoint3 atomPoint,
                                       double r, int lpc, boolean implh) {
        // When a two-electron flow starts at the atom and there are lone pairs, the first slot
        // must be a lone pair. A radical due at that slot is moved to the next one through
        // changeLonePairToRad.
        boolean lonepairNeededFirst = getEFlowFrom(a) != null && getEFlowFrom(a).getNumElectrons() == 2 && lpc > 0;
        boolean changeLonePairToRad = false;
        int nb = a.getBondCount();
        ArrayList<Integer> bondIndices = new ArrayList<Integer>();
        for (int i = 0; i < nb; i++) {
            bondIndices.add(new Integer(i));
        }

        // The implicit hydrogen label counts as an extra pseudo-bond with index nb, so dots avoid
        // it.
        if (implh) {
            bondIndices.add(new Integer(nb));
            nb++;
        }

        dotAngles = bondAngles(a, bondIndices, nb, t, implh);

        // Sorts the angles together with their indices, so both lists stay in step.
        GeomUtil.sortAngles(dotAngles, bondIndices);
        int rad = a.getRadical();
        int radcount = a.getRadicalCount();

        // radical dots are painted in addition to the lone pairs
        if (rad == 10 || rad == 2) {
            // Radical codes add extra slots: 10 or 2 add two, 1 or 6 add one, 3 or 7 add two, 11
            // adds three and 4 adds four.
            lpc += 2;
        } else if (rad == 1 || rad == 6) {
            lpc++;
        } else if (rad == 3 || rad == 7) {
            lpc += 2;
        } else if (rad == 11) {
            lpc += 3;
        } else if (rad == 4) {
            lpc += 4;
        }

        DPoint3[][] dotpoints = new DPoint3[lpc][];
        boolean raddot=false, rad2first = false;
        double phi;
        for (int i = 0; i < lpc; i++) {
            // Each slot takes the best angle given the bonds and all dots placed so far, because
            // every placed angle is appended at the end of the loop.
            phi = getBestAngle(a, t, bondIndices, dotAngles, i, lpc, rad, atomPoint, tscr, r);
            raddot = false;

            // Decides whether this slot is a radical dot. Codes 1, or a radical count of 3, use
            // the first slot; code 11 uses the first three and code 4 the first four.
            if ((rad == 1 || radcount == 3) && i == 0) {
                raddot = true;
            } else if ((rad == 11 && i < 3) ||
                    (rad == 4 && i < 4)) {
                raddot = true;
            } else if (rad == 10 || rad == 2) {

                if (i == 0) {
                    // For codes 10 and 2, the first slot is a radical when the widest gap is
                    // between about pi+0.1 and 4pi/3+0.1, or when there are no lone pairs. The
                    // second radical then goes in slot 1 if only two slots exist, otherwise in
                    // slot 2. If neither test holds, the last two slots are the radicals.
                    double[] largest = GeomUtil.getLargestBondAngle2D(bondIndices, dotAngles);
                    if ((largest[1] - Math.PI >= treshold &&
                            largest[1] - Math.PI * 4 / 3 <= treshold)
                            || lpc == 2) {
                        raddot = true;
                        rad2first = true;
                    }
                } else if (rad2first) {
                    raddot = ((i == 1 && lpc == 2) || i == 2);
                } else {
                    if (i == lpc - 2 || i == lpc - 1) {
                        raddot = true;
                    }
                }
            }

            // A radical is drawn now unless a lone pair must come first; a deferred radical is
            // drawn in the first non-radical slot after it.
            if ((raddot && !lonepairNeededFirst) || (!raddot && changeLonePairToRad)) {
                changeLonePairToRad = false;
                DPoint3[] dc = new DPoint3[1];
                dc[0] = calcRadicalDot(atomPoint, r, phi);
                dotpoints[i] = dc;
                radicalCoords.add(dc[0]);
            } else {
                if (lonepairNeededFirst) {
                    lonepairNeededFirst = false;
                    if (raddot) {
                        changeLonePairToRad = true;
                    }
                }
                dotpoints[i] = calcLonePair(atomPoint, r, phi);
                // Records the midpoint of the two dots as the lone pair's position.
                lonePairCoords.add(new DPoint3((dotpoints[i][0].x + dotpoints[i][1].x) / 2, (dotpoints[i][0].y + dotpoints[i][1].y) / 2, (dotpoints[i][0].z + dotpoints[i][1].z) / 2));
            }
            // Marks this direction as occupied for the following slots and for
            // getPlusSignLocation.
            dotAngles.add(new Double(phi));
            bondIndices.add(new Integer(bondIndices.size()));
        }

        return dotpoints;
    }

    /**
     * Chooses the direction of the i-th dot or lone pair within the largest free sector around the atom.
     */
    private static double getBestAngle (MolAtom atom, CTransform3D t, ArrayList<Integer> bondIndices,
                                        ArrayList<Double> angles, int i, int lpc, int radical, DPoint3 atomPoint, CTransform3D tscr, double r) {
        // For the first slot, an electron flow from the atom adds its own direction as an occupied
        // angle. The additions go into copies, so the caller's lists are not changed.
        MEFlow eflow = getEFlowFrom(atom);
        if (eflow != null && i == 0) {
            double phi = getEFlowAngle(atom, eflow, t, lpc, r);
            ArrayList<Integer> bondIndicesTemp = new ArrayList<Integer>(bondIndices);
            bondIndices = bondIndicesTemp;
            bondIndices.add(new Integer(bondIndices.size()));
            ArrayList<Double> anglestemp = new ArrayList<Double>(angles);
            angles = anglestemp;
            angles.add(new Double(phi));
        }
        // The code uses largest[0] as the start angle of the widest gap and largest[1] as its
        // width.
        double[] largest = GeomUtil.getLargestBondAngle2D(bondIndices, angles);
        double phi;
        int nb = atom.getBondCount();

        // Some cases place the dot one third of the way into the gap instead of halfway. With two
        // slots this happens when the gap is at least about 3.77 radians; with more slots it
        // happens for a gap between pi and 4pi/3, or for code 11 on an atom with two bonds and a
        // gap under 3pi/2. Code 4 on a one-bond atom uses one fifth. For example, a gap starting
        // at 0 with width pi gives pi/2 by default.
        if ((lpc == 2 && i == 0 && largest[1] >= 3.7699111843077517)) {
            phi = largest[0] + largest[1] / 3;
        } else if (lpc > 2 && i == 0 &&
                radical != 4 &&
                (((largest[1] >= Math.PI && largest[1] < Math.PI * 4 / 3) ||
                        ((radical == 11 && nb == 2 && largest[1] < Math.PI * 3 / 2))))) {
            phi = largest[0] + largest[1] / 3;
        } else if (i == 0 && radical == 4 && nb == 1) {
            phi = largest[0] + largest[1] / 5;
        } else {
            phi = largest[0] + largest[1] / 2;
        }

        // Angles more than pi+0.1 are wrapped down by 2pi.
        if (phi - Math.PI > treshold) {
            phi -= Math.PI * 2;
        }

        return phi;
    }

    /**
     * Places the two dots of a lone pair at radius r, 15 degrees (pi/12) on each side of phi. Y is
     * subtracted because screen y grows downward. For phi = 0 and r = 10, the dots land at x+9.66
     * with y+2.59 and y-2.59.
     */
    private static DPoint3[] calcLonePair (DPoint3 atomPoint, double r, double phi) {
        DPoint3[] p = new DPoint3[2];
        double dphi = Math.PI / 12;
        p[0] = new DPoint3(atomPoint.x + r * Math.cos(phi - dphi),
                atomPoint.y - r * Math.sin(phi - dphi),
                atomPoint.z);
        p[1] = new DPoint3(atomPoint.x + r * Math.cos(phi + dphi),
                atomPoint.y - r * Math.sin(phi + dphi),
                atomPoint.z);
        return p;
    }

    /**
     * Single dot at radius r in direction phi, with y flipped for screen coordinates.
     */
    private static DPoint3 calcRadicalDot (DPoint3 atomPoint, double r, double phi) {
        double x = atomPoint.x + r * Math.cos(phi);
        double y = atomPoint.y - r * Math.sin(phi);
        double z = atomPoint.z;
        return new DPoint3(x, y, z);
    }

    /**
     * Returns the integer screen position of the charge sign. The default direction is 45 degrees.
     * An electron flow from the atom switches it to 135 degrees when, in screen space, the source
     * is right of the sink, or lies at greater y for a negative arc angle.
     */
    private static int[] getPlusSignLocation(MolAtom a, double originX, double originY, double originRadius, CTransform3D t) {
        double phi = Math.PI * 4 / 16;
        MEFlow eflow = getEFlowFrom(a);
        if (eflow != null) {
            if (eflow.getArcAngle() < 0.0) {
                DPoint3 source = eflow.getPointRef(0, null).getLocation();
                DPoint3 sink = eflow.getPointRef(1, null).getLocation();
                t.transform(source);
                t.transform(sink);
                if (source.y > sink.y) {
                    phi = Math.PI * 12 / 16;
                }
            } else {
                DPoint3 source = eflow.getPointRef(0, null).getLocation();
                DPoint3 sink = eflow.getPointRef(1, null).getLocation();
                t.transform(source);
                t.transform(sink);
                if (source.x > sink.x) {
                    phi = Math.PI * 12 / 16;
                }
            }
        }

        double deg = Math.PI / 180;
        // If the nearest bond is within 33 degrees, the sign is turned until it is 55 degrees from
        // that bond. For example, a default of 45 degrees with a bond at 30 degrees gives 45 + (55
        // - 15) = 85. An H label on the right instead turns the sign to 0 degrees.
        double dphi = closestAngleDiff(a, t, phi);
        if ((dphi > -33 * deg && dphi < 33 * deg) || h_labelRight) {
            if (h_labelRight) {
                phi = phi - 45 * deg;
            } else {
                if (dphi <= 0) {
                    phi = phi + (-55 * deg - dphi);
                } else {
                    phi = phi + (55 * deg - dphi);
                }
            }
        }

        boolean onDot = false;
        // Checks whether any bond, H label or dot angle from the last calcDotCoords lies within 33
        // degrees of the sign's direction.
        for (Iterator<Double> it = dotAngles.iterator(); it.hasNext();) {
            double angle = it.next();
            if (Math.abs(angle - phi) < 33 * deg) {
                onDot = true;
            }
        }

        double r;
        // Near a dot, the sign moves out to 1.1 times the radius; otherwise it sits at 0.6 times
        // the radius.
        if (onDot) {
            r = originRadius * 1.1;
        } else {
            r = originRadius * .6;
        }
        int ret[] = new int[2];
        ret[0] = (int) Math.round(originX + r * Math.cos(phi));
        ret[1] = (int) Math.round(originY - r * Math.sin(phi));
        return ret;
    }

    /**
     * Draws the charge string, or a plain "+" when isCharge is false, at the computed location.
     * Nothing is drawn when font is null. The previous font is restored at the end.
     */
    private static void paintPlusSign(Graphics2D g, MolAtom a, double originX, double originY, double originRadius, CTransform3D t, Font font, FontMetrics fm, boolean isCharge, double[] atomCoordsOff, boolean chargeWithCircle) {
        if (font == null) {
            return;
        }
        int[] plusSignCoords = getPlusSignLocation(a, originX, originY, originRadius, t);
        Font oldf = g.getFont();
        g.setFont(font);
        if (isCharge) {
            String s = getChargeString(a.getCharge());
            double x = Math.round(plusSignCoords[0] + atomCoordsOff[0]);
            double y = Math.round(plusSignCoords[1] + atomCoordsOff[1]);
            g.drawString(s, (int) x, (int) y);
            if (chargeWithCircle) {
                // The optional circle uses a stroke width of 7.5% of the font size. Its width
                // starts at the string width plus 2. Its position and size are nudged by fixed
                // pixel amounts that depend on the charge value and on bands of the radius.
                double d = 0.075 * font.getSize();
                Stroke stroke = g.getStroke();
                g.setStroke(new BasicStroke((float) d, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                Object oldsc = GraphicsUtil.beginPureStrokeControl(g);
                Rectangle2D rect = fm.getStringBounds(s, g);
                double w = rect.getWidth() + 2.0;
                double h = w;
                int charge = a.getCharge();
                if (Math.abs(charge) > 1) {
                    w += 2.0;
                    if (originRadius < 22) {
                        h = rect.getHeight() + d;
                        y -= h - 3.5 * d;
                        x -= 2.0;
                    } else {
                        h = rect.getHeight() - 1.5 * d;
                        y -= h - 3.0 * d;
                        if (originRadius > 44) {
                            w += 1.0;
                            x -= 4.0;
                        } else {
                            x -= 2.0;
                        }
                    }

                } else if (charge == 1) {

                    if (originRadius < 13) {
                        w = h = h + 1;
                        y = y - h + 1.5;
                        x -= 1.5;
                    } else if (originRadius < 15) {
                        y = y - h + 0.5;
                        x -= 1.5;
                    } else if (originRadius < 20) {
                        y = y - h + 0.5;
                        x -= 0.5;
                    } else if (originRadius < 40) {
                        w = h = h - 1;
                        y = y - h - 1;
                        x -= 1.0;
                    } else if (originRadius < 50) {
                        w = h = h + 1;
                        y -= h;
                        x -= 1.0;
                    } else if (originRadius < 60) {
                        y = y - h - 1.5;
                        x -= 1.0;
                    } else {
                        y = y - h - 3.0;
                        x -= 1.0;
                    }

                } else {

                    if (originRadius < 13) {
                        w = h = h + 1;
                        y = y - h + 1.5;
                        x -= 1.5;
                    } else if (originRadius < 15) {
                        y = y - h + 0.5;
                        x -= 1.0;
                    } else if (originRadius < 20) {
                        y = y - h + 1.0;
                        x -= 1.0;
                    } else if (originRadius < 40) {
                        y -= h;
                        x -= 1.0;
                    } else if (originRadius < 50) {
                        w = h = h + 1;
                        y -= h;
                        x -= 1.0;
                    } else {
                        y = y - h - 1.0;
                        x -= 1.0;
                    }

                }

                GeneralPath path = new GeneralPath(new Ellipse2D.Double(x, y, w, h));
                g.draw(path);
                // Ends the stroke control before the stroke is reset, reversing the order in which
                // they were set.
                GraphicsUtil.endPureStrokeControl(g, oldsc);
                g.setStroke(stroke);
            }
        } else {
            g.drawString("+", (float)(plusSignCoords[0] + atomCoordsOff[0]), (float)(plusSignCoords[1] + atomCoordsOff[1]));
        }
        g.setFont(oldf);
    }

    /**
     * Screen angle from the atom to each listed ligand; when implh is set, the last entry is the
     * preferred H label angle instead of a ligand. This array form serves closestAngleDiff.
     */
    private static double[] bondAngles (MolAtom atom, int[] bondIndices, int nb, CTransform3D t, boolean implh) {
        double[] angles = new double[nb];
        DPoint3 atomPoint = atom.getLocation();
        t.transform(atomPoint);
        for (int i=0; i<nb; i++) {
            double phi;
            if (implh && i == nb - 1) {
                phi = getPreferredHLabelAngle(atom, t);
            } else {
                MolAtom a = atom.getLigand(bondIndices[i]);
                DPoint3 p = a.getLocation();
                t.transform(p);
                phi = atomPoint.angle2D(p.x, p.y);
            }
            angles[i] = phi;
        }
        return angles;
    }

    /**
     * List form of the same calculation, used by calcDotCoords so that dot angles can be appended
     * later.
     */
    private static ArrayList<Double> bondAngles (MolAtom atom, ArrayList<Integer> bondIndices, int nb, CTransform3D t, boolean implh) {
        ArrayList<Double> angles = new ArrayList<Double>();
        DPoint3 atomPoint = atom.getLocation();
        t.transform(atomPoint);
        for (int i=0; i<nb; i++) {
            double phi;
            if (implh && i == nb - 1) {
                phi = getPreferredHLabelAngle(atom, t);
            } else {
                MolAtom a = atom.getLigand(bondIndices.get(i));
                DPoint3 p = a.getLocation();
                t.transform(p);
                phi = atomPoint.angle2D(p.x, p.y);
            }
            angles.add(new Double(phi));
        }
        return angles;
    }

    /**
     * Returns the first electron-flow object in the atom's document whose starting point contains
     * the atom. It returns null when there is no parent, no document or no such flow. Each call
     * scans every document object.
     */
    public static MEFlow getEFlowFrom (MolAtom a) {
        MoleculeGraph m = a.getParent();
        if (m != null) {
            MDocument doc = m.getDocument();
            if (doc != null) {
                for (int i=0; i<doc.getObjectCount(); i++) {
                    MObject o = doc.getObject(i);
                    if (o instanceof MEFlow) {
                        MEFlow ef = (MEFlow)o;
                        MPoint p = ef.getPointRef(0, null);
                        if (p.containsAtom(a)) {
                            return ef;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Direction used to keep the first dot clear of an electron flow. It takes the sink-to-source
     * direction and turns it 90 degrees toward the side given by the arc angle's sign. The turn is
     * reversed when the sink is at the atom itself (within 0.01) and dropped when there are more
     * than two slots. The result is wrapped into about -pi+0.1 to pi+0.1.
     */
    private static double getEFlowAngle(MolAtom a, MEFlow ef, CTransform3D t, int lpc, double r) {
        DPoint3 atomPoint = a.getLocation();
        DPoint3 p2 = ef.getPointRef(1, null).getLocation();
        DPoint3 p1 = ef.getPointRef(0, null).getLocation();
        t.transform(p1);
        t.transform(p2);
        t.transform(atomPoint);
        double phi = ef.getArcAngle();
        int sign = phi < 0.0 ? -1 : 1;
        if( Math.abs(p2.x-atomPoint.x) < 0.01 && Math.abs(p2.y-atomPoint.y) < 0.01 ) {
            sign *= -1;
        } else if (lpc > 2) {
            sign = 0;
        }
        double theta = Math.atan2(p1.y - p2.y, p1.x - p2.x) + sign*Math.PI/2;
        theta = theta - -Math.PI < treshold ? theta + Math.PI*2 : theta;
        theta = theta - Math.PI > treshold ? theta - Math.PI*2 : theta;

        return theta;
    }

    /**
     * Maps the preferred label direction to an angle: 0 gives 0 and sets h_labelRight, 2 gives
     * pi/2, 1 gives pi, and any other value gives 3pi/2.
     */
    private static double getPreferredHLabelAngle(MolAtom atom, CTransform3D t) {
        int h = atom.getImplicitHcount();
        int dir = atom.getPreferredLabelDir(t, h);
        double phi;
        if (dir == 0){
            phi = 0;
            h_labelRight = true;
        }else if( dir == 2 ){
            phi = Math.PI / 2;
        }else if( dir == 1 ){
            phi = Math.PI;
        } else {
            phi = Math.PI * 3 / 2;
        }

        return phi;
    }

    /**
     * Formats a charge: 0 gives an empty string, 1 gives "+", -1 gives NEGATIVE_CHARGE_CHAR, 3
     * gives "3+" and -2 gives "2-". Only -1 uses the platform-dependent sign.
     */
    public static String getChargeString(int charge) {
        if (charge == 0) {
            return "";
        }
        boolean pos = charge > 0;
        char sign = pos ? '+' : (charge == -1 ? NEGATIVE_CHARGE_CHAR : '-');
        int abscharge = pos ? charge : -charge;
        StringBuffer sb = new StringBuffer();
        if( abscharge <= 1 ) {
            sb.append(sign);
        } else {
            sb.append(abscharge);
            sb.append(sign);
        }
        return sb.toString();
    }

    /**
     * Signed difference between phi and the nearest real bond, ignoring any implicit H label.
     */
    private static double closestAngleDiff (MolAtom a, CTransform3D t, double phi) {
        int nb = a.getBondCount();
        int[] bondIndices = new int[nb];
        for (int i=0; i<nb; i++) {
            bondIndices[i] = i;
        }
        double[] angles = bondAngles(a, bondIndices, nb, t, false);
        return closestAngleDiff (angles, phi);
    }

    /**
     * Wraps each difference into roughly -pi to pi and keeps the one of smallest magnitude; within
     * the tolerance, a later bond replaces an earlier one. With no bonds it returns 2pi, so the
     * 33-degree test in getPlusSignLocation does not fire.
     */
    private static double closestAngleDiff (double[] angles, double phi) {
        double min = Math.PI * 2;
        double dphi;
        for (int i=0; i<angles.length; i++) {
            dphi = phi - angles[i];
            if (dphi - -Math.PI <= treshold) {
                dphi += 2 * Math.PI;
            } else if(dphi - Math.PI > treshold) {
                dphi -= 2 * Math.PI;
            }
            if (Math.abs(dphi) - Math.abs(min) < treshold) {
                min = dphi;
            }
        }
        return min;
    }

    /**
     * A charge is hidden when the smallest Sgroup containing the atom in its Molecule has charge
     * location 2. Atoms whose parent is not a Molecule always show their charge.
     */
    public static boolean isChargeVisible(MolAtom a) {
        if (a.getParent() instanceof Molecule) {
            Molecule mol = (Molecule)a.getParent();
            Sgroup sg = mol.findSmallestSgroupContaining(a);
            if (sg != null && sg.getChargeLocation() == 2) {
                return false;
            }
        }
        return true;
    }
}
