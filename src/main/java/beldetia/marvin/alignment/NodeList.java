/*
 * Holds an ordered list of shape elements and answers queries over the node elements in it: which
 * nodes are selected, the smallest or largest coordinate along one axis among nodes of a given
 * type group, and which element marks exactly a given bit set. Every query walks the same list in
 * insertion order. Type matching is delegated to the color object supplied at construction.
 */
package beldetia.marvin.alignment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

class NodeList implements Iterable<ShapeElement>, Serializable {

    /**
     * Insertion-ordered backing list that iteration, indexed lookup and every scan below walk, so
     * get(int) positions follow the order of add calls.
     */
    List<ShapeElement> sum;
    /**
     * Type-matching rule that getMinMax consults to decide whether a node belongs to the requested
     * group.
     */
    NodeColor color;

    public NodeList(NodeColor clrsys) {
        sum = new ArrayList<ShapeElement>();
        color = clrsys;
    }

    /**
     * Creates an array of the selected nodes.
     */
    ShapeElementNode[] getSelectedNodes() {
        List<ShapeElementNode> ret = new ArrayList<ShapeElementNode>();

        // Non-node elements and unselected nodes are skipped. The array keeps list order and is
        // empty, not null, when nothing is selected.
        for (int i = 0; i < this.size(); i++) {
            ShapeElement n = sum.get(i);
            if (n instanceof ShapeElementNode) {
                ShapeElementNode sn = (ShapeElementNode) n;
                if (sn.isSelected()) {
                    ret.add(sn);
                }
            }
        }
        return ret.toArray(new ShapeElementNode[ret.size()]);
    }

    public void initSelectionAndTypes() {
    }

    /**
     * Compute minimum/maximum value for an axes that has the type specified.
     */
    double getMinMax(int axis, boolean max, int requiredGroup) {
        double val = Double.NEGATIVE_INFINITY;
        boolean first = true;
        for (ShapeElement element : sum) {
            if (!(element instanceof ShapeElementNode)) {
                continue;
            }
            ShapeElementNode elementNode = (ShapeElementNode) element;
            if (!color.isSameType(requiredGroup, elementNode.getType())) {
                continue;
            }
            // With matching coordinates 3, 1, 5 on the axis, a max search goes 3 then 5, and a min
            // search goes 3 then 1.
            double coord = element.getCrd()[axis];
            // The first matching node seeds the result, so a minimum search does not stay at
            // negative infinity. If no node matches, negative infinity is returned for both min
            // and max.
            if (first) {
                val = coord;
                first = false;
            }

            if (max) {
                if (coord > val) {
                    val = coord;
                }
            } else {
                if (coord < val) {
                    val = coord;
                }
            }
        }
        return val;
    }

    @Override
    public Iterator<ShapeElement> iterator() {
        return sum.iterator();
    }

    public void add(ShapeElement element) {
        sum.add(element);
    }

    public ShapeElement get(int index) {
        return sum.get(index);
    }

    public int size() {
        return sum.size();
    }

    /**
     * Counts every element, nodes or not, because it only delegates to size().
     */
    public int getRealAtomCount() {
        return size();
    }

    public ShapeElement get(BitSet bits) {
        // Each node's markAtoms receives an empty set of its own, and the result is compared after
        // every step. Returns null when no step matches.
        BitSet tmp = new BitSet();

        for (ShapeElement node : sum) {
            tmp = node.markAtoms(new BitSet());
            if (bits.equals(tmp)) {
                return node;
            }
        }
        return null;
    }
}
