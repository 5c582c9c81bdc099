package beldetia.marvin.sketch.util.join;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.sgroup.SgroupAtom;

/**
 * Merges an atom put down (the one atom of its piece) onto an atom of the molecule: the
 * molecule's atom keeps its place and bonds and takes the put-down atom's kind (element,
 * charge, isotope, radical, alias, R-group), and leaves the selection.
 */
public class AtomMerger {

    private final MolAtom target;
    private final MolAtom source;
    private final MoleculeGraph targetGraph;
    private final SelectionMolecule selection;

    public AtomMerger(MolAtom target, MolAtom source, MoleculeGraph targetGraph, Molecule sourceMol,
                      SelectionMolecule selection) {
        this.target = target;
        this.source = source;
        this.targetGraph = targetGraph;
        this.selection = selection;
    }

    /**
     * Merges the atoms.
     *
     * @throws UnsupportedOperationException for a contracted group's superatom, which stands for
     *         a group of atoms
     */
    public void merge() {
        if (target instanceof SgroupAtom) {
            throw new UnsupportedOperationException("A contracted group cannot be overwritten by an atom");
        }
        target.setAtno(source.getAtno());
        target.setCharge(source.getCharge());
        target.setMassno(source.getMassno());
        target.setRadical(source.getRadical());
        target.setAliasstr(source.getAliasstr());
        target.setRgroup(source.getRgroup());
        selection.removeAtom(target);
    }

    public MolAtom getMergedAtom() {
        return target;
    }

    public MoleculeGraph getTargetGraph() {
        return targetGraph;
    }
}
