package beldetia.marvin.sketch.tool.graphicalobject;

import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.hit.AtomPO;
import beldetia.marvin.sketch.hit.TargetCollector;
import beldetia.marvin.sketch.hit.collector.Collectors;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.marvin.sketch.tool.ToolOwner;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MPolyline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * The arrow tool: a drag draws an arrow from the pressed point to the released one.
 */
public class ArrowSM extends SketchMode {

    private static final long serialVersionUID = 1L;

    /** Where the button went down (molecule coordinates), or null. */
    protected DPoint3 start;
    /** The atom the drag started on, or null. */
    protected MolAtom startAtom;

    public ArrowSM(MolEditor editor, ToolOwner owner) {
        super(editor, owner);
    }

    @Override
    protected TargetCollector[] getHitTargetCollectors() {
        return new TargetCollector[] {Collectors.atomCollector()};
    }

    @Override
    public boolean canPointToAtom() {
        return true;
    }

    public boolean containedObjectEquals(EditorTool o) {
        return o != null && o.getClass() == getClass();
    }

    public int buttonDown(boolean dblClick, int modifiers, MouseEvent ev) {
        start = getEditor().getPointerPos();
        startAtom = getEditor().getPointedObject() instanceof AtomPO
            ? ((AtomPO) getEditor().getPointedObject()).getAtom() : null;
        return 1;
    }

    public int buttonUp(int modifiers, boolean doHist, MouseEvent ev) {
        if (start == null) {
            return 0;
        }
        MolAtom endAtom = getEditor().getPointedObject() instanceof AtomPO
            ? ((AtomPO) getEditor().getPointedObject()).getAtom() : null;
        int r = finish(start, getEditor().getPointerPos(), startAtom, endAtom);
        start = null;
        startAtom = null;
        return r;
    }

    /** Adds the arrow if the drag was long enough. */
    protected int finish(DPoint3 from, DPoint3 to, MolAtom fromAtom, MolAtom toAtom) {
        if (from.distance(to) < 0.2) {
            return 0;
        }
        getEditor().getDocument().addObject(new MPolyline(true, new MPoint(from), new MPoint(to)));
        getEditor().historize();
        return 2;
    }

    public boolean pointerMove(int modifiers, MouseEvent ev) {
        return true;
    }

    public boolean pointerDrag(int modifiers, MouseEvent ev) {
        return start != null;
    }

    @Override
    public void reset() {
        start = null;
        startAtom = null;
    }

    /** The line from the pressed point to the pointer while dragging. */
    @Override
    public void paintTemps1(Graphics2D g) {
        if (start == null) {
            return;
        }
        DPoint3 p1 = new DPoint3(start), p2 = getEditor().getPointerPos();
        getEditor().getPainter().calcGP(p1);
        getEditor().getPainter().calcGP(p2);
        g.setColor(Color.gray);
        g.drawLine((int) Math.round(p1.x), (int) Math.round(p1.y), (int) Math.round(p2.x), (int) Math.round(p2.y));
    }

    /**
     * Manual atom mapping of a reaction: a drag from an atom to an atom gives both the next free
     * map number; a click on a mapped atom takes its number off (from the atom it maps too).
     */
    public static class ManualMap extends ArrowSM {

        private static final long serialVersionUID = 1L;

        public ManualMap(MolEditor editor, ToolOwner owner) {
            super(editor, owner);
        }

        @Override
        protected int finish(DPoint3 from, DPoint3 to, MolAtom fromAtom, MolAtom toAtom) {
            MoleculeGraph g = getEditor().getMol().getGraphUnion();
            if (fromAtom != null && (toAtom == null || toAtom == fromAtom)) {
                int map = fromAtom.getAtomMap();
                if (map == 0) {
                    return 0;
                }
                for (int i = 0; i < g.getAtomCount(); ++i) {
                    if (g.getAtom(i).getAtomMap() == map) {
                        g.getAtom(i).setAtomMap(0);
                    }
                }
            } else if (fromAtom != null) {
                int max = 0;
                for (int i = 0; i < g.getAtomCount(); ++i) {
                    max = Math.max(max, g.getAtom(i).getAtomMap());
                }
                fromAtom.setAtomMap(max + 1);
                toAtom.setAtomMap(max + 1);
            } else {
                return 0;
            }
            getEditor().historize();
            return 2;
        }
    }
}
