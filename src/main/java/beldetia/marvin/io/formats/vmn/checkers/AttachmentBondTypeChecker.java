/*
 * Flags bonds outside the root structure that touch an attachment-point atom and whose type
 * differs from the matching bond on the attachment atom's parent atom. check1 walks every bond of
 * the graph union and skips bonds owned by the root. For each bond that touches an attachment
 * atom, it calls getRBond to find the counterpart bond. Each mismatch is stored as two consecutive
 * entries, the bond and then its counterpart. AttachmentBondTypeFixer reads the result in that
 * pair layout.
 */
package beldetia.marvin.io.formats.vmn.checkers;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.CheckerSeverity;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.common.util.IntVector;
import beldetia.enumeration.homology.StaticRgMoleculeUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;

/**
 * Checks if abstract and real R-group attachment bond types are inconsistent.
 * This checker is only applicable to {@link RgMolecule}s; otherwise it returns null.
 * <p/>
 * This checker uses error "VMN_ATTACHMENT_BOND_TYPE_ERROR".
 */
@CheckerInfo(
        name = "R-group Attachment Bond Type Inconsistency Checker",
        localMenuName = "R-group Attachment Bond Type Inconsistency",
        description = "Detects R-group Attachment Bond Type Inconsistencies.",
        noErrorMessage = "R-group attachment bond types are OK.",
        oneErrorMessage = "R-group attachment bond type inconsistency.",
        moreErrorMessage = "R-group attachment bond type inconsistencies.",
        severity = CheckerSeverity.ERROR,
        actionStringToken = "attachmentbondtypeerror"
)
public class AttachmentBondTypeChecker extends VMNStructureChecker {

    public static final String VMN_ATTACHMENT_BOND_TYPE_ERROR = "VMN_ATTACHMENT_BOND_TYPE_ERROR";

    public AttachmentBondTypeChecker() {
        super(VMN_ATTACHMENT_BOND_TYPE_ERROR);
    }

    /** {@inheritDoc} */
    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // Callers get null both here and when no mismatch is found, so null alone does not tell
        // the two cases apart.
        if (!(molecule instanceof RgMolecule)) { return null; }

        RgMolecule mol = (RgMolecule) molecule;
        Molecule root = mol.getRoot();
        // Even indexes hold the non-root bond and odd indexes its counterpart; the fixer relies on
        // this order.
        ArrayList<MolBond> bonds = new ArrayList<>();
        MoleculeGraph union = mol.getGraphUnion();
        // Built once per check and reused for every attachment lookup in getRBond.
        StaticRgMoleculeUtil srgmu = new StaticRgMoleculeUtil(mol);

        int count = union.getBondCount();
        for (int i = 0; i < count; i++) {
            MolBond bond = union.getBond(i);
            // Root bonds are the reference side and are only reached through getRBond.
            if (bond.getParent() == root) { continue; }

            MolAtom atom1 = bond.getAtom1();
            MolAtom atom2 = bond.getAtom2();
            // 138: R-group attachment point atom
            if (atom1.getAtno() == MolAtom.ATTACHMENT || atom2.getAtno() == MolAtom.ATTACHMENT) {
                // A null counterpart (no parent atom, or no ligand with a matching order) is not
                // reported.
                MolBond rbond = getRBond(mol, bond, union, srgmu);
                if (rbond != null && rbond.getType() != bond.getType()) {
                    bonds.add(bond);
                    bonds.add(rbond);
                }
            }
        }

        // Each mismatch adds two entries, so 6 stored bonds give an errorCount of 3.
        int errorCount = bonds.size() / 2;
        return errorCount > 0 ? new VMNCheckerResult(this, null, bonds, molecule, getErrorCode()) : null;
    }

    /**
     * Uses atom1 if it is the attachment atom, else atom2. It takes only the first parent index
     * that StaticRgMoleculeUtil reports for that atom. It then returns the parent's bond to the
     * ligand whose ligand order equals the attachment point order.
     */
    private static MolBond getRBond(RgMolecule mol, MolBond bond, MoleculeGraph union, StaticRgMoleculeUtil srgmu) {
        MolAtom attachment = bond.getAtom1().getAtno() == MolAtom.ATTACHMENT ? bond.getAtom1() : bond.getAtom2();
        int attachmentIndex = union.indexOf(attachment);
        IntVector parentIndexes = srgmu.getParentIndexes(attachmentIndex);
        if (parentIndexes.size() == 0) { return null; }

        MolAtom ratom = union.getAtom(parentIndexes.get(0));
        int order = attachment.getRgroupAttachmentPointOrder();
        int bondCount = ratom.getBondCount();
        for (int i = 0; i < bondCount; i++) {
            MolAtom ligand = ratom.getLigand(i);
            // For an attachment order of 2, returns the bond at the same index i as the ligand
            // whose order is 2, relying on getLigand(i) and getBond(i) sharing indexes.
            if (ratom.getLigandOrder(ligand) == order) {
                return ratom.getBond(i);
            }
        }
        return null;
    }
}
