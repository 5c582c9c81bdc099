/*
 * Models one drawn connection between two amino-acid superatoms as a bent polyline. The
 * constructor chooses the polyline by type and computes it from the current locations of the two
 * end atoms. shiftUp raises inline bridges one level and recomputes the points. The distance and
 * bounding methods turn the same points into hit-testing and extent data. clone and
 * updateReferences let the entity follow its document when the document is copied: points are
 * deep-copied, and the end atoms are mapped to the new document by their index in the graph union.
 */
package beldetia.marvin.paint.internal.util.aminoacid;

import beldetia.marvin.sketch.util.geometry.DistanceCalculations;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.util.MDocumentCloneable;

import java.awt.Color;

public class AminoAcidBondEntity implements MDocumentCloneable {
    
    /**
     * Type codes checked by calculatePoints and by the helper when it classifies a bond; any other
     * value makes the constructor throw IllegalStateException.
     */
    public static final int BOND_CYCLIC = 0;
    public static final int BOND_INLINE_BRIDGE = 1;
    public static final int BOND_CROSSLINE_BRIDGE = 2;
    
    /**
     * Offsets added to endpoint coordinates when building the polylines: the vertical gap from an
     * atom to the first break point, the horizontal and vertical step lengths, and the extra
     * height per shift level.
     */
    private static final double BRAKEPOINT_BASE_DISTANCE = 0.2;
    private static final double STEP_X = 0.8;
    private static final double STEP_Y = 0.3;
    private static final double STEP_Y_CROSSLINE = 0.5;
    private static final double SHIFT_DISTANCE = 0.3;
    private int type; 
    private DPoint3[] points;
    private SgroupAtom from;
    private SgroupAtom to;
    /**
     * Stacking level of the line; only calculateInlineBridgePoints reads it, so shifting a cyclic
     * or crossline bond changes its shift value but not its drawn points.
     */
    private int shift = 0;
    /**
     * Hover flag read by the painter to draw a blue overlay on the line.
     */
    private boolean highlighted = false;
    private MolBond bond;
    /**
     * Starts as black; the helper may replace it with a generated color for crossline bridges.
     */
    private Color color;
    
    public AminoAcidBondEntity(SgroupAtom from, 
            SgroupAtom to, 
            int type,
            MolBond bond) {
        
        this.from = from;
        this.to = to;
        this.type = type;
        this.bond = bond;
        color = Color.BLACK;
        // Points are computed eagerly, so the constructor throws at once for an unknown type, and
        // later moves of the atoms are not reflected until calculatePoints runs again.
        calculatePoints();
    }
    
    public int getType() {
        return type;
    }
    
    public DPoint3[] getPoints() {
        return points;
    }
    
    public SgroupAtom getFrom() {
        return from;
    }
    
    public SgroupAtom getTo() {
        return to;
    }
    
    public MolBond getBond() {
        return bond;
    }
    
    public Color getColor() {
        return color;
    }
    
    public void setColor(Color c) {
        color = c;
    }
    
    private void calculatePoints() {
        // Chooses the point builder from type; the array lengths differ (4 for inline, 6
        // otherwise), so callers must not assume a fixed size.
        if (type == BOND_CYCLIC) 
            points = calculateCyclicPoints();
        else if (type == BOND_INLINE_BRIDGE) 
            points = calculateInlineBridgePoints();
        else if (type == BOND_CROSSLINE_BRIDGE)
            points = calculateCrossLineBridgePoints();
        else {
            throw new IllegalStateException("Invalid AminoAcidBondType");
        }
    }
    
    private DPoint3[] calculateCrossLineBridgePoints() {
        // Six-point route: up from the first atom, across by STEP_X, then to the second atom's
        // level, across to it and down; from (0,0) to (3,1) gives (0,0.2), (0,0.7), (0.8,0.7),
        // (0.8,1.7), (3,1.7), (3,1.2).
        DPoint3[] calculatedPoints = new DPoint3[6];
        calculatedPoints[0] = from.getLocation();
        calculatedPoints[0].y += BRAKEPOINT_BASE_DISTANCE;
                
        // The array is filled out of order because point 3 needs x from point 2 and y from point
        // 4.
        calculatedPoints[1] = new DPoint3(calculatedPoints[0].x,
                calculatedPoints[0].y + STEP_Y_CROSSLINE, 
                calculatedPoints[0].z);
        
        calculatedPoints[2] = new DPoint3(calculatedPoints[1].x + STEP_X, 
                calculatedPoints[1].y, 
                calculatedPoints[1].z);
        
        calculatedPoints[5] = to.getLocation();
        calculatedPoints[5].y += BRAKEPOINT_BASE_DISTANCE;
        
        calculatedPoints[4] = new DPoint3(calculatedPoints[5].x, 
                calculatedPoints[5].y + STEP_Y_CROSSLINE,
                calculatedPoints[5].z);
        
        calculatedPoints[3] = new DPoint3(calculatedPoints[2].x, 
                calculatedPoints[4].y,
                calculatedPoints[4].z);
        
        return calculatedPoints;
    }
    
