package beldetia.marvin.syng;

import java.util.Stack;
import java.util.Vector;

/**
 * Depth First Search
 * assumes graph is connected 
 * 
 *
 */
public class DepthFirstSearch
{
  private int[] colors = null;
  
  private int[] paintOrder = null;
  
  private static final int WHITE = 0;
  
  private static final int GREY = 1;
  
  private static final int BLACK = 2;

  /**
   * normal array representation of ctab
   */
  int[][] ctab = null;
  
  Stack stack;
  
  private int root;
  
  private int endNode;

  /**
   * Leaves ctab, colors and paintOrder null, so initDFS_Arrays must run before a search. The root
   * stays 0 until set.
   */
  public DepthFirstSearch()
  {
      stack = new Stack();
  }

  public DepthFirstSearch(int[][] aCtab, int aRootNode)
  {
    ctab = aCtab;
    stack = new Stack();
    colors = new int[aCtab.length];
    paintOrder = new int[aCtab.length];
    root = aRootNode;
  }
  
  public DepthFirstSearch(int[][] aCtab)
  {
      ctab = aCtab;
      stack = new Stack();
      colors = new int[aCtab.length];
      paintOrder = new int[aCtab.length];
  }

  /**
   * (re-)initialize colors so white is 0,root is grey
   * 
   */
  private void initDepthFirstSearch()
  {
    stack.clear();
    stack.push(new Integer(root));
    for(int i = 0; i < colors.length; i++)
    {
      colors[i] = WHITE;
      paintOrder[i] = -1;
    }
    // The root must be a valid index into ctab.
    colors[root] = GREY;
  }

  // --------------- getters and setters ------------------------------------------------------------------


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
   * initializes all the global arrays needed for the Depth First Search: ctab, colors, paintOrder 
   * 
   *
   */
  void initDFS_Arrays(int[][] aCtab)
  {
      setCtab(aCtab);
      setColors();
      setPaintOrder();
  }

  // -----------------------------------------------------------------------------

  int[] doDepthFirstSearch()
  {
    return doDepthFirstSearch(null);
  }

  /**
   * do the depth first search with the supplied root node,
   * uses the sub-graph specified by indices! or whole molecule if no indices are defined
   *
   */
  int[] doDepthFirstSearch(int[] subGraphIndices)
  {
    // Nodes are painted when popped, and neighbours turn GREY as they are pushed, so each node is
    // pushed once. The last neighbour in a ctab row is explored first. Example: ctab
    // {{1,2},{0},{0}} from root 0 gives the walk {0,2,1}.
    initDepthFirstSearch();

    Vector subGraphV = null;
    if (subGraphIndices != null)
    {
        subGraphV = new Vector(subGraphIndices.length);
        for(int i=0;i < subGraphIndices.length;i++)
            subGraphV.addElement(new Integer(subGraphIndices[i]));
    }

    int paintCount = 0;
    while(!stack.empty())
    {
      Integer u = (Integer)stack.pop();
      int idx = u.intValue();
      for(int i=0;i < ctab[idx].length;i++)
      {
          // Only neighbours are filtered by the sub-graph; the root is always expanded.
          if (subGraphIndices != null)
          {
        	  // ** check if neighbours are in the subgraph
        	  Integer neighbour = new Integer(ctab[idx][i]);

        	  if (subGraphV.contains(neighbour))
              {
                  if (colors[ctab[idx][i]] == WHITE)
                  {
                      colors[ctab[idx][i]] = GREY;
                      stack.push(neighbour);
                  }
              }
          }
          else
          {
        	  Integer neighbour = new Integer(ctab[idx][i]);
              
        	  if (colors[ctab[idx][i]] == WHITE)
              {
                  colors[ctab[idx][i]] = GREY;
                  stack.push(neighbour);
              }
          }
          
          // Painting happens inside the neighbour loop, so a node with no neighbours, including a
          // lone root, is left out of the walk.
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
}
