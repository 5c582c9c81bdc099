/*
 * Flips the selected group half a turn about the single bond that links it to the rest of the
 * molecule, then records a history entry.
 */
package beldetia.marvin.sketch.command;

import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.marvin.util.CleanUtil;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;

/**
 * This command implements "flip" function for group.
 * The group will be rotated by pi radian about the bond which determines the group.
 */
public class GroupFlipCommand extends DefaultTransformationCommand {

    @Override
    public void execute(EditorContext context) {
        MoleculeGraph selMol = context.getSelection().getMainMoleculeGraph();
        MolBond bond = MoleculeRelatedUtilities.findOutGoingBond(selMol);
        // Without such an outgoing bond nothing changes and no history entry is made.
        if (bond == null) {
            return;
        }
        MoleculeGraph molecule = context.getDocument().getMainMoleculeGraph();
        CTransform3D rotation = CleanUtil.createRotationAboutBond(bond, Math.PI);
        // The selection's atoms and bonds are copied into a fresh SelectionMolecule, so the
        // rotation is applied to the same atom objects through a separate container.
        SelectionMolecule sel = new SelectionMolecule();

        for (int i = 0; i < selMol.getAtomCount(); i++) {
            sel.add(selMol.getAtom(i));
        }
        for (int i = 0; i < selMol.getBondCount(); i++) {
            sel.add(selMol.getBond(i));
        }
        sel.transform(rotation);
        molecule.setDim(molecule.getDim());
        doHistorize(context);
    }

}
