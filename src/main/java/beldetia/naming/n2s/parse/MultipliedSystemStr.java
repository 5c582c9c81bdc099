/*
 * Builds the structure for a name with a repeated ring system. The constructor takes the single
 * unit, moves its radical up to this node and keeps the radical's value as the order of the bond
 * that will join the copies. createParentMolecule then clones the unit once per multiplier, giving
 * every atom locant of copy i exactly i primes, and fuses the copies. generate joins the two atoms
 * named by the locant list with that bond before the inherited generation runs.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * name is represented in this structure if there is a "di" or "bi" prefix before a cyclic ring system name
 */
public class MultipliedSystemStr extends Str {
    private Str single;
    private int multiplier;
    private LocantList locants;
    private final int bondOrder;
    public MultipliedSystemStr(int _multiplier, Str _single, LocantList _locants) {
        name = "MultipliedSystemStr";
        multiplier = _multiplier;
        single = _single;
        single.setParent(this);
        // With no radical on the unit, the copies are linked by a single bond; otherwise the
        // radical is detached from the unit so it is not repeated in every copy.
        if (single.radical == null) {
            bondOrder = 1;
        } else {
            super.radical = single.radical;
            bondOrder = single.radical.getRadical();
            single.remove(single.radical);
            single.radical = null;
        }
        locants = _locants;        
    }
    @Override public boolean isCyclic() { return true; }
    @Override public Str clone() {
        return null;
    }
    @Override public Molecule createParentMolecule() {
        Molecule one = single.getMolPublic();
        Molecule res = one.cloneMolecule();
        // Copy i gets i primes, so with multiplier 2 the atom at locant "1" in the second copy
        // becomes "1'", which lets a locant pair such as 1,1' address atoms in different copies.
        for (int i = 1; i < multiplier; i++) {
            Molecule cur = createPrimedVersion(one, i);
            res.fuse(cur);
        }
        return res;
    }
    @Override public void generate() {
        if (locants != null) {
            if (locants.size() != 2) {
                throw new RuntimeException("Not implemented");
            }
            MolAtom a0 = getAtom(locants.getLocant(0));
            MolAtom a1 = getAtom(locants.getLocant(1));
            // Both locants resolving to one atom means the primes did not pick two different
            // copies, so no link bond can be made.
            if (a0 == a1) {
                throw new RuntimeException("Wrong primes in multiplied system");
            }
            Util.addBond(getParentMol(), new MolBond(a0, a1, bondOrder));
        }
        super.generate();
    }

    /**
     * Clones the molecule and appends i primes to every locant of its atoms.
     */
    private Molecule createPrimedVersion(Molecule one, int i) {
        String primes = "";
        while (i-- > 0) {
            primes += "'";
        }
        Molecule res = one.cloneMolecule();
        for (MolAtom a : res.getAtomArray()) {
            String[] locants = getLocants(a);
            if (locants != null) {
                setLocant(a, null);
                for (String locant : locants) {
                    addLocant(a, locant + primes);
                }
            }
        }
        return res;
    }
}
