/*
 * Carries the orphan attachment atoms found by a validation, with their number in the message. The
 * atoms are copied into an immutable list (Guava rejects null elements there), so later changes to
 * the caller's collection do not show.
 */
package beldetia.markush.validation;

import beldetia.struc.MolAtom;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.util.Collection;

/**
 * Attachment atoms that attach nothing: without a bond, or outside every R-group member.
 */
public class OrphanAttachmentAtomException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ImmutableCollection<MolAtom> atoms;

    public OrphanAttachmentAtomException(Collection<MolAtom> atoms) {
        super(atoms.size() + " orphan attachment atom(s)");
        this.atoms = ImmutableList.copyOf(atoms);
    }

    public ImmutableCollection<MolAtom> getOrphanAttachmentAtoms() {
        return atoms;
    }
}
