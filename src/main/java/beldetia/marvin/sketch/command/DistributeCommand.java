/*
 * Spreads the selected fragments and graphical objects evenly along one axis so that the gaps
 * between neighbouring bounding boxes become equal. execute first runs AlignCommand with the same
 * command code and then builds one MyObjectDataMap per item, holding its centre, width and offset.
 * It sorts these by centre, computes a common gap from the overall extent and moves each inner
 * item by a translation. In a reaction, agent fragments and agent text boxes are kept out of the
 * spacing and are moved with the reaction arrow. A single history entry is recorded at the end.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.DefaultMoleculeBoundProvder;
import beldetia.marvin.paint.internal.ExtraLabelCalculator;
import beldetia.marvin.sketch.EditorContext;
import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MObject;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.graphics.MRArrow;
import beldetia.struc.graphics.MTextBox;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class DistributeCommand extends DefaultRunnableSketchCommand {
	/**
	 * Command code: 38 and 40 distribute horizontally, 39 and 41 vertically, and any other value
	 * makes execute do nothing.
	 */
	final int cmd;


	public DistributeCommand(int cmd) {
		this.cmd = cmd;
	}
	
	
	@Override
	public void execute(EditorContext context) {
		if (context.getSelection().getMainMoleculeGraph() == null || 
				!(cmd == 38 || cmd == 39 || cmd == 40 || cmd == 41)) {
			return;
		}
		// Runs the alignment with the same code and its shouldHistorize flag cleared before any
		// spacing is computed.
		AlignCommand ac = new AlignCommand(cmd);
		ac.shouldHistorize = false;
		ac.execute(context);

		final boolean horizontally = (cmd == 38 || cmd == 40);

		MoleculeGraph mol = context.getDocument().getMainMoleculeGraph();
		// For an R-group molecule the graph union is searched, so selected atoms can be found in
		// it.
		if (mol instanceof RgMolecule) {
			mol = ((RgMolecule) mol).getGraphUnion();
		}
		MoleculeGraph[] fragments = context.getSelection().getMainMoleculeGraph()
			.findFrags(SelectionMolecule.class, 2);
		for (MoleculeGraph frag : fragments) {
			int i = mol.indexOf(frag.getAtom(0));
			mol.findFrag(i, 2, frag);
		}
		List<MObject> mobjects = context.getSelection().getAllObjects();

		//for reactions
		MoleculeGraph[] agents = null;
		boolean hasAgent = false;
		boolean hasReactArrow = false;
		DPoint3[] arrowPoints = new DPoint3[2];
		mol = context.getDocument().getMainMoleculeGraph();
		RxnMolecule rxnMol = RxnMolecule.getReaction(mol);
		if (rxnMol != null) {
			// If several arrows are selected, the last one supplies the endpoints used to classify
			// agent text boxes.
			for (MObject mo : mobjects) {
				if (mo instanceof MRArrow) {
					hasReactArrow = true;
					arrowPoints[0] = mo.getPoint(0).getLocation();
					arrowPoints[1] = mo.getPoint(1).getLocation();
				}
			}
			agents = rxnMol.getAgents();
			// Agents get special handling only when the reaction has agents and a reaction arrow
			// is part of the selection.
			if (agents.length > 0 && hasReactArrow) {
				hasAgent = true;
			}
		}

		//calculate centers
		int n = (agents != null && hasAgent) ? (fragments.length + mobjects.size() - 1 - agents.length) : (fragments.length + mobjects.size() - 1);
		Vector<MyObjectDataMap> objdatas = new Vector<MyObjectDataMap>(n);
		List<MoleculeGraph> selAgents = new ArrayList<MoleculeGraph>();
		List<MObject> selAgentText = new ArrayList<MObject>();
		DPoint3 p;
        double minCoord = Double.MAX_VALUE;
        double maxCoord = -Double.MAX_VALUE;
		for (MoleculeGraph fragment : fragments) {
			// type 2: reaction agent
			if (hasAgent && rxnMol != null && rxnMol.getType(fragment) == RxnMolecule.AGENTS) {
				selAgents.add(fragment);
			} else {
				p = fragment.calcCenter();
				// Fragment extents come from the painted bounds, so atom labels count toward the
				// width.
				double[] minmax = calcFragmentMinMaxCoord(context, fragment, horizontally);
				if (horizontally) {
					// part1 is the distance from the lower edge to the centre; for a fragment
					// spanning 10..30 with centre 18 it is 8 and the width is 20.
					objdatas.add(new MyObjectDataMap(p.x, minmax[1]-minmax[0], p.x-minmax[0], fragment));
				} else {
					objdatas.add(new MyObjectDataMap(p.y, minmax[1]-minmax[0], p.y-minmax[0], fragment));
				}
				minCoord = Math.min(minmax[0], minCoord);
				maxCoord = Math.max(minmax[1], maxCoord);
			}
		}

		for (MObject mobj : mobjects) {
			// Chemical structure objects are skipped because their molecules are already handled
			// as fragments.
			if (!(mobj instanceof MChemicalStruct)) {
				p = new DPoint3();
				mobj.calcCenter(p, null);
				// A text box whose centre falls in the agent region relative to the arrow is moved
				// with the arrow rather than spaced.
				if (mobj instanceof MTextBox && hasReactArrow &&
						RxnMolecule.determineType(p.x, p.y, p.z, arrowPoints) == RxnMolecule.AGENTS) {
					selAgentText.add(mobj);
					continue;
				}
				// Index order is minX, minY, maxX, maxY, seeded with opposite extremes so
				// updateBoundingRect can only narrow them to the object's box.
				double[] xyminm = new double[] {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE,-Double.MAX_VALUE};
				mobj.updateBoundingRect(xyminm, null);
				if (horizontally) {
					objdatas.add(new MyObjectDataMap(p.x, xyminm[2]-xyminm[0], p.x-xyminm[0], mobj));
				} else {
					objdatas.add(new MyObjectDataMap(p.y, xyminm[3]-xyminm[1], p.y-xyminm[1], mobj));
				}
                minCoord = horizontally ? Math.min(xyminm[0], minCoord):Math.min(xyminm[1], minCoord);
                maxCoord = horizontally ? Math.max(xyminm[2], maxCoord):Math.max(xyminm[3], maxCoord);
			}
		}
		// n starts as the expected number of spaced entries; the agent text boxes found above are
		// removed from it.
		n -= selAgentText.size();

		// Stops on any mismatch between the expected and collected counts, or when fewer than
		// three items exist, since two items leave no inner item to move.
		if (n != objdatas.size() || n < 3) {
			return;
		}

		//order by centers
		Collections.sort(objdatas, new Comparator<MyObjectDataMap>() {

			@Override
			public int compare(MyObjectDataMap o1, MyObjectDataMap o2) {
				// Ascending by centre; equal centres keep their order because Collections.sort is
				// stable.
				if (o1.center < o2.center) {
					return -1;
				} else if (o1.center > o2.center) {
					return 1;
				} else {
					return 0;
				}
			}
		});

		//calc space and new center
        double space = maxCoord - minCoord;
        // The gap is the overall extent minus all widths, split over n-1 gaps: extent 0..100 with
        // widths 10, 20 and 10 gives (100-40)/2 = 30.
        for (MyObjectDataMap odata : objdatas) {
            space -= odata.width;
        }
        space =space / (n-1);
		// The first item is the anchor and never moves.
		double ncenter = objdatas.firstElement().center;

		//move center to equi-distant space
		MyObjectDataMap odata;
        // Only inner items move; the first and last keep their places, so the overall extent stays
        // the same.
        for (int i = 1; i < n-1; ++i) {
			odata = objdatas.elementAt(i);
			// New centre = previous centre - previous part1 + previous width + gap + own part1.
			// With the first item at 0..10 (centre 5, part1 5), gap 30 and own part1 10: 5 - 5 +
			// 10 + 30 + 10 = 50, putting the left edge at 40.
			ncenter = ncenter + objdatas.elementAt(i-1).width -
				objdatas.elementAt(i-1).part1 + space + odata.part1;
			CTransform3D ttrans = new CTransform3D();
			if (horizontally) {
				ttrans.setTranslation(ncenter - odata.center, 0.0, 0.0);
			} else {
				ttrans.setTranslation(0.0, ncenter - odata.center, 0.0);
			}
			if (odata.myObject instanceof MoleculeGraph) {
				MoleculeGraph molg = (MoleculeGraph) odata.myObject;
				molg.transform(ttrans);
			} else if (odata.myObject instanceof MObject) {
				MObject mobj = (MObject) odata.myObject;
				// Moving the arrow also moves the agent fragments and agent text boxes by the same
				// translation.
				if (mobj instanceof MRArrow) {
					for (MoleculeGraph agent : selAgents) {
						agent.transform(ttrans);
					}
					for (MObject mo : selAgentText) {
						mo.transform(ttrans, 0, null);
					}
				}
				mobj.transform(ttrans, 0, null);
			}
		}

		doHistorize(context);
		
	}
	
	/**
	 * Per-item record for one axis: centre, extent width, centre minus lower bound, and the
	 * fragment or MObject to move.
	 */
	private static class MyObjectDataMap {

        double center;
        double width;
        double part1;
        Object myObject;

        public MyObjectDataMap(double center, double width, double part1, Object myObject) {
            this.center = center;
            this.width = width;
            this.part1 = part1;
            this.myObject = myObject;
        }
    }

    /**
     * Returns {min, max} along the chosen axis from the fragment's painted bounds. The rectangle
     * corners are passed through invTransform and then viewTransform. For the vertical case, min
     * is taken from the max corner's y and max from the min corner's y.
     */
    private double[] calcFragmentMinMaxCoord(EditorContext context, MoleculeGraph fragment, boolean horizontally) {
        DefaultMoleculeBoundProvder boundProvider = new DefaultMoleculeBoundProvder(context.getPainterCommon(),
                context.getTransformations(), new AtomLabeller(context.getPainterCommon()), new ExtraLabelCalculator(
                        context.getPainterCommon(), context.getTransformations()));
        Rectangle rect = boundProvider.getBoundsFor(fragment).getBounds();

        //min
        DPoint3 minP = new DPoint3(rect.getMinX(), rect.getMinY(), 0);
        context.getTransformations().invTransform(minP);
        context.getTransformations().viewTransform(minP);

        //max
        DPoint3 maxP = new DPoint3(rect.getMaxX(), rect.getMaxY(), 0);
        context.getTransformations().invTransform(maxP);
        context.getTransformations().viewTransform(maxP);

        double min = horizontally ? minP.x : maxP.y;
        double max = horizontally ? maxP.x : minP.y;

        return new double[]{min, max};
    }

}
