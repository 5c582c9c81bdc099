package beldetia.marvin.io.formats.vmn.fixers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.AbstractStructureFixer;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.FixesExternal;
import beldetia.struc.MolBond;

import java.util.List;

@FixesExternal("VMN_ATTACHMENT_BOND_TYPE_ERROR")
@FixerInfo(
        name = "Fixes attachment bond type errors.",
        description = "Sets attachment bond type to corresponding R-atom ligand bond type",
        actionStringToken = "fixattachmentbondtypeerror"
)
public class AttachmentBondTypeFixer extends AbstractStructureFixer {

    /**
     * Corrects the abstract attachment bond so that its bond type is consistent with
     * the type of the corresponding real attachment bond.
     * <p/>
     * The bonds with incorrect type are stored in the checker result.
     * We assume that the checker result contains a list of ({@link MolBond}, real {@link MolBond}) pairs.
     *
     * @param result of an attachment bond type check
     * @return always true
     */
    @Override
    public boolean fix(StructureCheckerResult result) {
        List<MolBond> bonds = result.getBonds();
        int size = bonds.size();

        // The list must hold whole pairs; an odd length would make bonds.get(i+1) run past the
        // end.
        assert size % 2 == 0;
        for (int i = 0; i < size; i += 2) {
            MolBond abond = bonds.get(i);
            MolBond rbond = bonds.get(i+1);
            // Only the abstract bond changes; the real bond's type is the reference.
            abond.setType(rbond.getType());
        }
        return true;
    }
}
