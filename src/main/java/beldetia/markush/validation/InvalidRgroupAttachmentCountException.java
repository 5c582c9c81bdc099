package beldetia.markush.validation;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * R-group members whose attachment count differs from the bond count of an R-atom referring to
 * their R-group.
 */
public class InvalidRgroupAttachmentCountException extends Exception {
    private static final long serialVersionUID = 1L;

    /** One member that does not fit an R-atom (null when no R-atom refers to the group). */
    public static class RgroupAttachmentError {
        private final MolAtom rAtom;
        private final Molecule rGroupMember;

        public RgroupAttachmentError(MolAtom rAtom, Molecule rGroupMember) {
            this.rAtom = rAtom;
            this.rGroupMember = rGroupMember;
        }

        public MolAtom getrAtom() {
            return rAtom;
        }

        public Molecule getrGroupMember() {
            return rGroupMember;
        }
    }

    private final ImmutableCollection<RgroupAttachmentError> errors;

    public InvalidRgroupAttachmentCountException(Collection<RgroupAttachmentError> errors) {
        super(errors.size() + " R-group attachment count error(s)");
        this.errors = ImmutableList.copyOf(errors);
    }

    public ImmutableCollection<RgroupAttachmentError> getErrors() {
        return errors;
    }
}
