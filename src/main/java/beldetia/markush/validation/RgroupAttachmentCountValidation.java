/*
 * Gathers the root and every R-group member, then compares each R-atom in any of them against
 * every member of the group it refers to. Mismatches are collected and thrown together in one
 * exception, so a single call reports them all. Molecules that are no RgMolecule pass unchecked.
 */
package beldetia.markush.validation;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that each R-group member has as many attachments (attachment points on its atoms plus
 * attachment atoms) as each R-atom referring to its group has bonds.
 */
public class RgroupAttachmentCountValidation {

    public void execute(Molecule molecule) throws InvalidRgroupAttachmentCountException {
        if (!(molecule instanceof RgMolecule)) {
            return;
        }
        RgMolecule rg = (RgMolecule) molecule;
        List<Molecule> fragments = new ArrayList<Molecule>();
        fragments.add(rg.getRoot());
        for (int i = 0; i < rg.getRgroupCount(); i++) {
            for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                fragments.add(rg.getRgroupMember(i, j));
            }
        }
        List<InvalidRgroupAttachmentCountException.RgroupAttachmentError> errors =
            new ArrayList<InvalidRgroupAttachmentCountException.RgroupAttachmentError>();
        for (Molecule f : fragments) {
            for (MolAtom r : f.getAtomArray()) {
                // An R-atom whose group is not found gets index -1, so the inner loop does not
                // run.
                int index = r.getAtno() == MolAtom.RGROUP ? rg.findRgroupIndex(r.getRgroup()) : -1;
                for (int j = 0; index >= 0 && j < rg.getRgroupMemberCount(index); j++) {
                    Molecule member = rg.getRgroupMember(index, j);
                    // For example, an R-atom with two bonds fits a member with one attachment bit
                    // on an atom plus one attachment atom (1 + 1 = 2).
                    if (attachmentCount(member) != r.getBondCount()) {
                        errors.add(new InvalidRgroupAttachmentCountException.RgroupAttachmentError(r, member));
                    }
                }
            }
        }
        if (!errors.isEmpty()) {
            throw new InvalidRgroupAttachmentCountException(errors);
        }
    }

    /** Attachment points of the member's atoms plus its attachment atoms (138). */
    static int attachmentCount(Molecule member) {
        int n = 0;
        for (MolAtom a : member.getAtomArray()) {
            // An attachment atom counts once, whatever its own attach bits; any other atom counts
            // its set attachment bits.
            n += a.getAtno() == MolAtom.ATTACHMENT ? 1 : Integer.bitCount(a.getAttach());
        }
        return n;
    }
}
