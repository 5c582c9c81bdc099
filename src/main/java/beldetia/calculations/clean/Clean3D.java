package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Reads the conformers stored with a structure. They are kept as text in the molecule's property
 * {@link #CONFORMERS_PROPERTY}, so that an MRV or SD file carries them: for each conformer a line
 * "ENERGY &lt;kcal/mol&gt;", then one line "&lt;element&gt; x y z" per atom in the atom order of the
 * structure (no blank lines, which would end an SD data field).
 */
public class Clean3D {

    /** The property that holds the stored conformers. */
    public static final String CONFORMERS_PROPERTY = "CONFORMERS";

    /** Whether the molecule carries stored conformers, whether or not they still fit it. */
    public boolean checkDescriptorPresence(Molecule mol) {
        return mol.getProperty(CONFORMERS_PROPERTY) != null;
    }

    /**
     * The stored conformers: copies of the molecule with the coordinates of each conformer (3D) and
     * its energy in the property "ENERGY".
     *
     * @return the conformers, or null when none are stored or the stored ones no longer fit the
     *         structure (another atom count or element, or text that cannot be read)
     */
    public Molecule[] calcConformers(Molecule mol) {
        String s = mol.getProperty(CONFORMERS_PROPERTY);
        if (s == null) {
            return null;
        }
        List<Molecule> confs = new ArrayList<Molecule>();
        Molecule conf = null;
        int n = 0;
        for (String line : s.split("\r?\n")) {
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens()) {
                continue;
            }
            String first = st.nextToken();
            try {
                if (first.equals("ENERGY")) {
                    if (conf != null && n != mol.getAtomCount()) {
                        return null;
                    }
                    conf = mol.cloneMolecule();
                    conf.setDim(3);
                    conf.setProperty("ENERGY", st.hasMoreTokens() ? st.nextToken() : null);
                    confs.add(conf);
                    n = 0;
                } else if (conf == null || n >= mol.getAtomCount()
                        || !first.equals(mol.getAtom(n).getSymbol())) {
                    return null;
                } else {
                    MolAtom a = conf.getAtom(n++);
                    a.setXYZ(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()),
                        Double.parseDouble(st.nextToken()));
                }
            } catch (NumberFormatException | NoSuchElementException e) {
                return null;
            }
        }
        if (confs.isEmpty() || n != mol.getAtomCount()) {
            return null;
        }
        return confs.toArray(new Molecule[confs.size()]);
    }
}
