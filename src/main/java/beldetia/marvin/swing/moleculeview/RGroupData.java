package beldetia.marvin.swing.moleculeview;

import beldetia.struc.MoleculeGraph;

/**
 * One R-group that a structure refers to: its number and the graphs of its members (null for an
 * R-group that has no definition).
 */
public class RGroupData {

    private final int rGroupNumber;
    private final MoleculeGraph[] graphs;

    public RGroupData(int rGroupNumber, MoleculeGraph[] graphs) {
        this.rGroupNumber = rGroupNumber;
        this.graphs = graphs;
    }

    public int getRGroupNumber() {
        return rGroupNumber;
    }

    public MoleculeGraph[] getGraphArray() {
        return graphs;
    }
}
