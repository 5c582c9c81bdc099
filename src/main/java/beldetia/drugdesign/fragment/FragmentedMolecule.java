package beldetia.drugdesign.fragment;

import beldetia.fragmenter.FragmenterConfig;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment: a molecule whose attachment points are the pseudo atoms labelled with a connection
 * type (an MDL alias or a CXSMILES $...$ label, kept as the atom's alias), in atom order.
 */
public class FragmentedMolecule extends Molecule {
    private static final long serialVersionUID = 1L;

    private FragmenterConfig config;
    private FragmentConnectionTypes types;
    private final List<FragmentConnectionTypes.FCTRecord> attachmentTypes = new ArrayList<FragmentConnectionTypes.FCTRecord>();

    /**
     * Takes over the record's atoms, bonds and properties: the atoms belong to this molecule
     * afterwards, so the record is not to be used again.
     *
     * @throws FragmentationException for a pseudo atom label that names no connection type
     */
    public FragmentedMolecule(Molecule record, String name, FragmenterConfig config, FragmentConnectionTypes types)
            throws FragmentationException {
        this.config = config;
        this.types = types;
        for (MolAtom a : record.getAtomArray()) {
            add(a);
        }
        // the bonds are registered at their atoms already
        edgeList.addAll(java.util.Arrays.asList(record.getBondArray()));
        for (int i = 0; i < record.getPropertyCount(); i++) {
            setProperty(record.getPropertyKey(i), record.getProperty(record.getPropertyKey(i)));
        }
        setDim(record.getDim());
        setName(name);
        findAttachments();
    }

    private FragmentedMolecule() {
    }

    private void findAttachments() throws FragmentationException {
        attachmentTypes.clear();
        for (int i = 0; i < getAtomCount(); i++) {
            MolAtom a = getAtom(i);
            if (a.getAtno() == MolAtom.PSEUDO && a.getAliasstr() != null) {
                FragmentConnectionTypes.FCTRecord r = types.find(a.getAliasstr());
                if (r == null) {
                    throw new FragmentationException("Unknown connection type " + a.getAliasstr() + " in " + getName());
                }
                attachmentTypes.add(r);
            }
        }
    }

    public int getAttachmentCount() {
        return attachmentTypes.size();
    }

    /** The connection type of the i-th attachment point. */
    public FragmentConnectionTypes.FCTRecord getAttachmentType(int i) {
        return attachmentTypes.get(i);
    }

    public FragmenterConfig getFragmenterConfig() {
        return config;
    }

    @Override
    public Molecule newInstance() {
        FragmentedMolecule m = new FragmentedMolecule();
        m.config = config;
        m.types = types;
        return m;
    }

    @Override
    public FragmentedMolecule clone() {
        FragmentedMolecule m = (FragmentedMolecule) cloneMolecule();
        m.attachmentTypes.addAll(attachmentTypes);
        return m;
    }
}
