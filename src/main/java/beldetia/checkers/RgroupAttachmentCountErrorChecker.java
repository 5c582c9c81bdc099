/*
 * Reports R-group definition members whose attachment counts fail validation, turning the
 * validation's exception into a checker result. check1 validates only R-group molecules, and it
 * returns null when validation completes. On failure it handles each reported error the same way.
 * It highlights the error's R atom with every bond on it, when that atom is present, plus each
 * attachment-point atom of the offending member. It then wraps these with the error count. Both
 * helpers append to lists owned by check1, with no deduplication, so an atom shared by several
 * errors appears more than once.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.markush.validation.InvalidRgroupAttachmentCountException;
import beldetia.markush.validation.RgroupAttachmentCountValidation;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.collect.ImmutableCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Checker for detecting attachment count errors for R-group definition members.
 */
@CheckerInfo(
    name = "R-group Attachment Count Error Checker",
    localMenuName = "R-group Attachment Count Error",
    description = "Detects molecules containing inconsistent R-group attachment counts",
    noErrorMessage = "No R-group attachment count errors found",
    oneErrorMessage = "R-group definition member has attachment count error",
    moreErrorMessage = "R-group definition members have attachment count errors",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "rgroupattachmentcounterror"
)
@Deprecated
public class RgroupAttachmentCountErrorChecker extends AbstractStructureChecker {

    /**
     * Constructs a new R-group attachment count error checker.
     */
    public RgroupAttachmentCountErrorChecker() {
        super(StructureCheckerErrorType.RGROUP_ATTACHMENT_COUNT_ERROR);
    }

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        // A molecule that is not an RgMolecule is skipped with null, the same value that signals a
        // structure without errors.
        if (!(molecule instanceof RgMolecule)) {
            return null;
        }
        try {
            // The validation reports problems only by throwing, so a normal return means no member
            // was rejected.
            new RgroupAttachmentCountValidation().execute(molecule);
            return null;
        } catch (InvalidRgroupAttachmentCountException exception) {
            List<MolAtom> atoms = new ArrayList<>();
            List<MolBond> bonds = new ArrayList<>();
            ImmutableCollection<InvalidRgroupAttachmentCountException.RgroupAttachmentError> errors = exception.getErrors();
            for (InvalidRgroupAttachmentCountException.RgroupAttachmentError error : errors) {
                MolAtom atom = error.getrAtom();
                // An error with no R atom highlights only the member's attachment points, while an
                // error that has one also adds that atom and its bonds before the attachment
                // points.
                if (atom == null) {
                    addAttachments(atoms, error.getrGroupMember());
                } else {
                    addAtomWithBonds(atoms, bonds, error.getrAtom());
                    addAttachments(atoms, error.getrGroupMember());
                }
            }
            // The count comes from the number of reported errors, not from the highlighted atoms.
            // For example, two errors whose members each carry three attachment points give a
            // count of 2 but at least six atoms.
            return new DefaultStructureCheckerResult(
                this,
                atoms,
                bonds,
                StructureCheckerErrorType.RGROUP_ATTACHMENT_COUNT_ERROR,
                molecule,
                getErrorDescription(errors.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                errors.size()
            );
        }
    }

    /**
     * Adds the atom, then each of its bonds in index order from 0 to getBondCount()-1, with the
     * count read once before the loop.
     */
    private static void addAtomWithBonds(List<MolAtom> atoms, List<MolBond> bonds, MolAtom atom) {
        atoms.add(atom);
        for (int i = 0, n = atom.getBondCount(); i < n; ++i) {
            bonds.add(atom.getBond(i));
        }
    }

    /**
     * Scans every atom of the member and keeps only those whose atomic number equals
     * MolAtom.ATTACHMENT, so a member without such atoms adds nothing.
     */
    private static void addAttachments(List<MolAtom> atoms, Molecule member) {
        for (MolAtom ma : member.getAtomArray()) {
            // 138: R-group attachment point atom
            if (ma.getAtno() == MolAtom.ATTACHMENT) {
                atoms.add(ma);
            }
        }
    }

}
