package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * breadth first search
 *
 */
public class BreadthFirstSearch
{
  /**
   * Per-node state: WHITE not yet seen, GREY queued, BLACK painted into paintOrder. Both arrays
   * are indexed by node and sized to ctab.length.
   */
  private int[] colors = null;
  
  private int[] paintOrder = null;
  
  private static final int WHITE = 0;
  
  private static final int GREY = 1;
  
  private static final int BLACK = 2;

  /**
   * normal array representation of ctab
   */
  int[][] ctab = null;
  
  Vector queue;
  
  private int root;
  
  private int endNode;

  /**
   * Leaves ctab, colors and paintOrder null, so initBFS_Arrays must run before any search.
   */
  public BreadthFirstSearch()
  {
      queue = new Vector();
  }

  public BreadthFirstSearch(int[][] aCtab, int aRootNode)
  {
    ctab = aCtab;
    queue = new Vector();
    colors = new int[aCtab.length];
    paintOrder = new int[aCtab.length];
    root = aRootNode;
  }
  
  /**
   * The root stays 0 until setRootNode is called.
   */
  public BreadthFirstSearch(int[][] aCtab)
  {
      ctab = aCtab;
      queue = new Vector();
      colors = new int[aCtab.length];
      paintOrder = new int[aCtab.length];
  }

  /**
   * (re-)initialize colors so white is 0, root is grey
   * 
   */
  private void initBreadthFirstSearch()
  {
    queue.clear();
    queue.addElement(new Integer(root));
    for(int i = 0; i < colors.length; i++)
    {
      colors[i] = WHITE;
      paintOrder[i] = -1;
    }
    // The root must be a valid index into ctab. It is queued and marked GREY even when it lies
    // outside a sub-graph passed later.
    colors[root] = GREY;
  }

  // --------------- getters and setters ---------------
  
  
  void setRootNode(int aRoot)
  {
    root = aRoot;
  }
  
  int getEndNode()
  {
    return endNode;
  }
  
  void setCtab(int[][] aCtab)
  {
    ctab = aCtab;
  }
  
  void setColors()
  {
    if (ctab != null)
      colors = new int[ctab.length];
  }
  
  void setPaintOrder()
  {
    if (ctab != null)
      paintOrder = new int[ctab.length];
  }

  /**
   * initializes all the global arrays needed for the Breadth First Search: ctab, colors, paintOrder 
   * 
   *
   */
  void initBFS_Arrays(int[][] aCtab)
  {
      setCtab(aCtab);
      setColors();
      setPaintOrder();
  }

  // -----------------------------------------------------

  int[] doBreadthFirstSearch()
  {
    return doBreadthFirstSearch(null);
  }

  /**
   * do the breadth first search with the supplied root node
   * uses the sub-graph specified by indices! as global search space
   *
   */
  int[] doBreadthFirstSearch(int[] subGraphIndices)
  {
    // Example: ctab {{1,2},{0},{0}} searched from root 0 gives the walk {0,1,2}.
    initBreadthFirstSearch();

    Vector subGraphV = null;
    if (subGraphIndices != null)
    {
        subGraphV = new Vector(subGraphIndices.length);
        for(int i=0;i < subGraphIndices.length;i++)
            subGraphV.addElement(new Integer(subGraphIndices[i]));
    }

    int paintCount = 0;
    while(!queue.isEmpty())
    {
      Integer u = (Integer)queue.firstElement();
      int idx = u.intValue();
      queue.removeElement(u);
      for(int i=0;i < ctab[idx].length;i++)
      {
          // Only neighbours are filtered by the sub-graph; the root itself is always expanded.
          if (subGraphIndices != null)
          {
        	  Integer neighbour = new Integer(ctab[idx][i]);
              if (subGraphV.contains(neighbour)) // ** check if neighbours are in the subgraph
              {
                  if (colors[ctab[idx][i]] == WHITE)
                  {
                      colors[ctab[idx][i]] = GREY;
                      queue.addElement(neighbour);
                  }
              }
          }
          else
          {
        	  Integer neighbour = new Integer(ctab[idx][i]);
              if (colors[ctab[idx][i]] == WHITE)
              {
                  colors[ctab[idx][i]] = GREY;
                  queue.addElement(neighbour);
              }
          }
          
          // A node is painted inside the neighbour loop, so a node with no neighbours, including a
          // lone root, never appears in the walk.
          if (colors[idx] != BLACK)
          {
              colors[idx] = BLACK;
              paintOrder[paintCount] = idx;
              paintCount++;
          }
      }
    }

    // paintOrder is walk
    int[] walk = new int[paintCount];
    for(int i = 0;i < paintCount;i++)
      walk[i] =  paintOrder[i];
    
    return walk;
  }
  
