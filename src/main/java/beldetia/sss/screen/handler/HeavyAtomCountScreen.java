package beldetia.sss.screen.handler;

import beldetia.sss.screen.options.ScreenOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * The screen after enumeration: the heavy atoms counted per element. A target passes when it has
 * at least as many atoms of each element as the query. Query atoms that are no plain element
 * (lists, wildcards, R atoms: atomic numbers beyond 118) are not counted.
 */
public class HeavyAtomCountScreen implements AfterEnumSHCreator, ScreenHandler, ScreenHandlerBytes {

    private static final int MAX_ATNO = 118;

    @Override
    public ScreenHandler constructScreenHandler() {
        return new HeavyAtomCountScreen();
    }

    @Override
    public ScreenHandlerBytes getBytesHandler() {
        return this;
    }

    @Override
    public byte[] generateTargetDescriptor(Molecule target) throws UnsupportedMoleculeException {
        return count(target);
    }

    @Override
    public byte[] generateQueryDescriptor(Molecule query, ScreenOptions options)
            throws UnsupportedMoleculeException {
        return count(query);
    }

    /** One count (up to 255) per atomic number 2..118. */
    private static byte[] count(Molecule mol) throws UnsupportedMoleculeException {
        if (mol == null) {
            throw new UnsupportedMoleculeException("no molecule");
        }
        int[] n = new int[MAX_ATNO + 1];
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            int z = a.getAtno();
            if (z > 1 && z <= MAX_ATNO) {
                n[z]++;
            }
        }
        byte[] d = new byte[MAX_ATNO + 1];
        for (int z = 0; z <= MAX_ATNO; z++) {
            d[z] = (byte) Math.min(n[z], 255);
        }
        return d;
    }

    @Override
    public boolean accept(byte[] q, byte[] t, ScreenOptions options) {
        for (int z = 0; z < q.length; z++) {
            if ((t[z] & 0xff) < (q[z] & 0xff)) {
                return false;
            }
        }
        return true;
    }
}
