/*
 * Collects orphans in two sweeps, the root and then each R-group member, and throws once with the
 * whole list if any were found.
 */
package beldetia.markush.validation;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds orphan attachment atoms (138): those without a bond and those outside every R-group
 * member (in the root, or in a molecule that is no R-group molecule).
 */
public class RgroupOrphanAttachmentValidation {

    public void execute(Molecule molecule) throws OrphanAttachmentAtomException {
        List<MolAtom> orphans = new ArrayList<MolAtom>();
        // A plain Molecule is treated as the root, so each attachment atom in it is an orphan.
        Molecule root = molecule instanceof RgMolecule ? ((RgMolecule) molecule).getRoot() : molecule;
        for (MolAtom a : root.getAtomArray()) {
            // In the root, an attachment atom is an orphan even when it is bonded.
            if (a.getAtno() == MolAtom.ATTACHMENT) {
                orphans.add(a);
            }
        }
        if (molecule instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) molecule;
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    for (MolAtom a : rg.getRgroupMember(i, j).getAtomArray()) {
                        // In members, only attachment atoms without a bond are orphans.
                        if (a.getAtno() == MolAtom.ATTACHMENT && a.getBondCount() == 0) {
                            orphans.add(a);
                        }
                    }
                }
            }
        }
        if (!orphans.isEmpty()) {
            throw new OrphanAttachmentAtomException(orphans);
        }
    }
}
