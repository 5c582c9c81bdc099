package beldetia.marvin.modules.reaction;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.NoStructure;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.graphics.MPolyline;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MTextBox;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for converting molecules containing an arrow to reactions.
 */

public class ReactionConverter {

    private MRArrow arrow;
    private MDocument doc;
    private DPoint3 start, end;

    private ReactionConverter(MDocument md, MRArrow arrow, DPoint3 start, DPoint3 end){
        doc = md;
        this.arrow = arrow;
        this.start = start;
        this.end = end;
    }

    /**
     * Converts the given molecule graph to reaction using an arrow. The
     * molecule is (re)built to contain a reaction.
     * @param mol the input molecule graph that contains an arrow object.
     * @param arrow the arrow used as the reaction arrow.
     * @param start the position where the reactants of the reaction should be
     *            added to.
     * @param end the position where the products of the reaction should be
     *            added to.
     * @param type the type of the reaction arrow.
     * @return The built {@link RxnMolecule}.
     */
    public static MoleculeGraph convertToReaction(MoleculeGraph mol, MPolyline arrow, DPoint3 start, DPoint3 end, int type) {

        // A graph without a document is wrapped in a new one, because the conversion replaces the
        // document's main molecule graph and returns that replacement.
        MDocument md = prepareDocument(mol);
        MRArrow mrArrow = prepareMRArrow(arrow, type);
        ReactionConverter rc = new ReactionConverter(md, mrArrow, start, end);
        return rc.convert();
    }



    /**
     * Converts the input Molecule into Reaction if possible.<br>
     * The first contained arrow is searched for; if there is no arrow, no further
     * operations are performed; if there is an arrow, the above mentioned
     * {@link #convertToReaction(MoleculeGraph, MPolyline, DPoint3, DPoint3, int)} method is applied
     * @param mol
     * @return the converted clone of the input molecule, or the unchanged
     *         clone if no arrow was found
     * @see {@link ArrowCollection}
     */
    public static Molecule convertToReaction(Molecule mol) {
    	// All work is done on a clone that has its own document, so the input molecule and its
    	// document stay unchanged.
    	Molecule clone = mol.cloneMoleculeWithDocument();
    	MPolyline arrow = findFirstArrow(clone);
        if (arrow == null)
            return clone;
        else {
        	// The arrow's first two points give the reactant and product positions; any further
        	// points are not used.
        	Molecule converted = (Molecule) convertToReaction(clone,
       				arrow,
    				arrow.getPoint(0).getLocation(),
    				arrow.getPoint(1).getLocation(),
    				getType(arrow));
        	// Merging and plus-sign cleanup run only when the input was not already a reaction.
        	if (RxnMolecule.getReaction(mol) == null) {
        		RxnMolecule rxmol = RxnMolecule.getReaction(converted);
        		if (rxmol != null) {
        			// Plus-sign positions must be read before cleanMDocument removes those text
        			// boxes. A '+' box that is not centered makes this throw
        			// IllegalArgumentException.
        			ReactionComponentMerger.mergeRelatedComponents(rxmol,
        					findPlusSignPositions(converted.getDocument()));
        			cleanMDocument(converted.getDocument());
        			// A plain polyline was replaced by a new MRArrow, so the polyline is dropped
        			// to avoid a second arrow. An MRArrow is kept because it is the reaction arrow
        			// itself.
        			if (!(arrow instanceof MRArrow))
        				converted.getDocument().removeObject(arrow);
        		}
        	}
        	return converted;
        }
    }
    
    /**
     * The function checks the given <b>arrow</b> is an {@link MRArrow}, and 
     * returns the type of the arrow in this case. <br>
     * If the <b>arrow</b> is just an {@link MPolyline}, the corresponding type is calculated from the arrow flags...
     * @param arrow
     * @return The arrow type
     */
    private static int getType(MPolyline arrow) {
    	if (arrow instanceof MRArrow)
    		return ((MRArrow)arrow).getType();
    	else
    		return convertMPolyLineFlagToArrowType(arrow);
    }
    
    /**
     * Converts the Flags of the MPolyline into Type of MRArrow
     * @param arrow
     * @return MRArrow Type
     */
    private static int convertMPolyLineFlagToArrowType(MPolyline arrow) {
    	// The flag of point 1 decides the type: 8 gives 2, 16 gives 3, and anything else gives 0.
    	// The exception is 0 at point 1 with flag 1 at point 0, which gives 1.
    	switch (arrow.getArrowFlags(1)) {
    		case 0:
    			if (arrow.getArrowFlags(0)==1)
    				return 1;
    			return 0;
    		case 8:
    			return 2;
    		case 16:
    			return 3;
    	}
    	return 0; 
    }

    private static void cleanMDocument(MDocument document) {
		// Objects are collected first and removed afterwards, because removing them while walking
		// the indexed list would shift indices and skip objects.
		List <MObject> objectsToRemove = collectObjectsToRemove(document);
		for (MObject o : objectsToRemove)
			document.removeObject(o);
	}
    
