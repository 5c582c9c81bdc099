/*
 * exportMolecule streams the atoms, then the bonds, through a DataOutputStream into a byte array:
 * a version byte, an int atom count, then per atom short, byte, short, byte, byte, short and a UTF
 * string, then an int bond count and per bond two int atom indexes and a type byte.
 * getNotExportableFeatures is a separate static scan, which shares no state with the exporter
 * instance.
 */
package beldetia.marvin.io.formats.compact;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.features.AtomFeature;
import beldetia.struc.features.BondFeature;
import beldetia.struc.features.FeatureType;
import beldetia.struc.features.MoleculeFeature;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Writes the compact format, a plain binary form of the connection table: a version byte, the
 * atoms (element, charge, mass number, radical, implicit hydrogens, R-group number, alias) and
 * the bonds (atom indexes, type). Names, properties, S-groups, coordinates and stereo are not
 * written; {@link #getNotExportableFeatures} tells which of them a molecule has.
 */
public class CompactExporter {

    static final int VERSION = 1;

    private final Molecule mol;

    public CompactExporter(Molecule mol) {
        this.mol = mol;
    }

    public byte[] exportMolecule() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // A reader can check this first byte before it reads the layout that follows.
        out.writeByte(VERSION);
        out.writeInt(mol.getAtomCount());
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            out.writeShort(a.getAtno());
            // writeByte keeps only the low 8 bits: a charge of -2 is written as 0xFE and reads
            // back as -2 with readByte, but values outside -128..127 lose their high bits.
            out.writeByte(a.getCharge());
            out.writeShort(a.getMassno());
            out.writeByte(a.getRadical());
            out.writeByte(a.getImplicitHcount());
            out.writeShort(a.getRgroup());
            // A null alias is written as the empty string, so the two read back the same; writeUTF
            // writes a 2-byte length and then modified UTF-8, and throws UTFDataFormatException
            // above 65535 encoded bytes.
            out.writeUTF(a.getAliasstr() == null ? "" : a.getAliasstr());
        }
        out.writeInt(mol.getBondCount());
        for (int k = 0; k < mol.getBondCount(); k++) {
            MolBond b = mol.getBond(k);
            // The indexes refer to the atom order written above, so a reader must restore the
            // atoms in that order before it links the bonds.
            out.writeInt(mol.indexOf(b.getAtom1()));
            out.writeInt(mol.indexOf(b.getAtom2()));
            out.writeByte(b.getType());
        }
        // Closing flushes the data stream into the byte array before it is copied out.
        out.close();
        return bytes.toByteArray();
    }

    /** The features of the molecule that the compact format does not keep, by kind. */
    public static Map<FeatureType, EnumSet<?>> getNotExportableFeatures(Molecule mol) {
        EnumSet<MoleculeFeature> molFeatures = EnumSet.noneOf(MoleculeFeature.class);
        EnumSet<AtomFeature> atomFeatures = EnumSet.noneOf(AtomFeature.class);
        EnumSet<BondFeature> bondFeatures = EnumSet.noneOf(BondFeature.class);
        if (mol.getName().length() > 0) {
            molFeatures.add(MoleculeFeature.NAME);
        }
        if (mol.getPropertyCount() > 0) {
            molFeatures.add(MoleculeFeature.PROPERTY);
        }
        if (mol.getSgroupCount() > 0) {
            molFeatures.add(MoleculeFeature.SGROUP);
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            // Any nonzero coordinate counts, so a molecule whose atoms all lie at (0,0,0) reports
            // no coordinates.
            if (a.getX() != 0 || a.getY() != 0 || a.getZ() != 0) {
                atomFeatures.add(AtomFeature.COORDINATES);
            }
            if (a.isQuery()) {
                atomFeatures.add(AtomFeature.QUERY);
            }
            if (!a.propertyKeySet().isEmpty()) {
                atomFeatures.add(AtomFeature.PROPERTY);
            }
            int parity = mol.getLocalParity(i);
            // Only parity values 1 and 2 count as stereo; any other value is ignored.
            if (parity == 1 || parity == 2) {
                atomFeatures.add(AtomFeature.PARITY);
            }
        }
        for (MolBond b : mol.getBondArray()) {
            // Both ends need a second neighbour for cis/trans to exist. l1 and l2 are, for each
            // end, its first ligand other than the partner: if atom1's ligands are [atom2, C3],
            // then ligand 0 is the partner and l1 is C3.
            if (b.getType() == MolBond.DOUBLE && b.getAtom1().getBondCount() > 1
                    && b.getAtom2().getBondCount() > 1) {
                MolAtom l1 = b.getAtom1().getLigand(b.getAtom1().getLigand(0) == b.getAtom2() ? 1 : 0);
                MolAtom l2 = b.getAtom2().getLigand(b.getAtom2().getLigand(0) == b.getAtom1() ? 1 : 0);
                // Any nonzero result is treated as a stereo arrangement that the format would
                // drop.
                if (mol.getStereo2(b, l1, l2, false) != 0) {
                    bondFeatures.add(BondFeature.E_Z_STEREO);
                }
            }
        }
        // Only kinds with at least one feature get an entry, so an empty map means none of the
        // checks above found anything that would be lost.
        Map<FeatureType, EnumSet<?>> result = new EnumMap<FeatureType, EnumSet<?>>(FeatureType.class);
        if (!molFeatures.isEmpty()) {
            result.put(FeatureType.MOLECULE, molFeatures);
        }
        if (!atomFeatures.isEmpty()) {
            result.put(FeatureType.ATOM, atomFeatures);
        }
        if (!bondFeatures.isEmpty()) {
            result.put(FeatureType.BOND, bondFeatures);
        }
        return result;
    }
}
