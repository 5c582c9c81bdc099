package beldetia.marvin.sketch.command;

import beldetia.marvin.modelling.edit.Mirror;
import beldetia.marvin.modelling.edit.Rotate;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This command implements "mirror" function for group.
 * The group will be mirrored.
 */
public class GroupMirrorCommand extends DefaultTransformationCommand {

    public GroupMirrorCommand() {
        super(33);
    }

    @Override
    public void execute(EditorContext context) {
        SelectionMolecule sel = (SelectionMolecule) context.getSelection().getMainMoleculeGraph();
        MolAtom[] plane = new MolAtom[3];
        if (createMirrorPlane(sel, plane)) {
            Mirror.mirror(sel, plane);
            doHistorize(context);
        }
    }

    /**
     * Searches the bond which differs the selection from the rest of the molecule.
     * Finds 3 atoms which defines a mirror plane.
     *
     * @param sel the selection to mirror
     * @param plane should be empty, if the function return true, plane will be filled
     * @return true if the mirror plane created successfully;
     * false otherwise
     */
    private boolean createMirrorPlane(SelectionMolecule sel, MolAtom[] plane) {
        MolBond bond = MoleculeRelatedUtilities.findOutGoingBond(sel);
        if (bond == null) {
            return false;
        }
        // The two atoms of the outgoing bond lie in the mirror plane.
        plane[0] = bond.getAtom1();
        plane[1] = bond.getAtom2();

        // selatom is the bond end inside the selection. Its other bonds supply the third plane
        // point.
        final MolAtom selatom = sel.contains(plane[0]) ? plane[0] : sel.contains(plane[1]) ? plane[1] : null;
        if (selatom == null) {
            return false;
        }
        for (int i = selatom.getBondCount(); i > 0; i--) {
            MolBond neighbourBond = selatom.getBond(i - 1);
            if (neighbourBond == null || neighbourBond == bond) {
                continue;
            }
            // A clone is used so the rotation below moves a copy, not an atom of the molecule.
            plane[2] = neighbourBond.getOtherAtom(selatom).clone();
            if (bond.isCollinear(plane[2])) {
                plane[2] = null;
            }
        }
        // If no neighbour gave a usable point, a selected atom off the bond line is taken instead.
        if (plane[2] == null) {
            Set<MolAtom> atoms = new HashSet<MolAtom> (Arrays.asList(sel.getAtomArray()));
            for (Iterator<MolAtom> it = atoms.iterator(); it.hasNext();) {
                MolAtom atom = it.next();
                if (!bond.isCollinear(atom)) {
                    plane[2] = atom.clone();
                }
            }

        }
        // After the 90 degree turn, the mirror plane contains the bond and is perpendicular to the
        // plane of the bond and the chosen point.
        if (plane[2] != null) {
            // rotate the third plane point by 90 degrees about the bond
            MoleculeGraph graph = new MoleculeGraph();
            graph.add(plane[2]);
            Rotate.rotate(graph, plane[0].getLocation(), plane[1].getLocation(), Math.PI / 2d);
            return true;
        }
        return false;
    }

}