  /**
   * make breadth first search on a branch (chain attached to a root atom)
   *
   */
  int[] searchBranch(MolBond b, MoleculeGraph m)
  {
    // Works on atoms instead of ctab and leaves the colour arrays untouched. Only root is read
    // from the object state.
    queue.clear();
    MolAtom rootNode = m.getAtom(root); // get the root atom
    queue.add(rootNode);

    // visited nodes in right order
    Vector visited = new Vector();
    
    while(!queue.isEmpty())
    {
      MolAtom a = (MolAtom)queue.firstElement();
      queue.removeElement(a);
      visited.add(a);
      for(int i=0;i < a.getBondCount();i++) 
      {
        MolBond nb = a.getBond(i);
        // Skipping bond b keeps the walk off that bond, so it stays on the root's side unless a
        // ring leads back round.
        if (nb == b)
          continue; 
        
        MolAtom other = nb.getOtherAtom(a);
        
        if (!visited.contains(other) && !queue.contains(other))
          queue.insertElementAt(other,0);
      }
    }

    // paintOrder is walk
    int[] walk =  new int[visited.size()];
    for(int i = 0;i < walk.length;i++)
    {
      MolAtom a =  (MolAtom)visited.elementAt(i);
      walk[i] =  m.indexOf(a);
    }
    return walk;
  }

  /**
   * a one level per iteration step 
   *
   */
  int[] spreadFromRoot(int maxDepth)
  {
    // Level counts completed layers. maxDepth 0 gives an empty walk, 1 only the root, and 2 the
    // root and its neighbours. GREY nodes of the last layer are not painted.
    initBreadthFirstSearch();

    // This aliases the queue field, so this method consumes the queue.
    Vector rootLevel =  queue;
    Vector exploreLevel =  new Vector();
    
    int level =  0;
    int paintCount = 0;
    
    while(!rootLevel.isEmpty() && level < maxDepth)
    {
      Integer u = (Integer)rootLevel.firstElement();
      int idx = u.intValue();
      rootLevel.removeElement(u);

      for(int i=0;i < ctab[idx].length;i++)
      {
        Integer neighbour = new Integer(ctab[idx][i]);
        if (colors[ctab[idx][i]] == WHITE)
        {
          colors[ctab[idx][i]] = GREY;
          exploreLevel.addElement(neighbour);
        }
        
        if (colors[idx] != BLACK)
        {
          colors[idx] = BLACK;
          paintOrder[paintCount] = idx;
          paintCount++;
        }
      }

      if (rootLevel.size() < 1 && exploreLevel.size() > 0)
      {
        rootLevel = exploreLevel;
        exploreLevel = new Vector();
        level++;
      }
    }    

    // paintOrder is walk
    int[] walk =  new int[paintCount];
    for(int i = 0;i < paintCount;i++)
      walk[i] =  paintOrder[i];
    
    return walk;
  }

  /**
   * return shortest path from root node to given target atom
   * 
   */
  int[] getShortestPath(int target)
  {
      return getShortestPath(target,null);
  }
  
  /**
   * return shortest path from root node to given target atom
   * 
   */
  int[] getShortestPath(int target, int[] subGraphIndices)
  {
      initBreadthFirstSearch();
      
      // make a Vector from the int[] index array
      Vector subGraphV = null;
      if (subGraphIndices != null)
      {
          subGraphV = new Vector(subGraphIndices.length);
          for(int i=0;i < subGraphIndices.length;i++)
              subGraphV.addElement(new Integer(subGraphIndices[i]));
      }
      
      // this will build our search tree, a map of child and parent relationship, child and parent is int IDS (atom indices)
      Hashtable searchTree = new Hashtable();
      // root doesn't have parent!
      searchTree.put(new Integer(root), new Integer(0));
      
      // The 0 stored as the root's parent is never read, because the path walk below stops on
      // reaching root.
      int paintCount =  0;
      
      boolean targetFound =  false;
      // The search stops as soon as the target is first queued. Because the order is
      // breadth-first, its parent chain is a shortest one.
      while(!queue.isEmpty() && !targetFound )
      {
	  Integer u = (Integer)queue.firstElement();
	  int idx = u.intValue();
	  queue.removeElement(u);

	  for(int i=0;i < ctab[idx].length && !targetFound;i++)
	  {
	      // ctab[idx][i] is neighbour id        
	      if (subGraphIndices != null)
	      {
		  // check if neighbours are in the subgraph
		  Integer neighbour = new Integer(ctab[idx][i]);
		  
		  if (subGraphV.contains(neighbour))
		  {
		      if (colors[ctab[idx][i]] == WHITE)
		      {
			  colors[ctab[idx][i]] = GREY;
			  queue.addElement(neighbour);
			  searchTree.put(neighbour,new Integer(idx));
			  
			  if (ctab[idx][i] == target)
			  {
			      targetFound =  true;
			      break; 
			  }
		      }
		  }
	      }
	      else
	      {
		  Integer neighbour = new Integer(ctab[idx][i]);
		  if (colors[ctab[idx][i]] == WHITE)
		  {
		      colors[ctab[idx][i]] = GREY;
		      queue.addElement(neighbour);
		      searchTree.put(neighbour,new Integer(idx));
		      if (ctab[idx][i] == target)
		      {
			  targetFound =  true;
			  break; 
		      }
		  }
	      }
	  }
	  
	  if (colors[idx] != BLACK)
	  {
	      colors[idx] = BLACK;
	      paintOrder[paintCount] = idx;
	      paintCount++;
	  }    
      }
      
      // paintOrder is walk, the sequnce in which atoms are processed (painted black)
     
      // retrieve shortest path by iterative search on the tree
      int pathCount = 0;
      // The path runs from the target back to the root, target first. An unreachable target yields
      // just {target}, and target == root yields {root}.
      int currentNodeID =  target;
      Vector pathV = new Vector();
      
      Integer nodeID =  new Integer(currentNodeID);
      pathV.addElement(nodeID);

      for(int i=1;currentNodeID != root && nodeID != null;i++)
      {
	  // get parent
	  nodeID = (Integer)searchTree.get(new Integer(currentNodeID));
	  if (nodeID != null)
	  {
	      currentNodeID = nodeID.intValue();
	      pathV.addElement(nodeID);
	  }
      }        
      
      // plain int[] is much less expensive
      int[] shortestPath = new int[pathV.size()];
      for(int i = 0;i < shortestPath.length;i++)
      	shortestPath[i] = ((Integer)pathV.get(i)).intValue();
      
      return shortestPath;
  }

