/*
 * Aligns the selected structure fragments and graphical objects on one axis by moving each item's
 * center onto the midpoint of the span that all items cover. Only command codes 36, 37, 40 and 41
 * act: 36 and 40 give every center one y value, and 37 and 41 give every center one x value. In a
 * reaction with a selected arrow, agent fragments and agent-region text boxes are not measured on
 * their own. Instead they take the arrow's translation. A history entry is made only when the
 * count check passes and items are moved.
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
import java.util.Iterator;
import java.util.List;

public class AlignCommand extends DefaultRunnableSketchCommand {

    /**
     * Command code given by the caller; execute acts only on 36, 37, 40 and 41 and returns at once
     * on any other value.
     */
    final int cmd;

    public AlignCommand(int cmd) {
        this.cmd = cmd;
    }

    public void execute(EditorContext context) {
        if (context.getSelection().getMainMoleculeGraph() == null) {
            return;
        }
        if (cmd != 36 &&
                cmd != 37 &&
                cmd != 40 &&
                cmd != 41) {
            return;
        }
        // True makes y the coordinate that is equalised, and x is equalised otherwise.
        boolean horizontally = (cmd == 36 || cmd == 40);

        MoleculeGraph mol = context.getDocument().getMainMoleculeGraph();

        // For an R-group molecule the graph union is searched, so fragments can be completed from
        // the whole union; mol is reset to the main graph further down for the reaction lookup.
        if (mol instanceof RgMolecule) {
            mol = ((RgMolecule) mol).getGraphUnion();
        }

        // each selected fragment is completed from the main molecule graph
        MoleculeGraph[] fragments = context.getSelection().getMainMoleculeGraph().findFrags(
                SelectionMolecule.class, 2);
        // Each fragment is refilled starting from its first atom, so an item that is only partly
        // selected is measured and moved as the whole fragment found from that atom.
        for (int i = 0; i < fragments.length; i++) {
            int j = mol.indexOf(fragments[i].getAtom(0));
            mol.findFrag(j, 2, fragments[i]);
        }

        List objects = context.getSelection().getAllObjects();

        MoleculeGraph[] agents = null;
        boolean hasAgent = false;
        boolean hasReactArrow = false;
        DPoint3[] arrowPoints = new DPoint3[2];

        mol = context.getDocument().getMainMoleculeGraph();
        RxnMolecule rxnMol = RxnMolecule.getReaction(mol);
        if (rxnMol != null) {
            // If several arrows are selected, only the last one's end points are kept in
            // arrowPoints.
            for (Iterator it = objects.iterator(); it.hasNext();) {
                MObject mo = (MObject) it.next();
                if (mo instanceof MRArrow) {
                    hasReactArrow = true;
                    arrowPoints[0] = mo.getPoint(0).getLocation();
                    arrowPoints[1] = mo.getPoint(1).getLocation();
                }
            }

            agents = rxnMol.getAgents();
            // Agent fragments are set apart only when the reaction has agents and an arrow is
            // selected; otherwise they are aligned like any other fragment.
            if (agents.length > 0) {
                if (hasReactArrow) {
                    hasAgent = true;
                }
            }
        }

        // Starts as an inverted span so the first item's range replaces both ends.
        double minCoord = Double.MAX_VALUE;
        double maxCoord = -Double.MAX_VALUE;

        double centerCoord;
        double[] minmax;

        List selAgents = new ArrayList();
        List selAgentText = new ArrayList();

        for (int i = 0; i < fragments.length; i++) {

            if (hasAgent && (rxnMol != null && rxnMol.getType(fragments[i]) == RxnMolecule.AGENTS)) {
                selAgents.add(fragments[i]);
            } else {
                // The flag is inverted because calcFragmentMinMaxCoord returns x bounds when its
                // argument is true, while equalising y needs y bounds.
                minmax = calcFragmentMinMaxCoord(context, fragments[i], !horizontally);
                DPoint3 p = fragments[i].calcCenter();

                centerCoord = horizontally ? p.y : p.x;
                // The range is widened on one side so the item's center becomes its midpoint; e.g.
                // bounds 0..10 with center 7 become 0..14, and with center 3 become -4..10.
                if (centerCoord > (minmax[0] + minmax[1]) / 2.) {
                    minmax[1] = minmax[0] + 2 * (centerCoord - minmax[0]);
                } else {
                    minmax[0] = minmax[1] - 2 * (minmax[1] - centerCoord);
                }

                minCoord = Math.min(minmax[0], minCoord);
                maxCoord = Math.max(minmax[1], maxCoord);
            }
        }

        MObject mobj;

        for (Iterator it = objects.iterator(); it.hasNext();) {
            mobj = (MObject) it.next();
            // MChemicalStruct objects are skipped here and again in the move pass below.
            if (mobj instanceof MChemicalStruct) {
                continue;
            }
            DPoint3 p = new DPoint3();
            mobj.calcCenter(p, null);

            // Text boxes that determineType places in the agent region of the arrow are held back
            // and moved with the arrow instead.
            if (mobj instanceof MTextBox && hasReactArrow) {
                if (RxnMolecule.determineType(p.x, p.y, p.z, arrowPoints) == RxnMolecule.AGENTS) {
                    selAgentText.add(mobj);
                    continue;
                }
            }

            // Bounds layout as read below: [0] min x, [1] min y, [2] max x, [3] max y, seeded with
            // opposite extremes so updateBoundingRect can only widen it.
            double[] xyminm = new double[4];
            xyminm[0] = xyminm[1] = Double.MAX_VALUE;
            xyminm[2] = xyminm[3] = -Double.MAX_VALUE;
            mobj.updateBoundingRect(xyminm, null);

            double minC, maxC;
            if (horizontally) {
                centerCoord = p.y;
                minC = xyminm[1];
                maxC = xyminm[3];
            } else {
                centerCoord = p.x;
                minC = xyminm[0];
                maxC = xyminm[2];
            }
            // Same one-sided widening as for fragments, so the object's center is its span's
            // midpoint.
            if (centerCoord > (minC + maxC) / 2.) {
                maxC = minC + 2 * (centerCoord - minC);
            } else {
                minC = maxC - 2 * (maxC - centerCoord);
            }

            minCoord = Math.min(minC, minCoord);
            maxCoord = Math.max(maxC, maxCoord);
        }

        // Counts the items moved on their own, less one; below two means nothing moves and no
        // history entry is made. E.g. 2 fragments and 1 object give 2+1-1 = 2, which proceeds.
        if (fragments.length - selAgents.size() + objects.size() - selAgentText.size() - 1 < 2) {
            return;
        }

        // Every non-agent item's center is moved onto this midpoint of the combined span.
        double avCoord = (maxCoord + minCoord) / 2.;
        DPoint3 p;

        // One transform is reused; setIdentity clears the previous item's translation before the
        // next one is set.
        CTransform3D ttrans = new CTransform3D();

        for (int i = 0; i < fragments.length; i++) {
            if (!selAgents.contains(fragments[i])) {
                p = fragments[i].calcCenter();
                ttrans.setIdentity();
                if (horizontally) {
                    ttrans.setTranslation(0, avCoord - p.y, 0);
                } else {
                    ttrans.setTranslation(avCoord - p.x, 0, 0);
                }
                fragments[i].transform(ttrans);
            }
        }

        for (Iterator it = objects.iterator(); it.hasNext();) {
            mobj = (MObject) it.next();
            if ((mobj instanceof MChemicalStruct) ||
                    selAgentText.contains(mobj)) {
                continue;
            }

            p = new DPoint3();
            mobj.calcCenter(p, null);

            ttrans.setIdentity();
            if (horizontally) {
                ttrans.setTranslation(0, avCoord - p.y, 0);
            } else {
                ttrans.setTranslation(avCoord - p.x, 0, 0);
            }

            // Agents get the arrow's own translation, so they keep their place relative to the
            // arrow.
            if (mobj instanceof MRArrow) {

                // update the reagents too
                for (Iterator jt = selAgents.iterator(); jt.hasNext();) {
                    MoleculeGraph agent = (MoleculeGraph) jt.next();
                    agent.transform(ttrans);
                }
                for (Iterator jt = selAgentText.iterator(); jt.hasNext();) {
                    MObject mo = (MObject) jt.next();
                    mo.transform(ttrans, 0, null);
                }
            }
            mobj.transform(ttrans, 0, null);
        }

        doHistorize(context);
    }


    /**
     * Returns {min, max} of the fragment's drawn extent, along x when horizontally is true and
     * along y otherwise. The pixel rectangle comes from a bound provider built from the painter
     * settings, view transformations, atom labeller and extra-label calculator, and each corner is
     * mapped through invTransform and then viewTransform.
     */
    private double[] calcFragmentMinMaxCoord(EditorContext context, MoleculeGraph fragment, boolean horizontally) {
        DefaultMoleculeBoundProvder boundProvider = new DefaultMoleculeBoundProvder(
                context.getPainterCommon(), context.getTransformations(),
                new AtomLabeller(context.getPainterCommon()),
                new ExtraLabelCalculator(context.getPainterCommon(), context.getTransformations()));
        Rectangle rect = boundProvider.getBoundsFor(fragment).getBounds();

        DPoint3 minP = new DPoint3(rect.getMinX(), rect.getMinY(), 0);
        context.getTransformations().invTransform(minP);
        context.getTransformations().viewTransform(minP);

        DPoint3 maxP = new DPoint3(rect.getMaxX(), rect.getMaxY(), 0);
        context.getTransformations().invTransform(maxP);
        context.getTransformations().viewTransform(maxP);
        // For y the corners are read crosswise, with maxP.y as min and minP.y as max.
        double min = horizontally ? minP.x : maxP.y;
        double max = horizontally ? maxP.x : minP.y;

        return new double[]{min, max};
    }
}
