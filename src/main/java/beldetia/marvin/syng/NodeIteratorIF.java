package beldetia.marvin.syng;

import beldetia.struc.CNode;

/**
 * Iterator interface to iterate node graphs
 */
public interface NodeIteratorIF {
    /**
     * Implementations step through a node graph in either direction.
     */
    public boolean hasNextItem();
    public CNode getNextItem();
    public boolean hasPrevItem();
    public CNode getPrevItem();
}