  /**
   * breadth first search on a sub-graph that paints nodes only in matching gi order
   *
   */
  int[] doBFSPreservingGIs(int[] subGraphIndices, int[] gi)
  {
    initBreadthFirstSearch();

    // subGraphIndices and gi are parallel arrays. The root must be in subGraphIndices, because its
    // position there indexes gi.
    Vector subGraphV = new Vector(subGraphIndices.length);
    for(int i=0;i < subGraphIndices.length;i++)
      subGraphV.addElement(new Integer(subGraphIndices[i]));
      
    int paintCount = 0;
    while(!queue.isEmpty())
    {
      Integer u = (Integer)queue.firstElement();
      int idx = u.intValue();
      queue.removeElement(u); // throw away one copy

      for(int i=0;i < ctab[idx].length;i++)
      {
        int node = ctab[idx][i];
        intArrayContains(subGraphIndices,node);
        Integer neighbour = new Integer(node);
        
        // check if neighbours are in the subgraph
        if (subGraphV.contains(neighbour))
        {
            if (colors[ctab[idx][i]] == WHITE)
            {
                colors[ctab[idx][i]] = GREY;
                queue.addElement(neighbour);
            }
        }

        // paint the node only if its gi matches the gi at the current paint position
        int uIdx = intArrayContains(subGraphIndices, idx);

        // A node is painted only when its gi equals the gi at the next paint position. Otherwise
        // the current node is queued again and taken up later.
        if (colors[idx] != BLACK && gi[uIdx] == gi[paintCount])
        {
          colors[idx] = BLACK;
          paintOrder[paintCount] = idx;
          paintCount++;
        }
        else // discard
        {
          queue.addElement(u);
        }
      }
    }

    int[] walk = new int[paintCount];
    for(int i = 0;i < paintCount;i++)
      walk[i] =  paintOrder[i];
    return walk;
  }
  
  /**
   * auxiliary search function, returns the position of anInt in a or -1
   **/
  int intArrayContains(int[] a, int anInt)
  {
    for(int i = 0;i < a.length;i++)
    {
      if (a[i] == anInt)
        return i;
    }
    return -1;
  }

  /**
   * single source shortest path algorithm using breadth-first search, it does one BFS per target node
   * subgraph is an array representation of sub-parts in the molecule: e.g. composite groups
   *
   */
  int[][] singleSourceShortestPath(int[] subg)
  {
    int[][] sssp = null;
    
    // Returns null when the root is not in subg. Rows follow subg order with the root skipped, and
    // a row stays null when its target has no path, so callers must check each row.
    if (intArrayContains(subg ,root) >= 0)
    {
      // One row per entry other than the root, which counts on the root occurring once in subg.
      sssp = new int[subg.length -1][];
      int count = 0;
      for(int i = 0;i < subg.length;i++)
      {
        if (root != subg[i])
        {
          int[] sPath = getShortestPath(subg[i], subg);
          if (sPath.length > 1)
          {
            sssp[count] = sPath;
          }
          count++;
        }
      }
    }
    return sssp;
  }
}
