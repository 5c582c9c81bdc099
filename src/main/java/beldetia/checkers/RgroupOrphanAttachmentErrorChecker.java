/*
 * Reports attachment-point atoms that the orphan-attachment validation rejects. check1 runs the
 * validation on any molecule without checking its type, and it returns null when validation
 * completes. On OrphanAttachmentAtomException it builds a result from the atoms that the exception
 * carries. That result highlights atoms only, with no bonds, and its count equals the number of
 * orphan atoms.
 */
package beldetia.checkers;

import beldetia.checkers.result.DefaultStructureCheckerResult;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.markush.validation.OrphanAttachmentAtomException;
import beldetia.markush.validation.RgroupOrphanAttachmentValidation;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.ImmutableCollection;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Checker for detecting orphan attachments.
 */
@CheckerInfo(
    name = "R-group Orphan Attachment Error Checker",
    localMenuName = "R-group Orphan Attachment Error",
    description = "Detects molecules containing orphan attachments",
    noErrorMessage = "No orphan attachments found",
    oneErrorMessage = "Orphan attachment",
    moreErrorMessage = "orphan attachments",
    severity = CheckerSeverity.ERROR,
    actionStringToken = "rgrouporphanattachmenterror"
)
@Deprecated
public class RgroupOrphanAttachmentErrorChecker extends AbstractStructureChecker {

    @Override
    protected StructureCheckerResult check1(Molecule molecule) {
        try {
            // Success is signalled only by a normal return, and the offending atoms are available
            // only from the exception.
            new RgroupOrphanAttachmentValidation().execute(molecule);
            return null;
        } catch (OrphanAttachmentAtomException e) {
            ImmutableCollection<MolAtom> orphanAttachmentAtoms = e.getOrphanAttachmentAtoms();
            // The atom collection is copied into a new ArrayList, and an empty bond list is
            // passed. For example, three orphan atoms give three highlighted atoms, no bonds and a
            // count of 3.
            return new DefaultStructureCheckerResult(
                this,
                new ArrayList<>(orphanAttachmentAtoms),
                Collections.emptyList(),
                StructureCheckerErrorType.RGROUP_ORPHAN_ATTACHMENT_ERROR,
                molecule,
                getErrorDescription(orphanAttachmentAtoms.size()),
                getName(),
                getLocalMenuName(),
                getHelpText(),
                getIcon(),
                orphanAttachmentAtoms.size()
            );
        }
    }

    /**
     * Constructs a new R-group orphan attachment error checker.
     */
    public RgroupOrphanAttachmentErrorChecker() {
        // This error type is the same one that check1 puts into its result.
        super(StructureCheckerErrorType.RGROUP_ORPHAN_ATTACHMENT_ERROR);
    }

}