    private DPoint3[] calculateInlineBridgePoints() {
        // Four-point bracket above both atoms whose height grows with shift; from (0,0) to (4,0)
        // at shift 2 gives (0,0.2), (0,1.1), (4,1.1), (4,0.2), since 0.2 + 0.3 + 2 * 0.3 = 1.1.
        DPoint3[] calculatedPoints = new DPoint3[4];
        calculatedPoints[0] = from.getLocation();
        calculatedPoints[0].y += BRAKEPOINT_BASE_DISTANCE;
                
        calculatedPoints[1] = new DPoint3(calculatedPoints[0].x,
                calculatedPoints[0].y + STEP_Y + shift * SHIFT_DISTANCE, 
                calculatedPoints[0].z);
        calculatedPoints[3] = to.getLocation();
        calculatedPoints[3].y += BRAKEPOINT_BASE_DISTANCE;
        
        calculatedPoints[2] = new DPoint3(calculatedPoints[3].x, 
                calculatedPoints[3].y + STEP_Y + shift * SHIFT_DISTANCE, 
                calculatedPoints[3].z);
        
        return calculatedPoints;
    }

    private DPoint3[] calculateCyclicPoints() {
        
        // Six-point loop that leaves the first atom to the left and the second atom to the right,
        // each drops 0.6 below its atom, and the two drops are joined; from (5,0) to (1,0) gives
        // (4.2,0), (3.4,0), (3.4,-0.6), (2.6,-0.6), (2.6,0), (1.8,0).
        DPoint3[] calculatedPoints = new DPoint3[6];
        calculatedPoints[0] = from.getLocation();
        calculatedPoints[0].x -= STEP_X;
        
        calculatedPoints[1] = new DPoint3(calculatedPoints[0].x - STEP_X, 
                calculatedPoints[0].y, 
                calculatedPoints[0].z);
        
        calculatedPoints[2] = new DPoint3(calculatedPoints[1].x,
                calculatedPoints[1].y - 0.6,
                calculatedPoints[1].z);
        
        calculatedPoints[5] = to.getLocation();
        calculatedPoints[5].x += STEP_X;
        
        calculatedPoints[4] = new DPoint3(calculatedPoints[5].x + STEP_X,
                calculatedPoints[5].y,                
                calculatedPoints[5].z);
        
        calculatedPoints[3] = new DPoint3(calculatedPoints[4].x, 
                calculatedPoints[4].y - 0.6,
                calculatedPoints[4].z);

        return calculatedPoints;
    }
    
    /**
     * Gives bounding rectangle of the AminoAcidBondEntity.
     * <br/>It returns double array of size 4 -> x1,y1,x2,y2
     */
    public double[] getBoundingRectangle(CTransform3D transform, double epsylon) {
        double maxX = Double.NEGATIVE_INFINITY;
        double minX = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        
        // Extents are gathered from transformed copies, so the stored points are never changed by
        // the transform; only when a transform is given do the points update the min and max
        // values.
        for (DPoint3 point : points) {
            DPoint3 p = new DPoint3(point);
            if (transform != null) {
                transform.transform(p);
                maxX = Math.max(p.x, maxX);
                minX = Math.min(p.x, minX);
                maxY = Math.max(p.y, maxY);
                minY = Math.min(p.y, minY);
            }
        }
        // The margin is taken as an absolute value, so a negative epsylon still widens the
        // rectangle rather than shrinking it.
        double e = Math.abs(epsylon);
        return new double[]{minX - e, minY - e, maxX + 2 * e, maxY + 2 * e};
    }
    
    /**
     * Shifts the bond up by one level and recalculates its points.
     */
    public void shiftUp() {
        // Recalculating keeps the points in step with the new level; the helper repeats this until
        // no overlapping inline bridges share a level.
        shift ++;
        calculatePoints();
    }
    
