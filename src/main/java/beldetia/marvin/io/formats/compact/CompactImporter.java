/*
 * Decodes a byte array into a Molecule and hands it to the given builder. The bytes hold a version
 * byte that must equal CompactExporter.VERSION, then an int atom count with fixed fields and a UTF
 * alias per atom, then an int bond count with two atom indices and a type byte per bond. Read
 * failures and index errors both come out as IllegalArgumentException.
 */
package beldetia.marvin.io.formats.compact;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import com.beldetia.search.model.ChemicalGraphWrapper;
import com.beldetia.search.model.ChemicalStructure;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads the compact format that {@link CompactExporter} writes.
 */
public class CompactImporter {

    private CompactImporter() {
    }

    /** The structure of the bytes, made by the builder; IllegalArgumentException if they are bad. */
    public static ChemicalStructure read(byte[] data, ChemicalGraphWrapper.Builder builder) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int version = in.readUnsignedByte();
            if (version != CompactExporter.VERSION) {
                throw new IllegalArgumentException("Unknown compact format version: " + version);
            }
            Molecule mol = new Molecule();
            int atoms = in.readInt();
            // Hydrogen counts are kept by atom index so they can be set after the bonds exist.
            int[] hcounts = new int[atoms];
            for (int i = 0; i < atoms; i++) {
                MolAtom a = new MolAtom(in.readShort());
                a.setCharge(in.readByte());
                a.setMassno(in.readShort());
                a.setRadical(in.readByte());
                hcounts[i] = in.readByte();
                a.setRgroup(in.readShort());
                String alias = in.readUTF();
                // An empty alias means no alias, so it is stored as null.
                a.setAliasstr(alias.length() == 0 ? null : alias);
                mol.add(a);
            }
            int bonds = in.readInt();
            for (int k = 0; k < bonds; k++) {
                // Bond ends are indices into the atoms in the order they were read.
                MolAtom a1 = mol.getAtom(in.readInt());
                MolAtom a2 = mol.getAtom(in.readInt());
                mol.add(new MolBond(a1, a2, in.readByte()));
            }
            // set after the bonds, so that they count as known
            for (int i = 0; i < atoms; i++) {
                mol.getAtom(i).setImplicitHcount(hcounts[i]);
            }
            return builder.build(mol);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad compact data: " + e.getMessage(), e);
        } catch (IndexOutOfBoundsException e) {
            // Index errors raised while decoding are reported the same way as read errors.
            throw new IllegalArgumentException("Bad compact data: " + e.getMessage(), e);
        }
    }
}
