/*
 * Presents the clustering graph as a Swing TreeModel whose nodes are MWrapNode objects, rooted at
 * the wrapped parent of the graph's first top-level cluster. Child counts, children and leaf tests
 * all go to the wrap nodes, and the sort methods reorder them recursively from the root. Listeners
 * sit in an EventListenerList keyed by the TreeModelListener class, which is looked up by name
 * once and cached in a static field.
 */
package beldetia.clustering.gui;

import beldetia.clustering.MGraph;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class MTreeModel implements TreeModel {

    private MGraph graph;
    private MWrapNode root;
    private EventListenerList listenerList = new EventListenerList();

    public MTreeModel(MGraph g) {
        graph = g;
        // The root is null when the graph has no top-level clusters; destroyTree and the sort
        // methods need a non-null root.
        root = (graph.numOfTopLevelClusters() == 0) ? null : new MWrapNode(graph.getTopLevelCluster(0).getParent());
    }

    public void addTreeModelListener(TreeModelListener listener) {
        // The class is looked up on first use and reused afterward.
        listenerList.add(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass, listener);
    }

    public void removeTreeModelListener(TreeModelListener listener) {
        listenerList.remove(treeModelListenerClass == null ? (treeModelListenerClass = classForName("javax.swing.event.TreeModelListener")) : treeModelListenerClass, listener);
    }

    public Object getRoot() {
        return root;
    }

    public int getChildCount(Object parent) {
        return ((MWrapNode) parent).getNumberOfChildren();
    }

    public boolean isLeaf(Object node) {
        return (getChildCount(node) == 0);

    }

    public Object getChild(Object parent, int num) {
        return ((MWrapNode) parent).getChild(num);
    }

    public int getIndexOfChild(Object parent, Object child) {
        // Children are compared by identity, so getChild must return the same wrap node instance
        // each time for a match.
        int numOfChildren = ((MWrapNode) parent).getNumberOfChildren();
        for (int i = 0; i < numOfChildren; i++) {
            if (child == ((MWrapNode) parent).getChild(i)) {
                return i;
            }
        }
        // Returned when the child is not found under this parent.
        return -1;
    }

    /**
     * Edits are ignored; the model never changes from the tree side.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void destroyTree() {
        // Tears down the whole wrap-node tree; afterward the root is null and the model has
        // nothing to show.
        root.destructRecursively();
        root = null;
    }

    public void sortByProperty(String propertyKey) {
        ((MWrapNode) getRoot()).sortRecursively(propertyKey);
    }

    public void sortBySize() {
        ((MWrapNode) getRoot()).sortRecursivelyBySize();
    }


    /** package*/ static Class treeModelListenerClass;

     static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            // The lookup failure is rethrown as NoClassDefFoundError with the same message.
            throw new NoClassDefFoundError(cnfe.getMessage());
		}
   }
}