	private static List<MObject> collectObjectsToRemove(MDocument doc) {
		List<MObject> objectsToRemove = new ArrayList<MObject>();
		if (doc == null)
			return objectsToRemove;
		for (int i = 0; i < doc.getObjectCount(); i++) {
			MObject mo = doc.getObject(i);
			if (isForbidenMObject(mo))
				objectsToRemove.add(mo);
		}
		return objectsToRemove;
	}

	private static boolean isForbidenMObject(MObject mo) {
		return isPlusSign(mo);
	}

	private static boolean isPlusSign(MObject mo) {
		return mo instanceof MTextBox && 
				((MTextBox)mo).getText().equals("+");
	}

	private static MPolyline findFirstArrow(MoleculeGraph mol) {
        ArrowCollection ac = new ArrowCollection(mol);
        return ac.getFirstArrow();
    }

    private static MRArrow prepareMRArrow(MPolyline arrow, int type) {
    	MRArrow mrArrow = null;
    	// Returns null when the polyline cannot be a reaction arrow.
    	if (ArrowCollection.couldBeReactionArrow(arrow)) {
    		// An existing MRArrow is reused and its type is overwritten; otherwise a new one spans
    		// the polyline's first two points.
    		if (arrow instanceof MRArrow)
                mrArrow = (MRArrow)arrow;
    		else 
    			mrArrow = new MRArrow(arrow.getPoint(0), arrow.getPoint(1));
    		mrArrow.setType(type);
    	}
    	return mrArrow;
    }

    private static MDocument prepareDocument(MoleculeGraph mol) {
        MDocument md;
        if (mol.getDocument() == null)
            md = new MDocument(mol);
        else
            md = mol.getDocument();
        return md;
    }

	private MoleculeGraph convert() {
		MoleculeGraph mol = doc.getMainMoleculeGraph();
		DPoint3[] pos = new DPoint3[] {start, end};
		if (mol instanceof RgMolecule) 
			return convertRgMolecule(mol, pos);
		else if (mol instanceof RxnMolecule) 
			return convertRxnMolecule(mol, pos);
		else 
			return convertSimpleMol(mol, pos);
	}
	
	
	private static List<DPoint3> findPlusSignPositions(MDocument document) {
		List<DPoint3> plusSignPositions = new ArrayList<DPoint3>();
		if (document == null)
			return plusSignPositions;
		for (int i = 0; i < document.getObjectCount(); i ++) {
			MObject mo = document.getObject(i);
			if (isPlusSign(mo))
				plusSignPositions.add(
						findPlusSignMidPointLocation((MTextBox)mo));
		}
		return plusSignPositions;
	}

	private static DPoint3 findPlusSignMidPointLocation(MTextBox plusBox) {
		// both alignments must be centered
		if (plusBox.getHorizontalAlignment() != 1 ||
				plusBox.getVerticalAlignment() != 1)
			throw (new IllegalArgumentException(
					"The '+' sign text boxes should be aligned to the center."));
		DPoint3 midPoint = new DPoint3();
		plusBox.calcCenter(midPoint, null);
		return midPoint;
	}

	private MoleculeGraph convertSimpleMol(MoleculeGraph mol, DPoint3[] pos) {
		RxnMolecule rxmol = RxnMolecule.createReaction(mol, pos);
        rxmol.setReactionArrow(arrow);
        rxmol.setReactionArrowType(arrow.getType());
        MDocument md = mol.getDocument();
        if (md != null) {
            // The target document's NoStructure objects are replaced with those of the new
            // reaction's document.
            NoStructure.removeAllFromDocument(md);
            List<NoStructure> l = NoStructure.getAllFromDocument(rxmol.getDocument());
            for (NoStructure n : l) {
                NoStructure.storeInDocument(n, md);
            }
        }
        // The reaction becomes the document's main graph, so later lookups through the document
        // see it instead of the original molecule.
        doc.setMainMoleculeGraph(rxmol);
        return rxmol;
	}

	private MoleculeGraph convertRxnMolecule(MoleculeGraph mol, DPoint3[] pos) {
		RxnMolecule rxmol = (RxnMolecule)mol;
		// An existing reaction is rebuilt in place with the new positions and the arrow's type; no
		// new object is created.
		rxmol.rebuildStructures(pos, arrow.getType());
		return rxmol;
	}

	private MoleculeGraph convertRgMolecule(MoleculeGraph mol, DPoint3[] pos) {
		RgMolecule rgmol = (RgMolecule)mol;
		Molecule m = rgmol.getRoot();
		if (m instanceof RxnMolecule) {
			RxnMolecule rxmol = (RxnMolecule)m;
			// A reaction root keeps its own arrow type rather than taking the type of the given
			// arrow.
			rxmol.rebuildStructures(pos, rxmol.getReactionArrowType());
		}
		else {
			RxnMolecule rxmol = RxnMolecule.createReaction(m, pos);
			rxmol.setReactionArrow(arrow);
			MDocument md = rgmol.getDocument();
			if (md != null) {
				NoStructure.removeAllFromDocument(md);
				List<NoStructure> l = NoStructure.getAllFromDocument(rxmol.getDocument());
				for (NoStructure n : l)
					NoStructure.storeInDocument(n, md);
			}
			// The R-group molecule stays the main graph; only its root is swapped for the new
			// reaction.
			rgmol.setRoot(rxmol);
		}
		return rgmol;
	}
}