    @Override
    public boolean equals(Object obj) {
        // A MolBond matches when it joins the same two atom objects in either direction, which
        // lets containers find an entity by its MolBond.
        if (obj instanceof MolBond) {
            MolBond b = (MolBond) obj;
            return (from == b.getAtom1() && to == b.getAtom2()) 
                    || (from == b.getAtom2() && to == b.getAtom1());
        } else if (obj instanceof AminoAcidBondEntity) {
            AminoAcidBondEntity other = (AminoAcidBondEntity) obj;
            // Two entities match only on identical type and the same end objects in the same
            // order; bond and color are ignored, so a re-registered bond with a new MolBond still
            // finds its earlier entity.
            return other.type == type && other.from == from && other.to == to;
        }
        
        return false;
        
        
    }
    
    /**
     * Dummy hash to be compliant with <code>equals(Object)</code>
     */
    @Override
    public int hashCode() {
        return 1;
    }
    
    /**
     * Gives distance for bond to an atom
     */
    public synchronized double getDistanceTo(MolAtom atom, CTransform3D transform) {
        double distance = Double.MAX_VALUE;
        // Takes the smallest distance over the consecutive segments of the polyline, passing
        // copies so the stored points are not exposed to the calculation.
        for (int i = 1; i < points.length; i++) {
            DPoint3 p1 = new DPoint3(points[i - 1]);
            DPoint3 p2 = new DPoint3(points[i]);
            double currentDistance = DistanceCalculations.distanceFromLineSegment(p1, p2, transform, atom);
            if (currentDistance < distance)
                distance = currentDistance;
        }
        
        return distance;
    }
    
    /**
     * returns the distance of the bond from a screen point
     */
    public synchronized double getDistanceTo(double x, double y, CTransform3D transform) {
        double distance = Double.MAX_VALUE;
        for (int i = 1; i < points.length; i++) {
            DPoint3 p1 = new DPoint3(points[i - 1]);
            DPoint3 p2 = new DPoint3(points[i]);
            // The screen point is given z = 0 and rebuilt on each pass, so every segment is
            // measured against a fresh copy.
            DPoint3 p3 = new DPoint3(x, y, 0);
            double currentDistance = DistanceCalculations.distanceFromLineSegment(p1, p2, p3, transform);
            if (currentDistance < distance)
                distance = currentDistance;
        }
        
        return distance;
    }
    /**
     * Indicates that the bond is hovered
     */
    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Sets the hovered status of the bond
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Returns the shift value of the line.
     * Two bonds with same shift value cannot be drawn on the same line
     * 
     */
    public int getShiftValue() {
        return shift;
    }

    /**
     * Whether both end of the bond is selected
     * 
     */
    public boolean isSelected() {
        return from.isSelected() && to.isSelected();
    }
    
    @Override
    public AminoAcidBondEntity clone() {
        try {
            // super.clone copies the fields shallowly, so from, to, bond and color stay shared
            // with the original until updateReferences remaps the end atoms.
            final AminoAcidBondEntity clone = (AminoAcidBondEntity) super.clone();
            
            // The points are deep-copied so that later edits to the clone's coordinates leave the
            // original polyline unchanged.
            clone.points = new DPoint3[points.length];
            for (int i = 0; i < points.length; i++) {
                clone.points[i] = new DPoint3(points[i]);
            }
            
            return clone;
            
        }catch(CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private MoleculeGraph getGrapUnionFromDocument(MDocument doc) {
        // Returns the graph union of the first MChemicalStruct in the document, or null when the
        // document holds none.
        for (int i = 0; i < doc.getObjectCount(); i++) {
            MObject object = doc.getObject(i);
            if(object instanceof MChemicalStruct) 
                return ((MChemicalStruct)object).getMoleculeGraph().getGraphUnion();
        }
        
        return null;
    }


    @Override
    public void updateReferences(MDocument oldDoc, MDocument newDoc) {
                
        MoleculeGraph oldMg = getGrapUnionFromDocument(oldDoc);
        MoleculeGraph newMg = getGrapUnionFromDocument(newDoc);
        
        // Mapping relies on both documents containing a chemical structure whose graph unions list
        // atoms in the same order; for example, index 7 in the old union becomes atom 7 in the new
        // one.
        int fromIndex = oldMg.indexOf(from);
        int toIndex = oldMg.indexOf(to);
        
        // When either end atom is not found in the old graph, both references are kept as they
        // are; the bond field is not remapped here.
        if (fromIndex > -1 && toIndex > -1) {
            from = (SgroupAtom) newMg.getAtom(fromIndex);
            to = (SgroupAtom) newMg.getAtom(toIndex);
        }
        
    }
}
