/*
 * Holds one checker's findings. The constructor copies the atom and bond lists, so later changes
 * to the caller's lists do not show here. mapBack later repoints atoms, bonds and molecule from a
 * checked copy to the caller's molecule.
 */
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

/**
 * A checker result; null atom or bond lists read as empty.
 */
public class DefaultStructureCheckerResult implements StructureCheckerResult {

    private final StructureChecker checker;
    private List<MolAtom> atoms;
    private List<MolBond> bonds;
    private final StructureCheckerErrorType errorType;
    private Molecule molecule;
    private final String description;
    private final String name;
    private final String localMenuName;
    private final String helpText;
    private final Icon icon;
    /**
     * This is the caller's count and is not derived from the sizes of the atom or bond lists.
     */
    private final int errorCount;

    public DefaultStructureCheckerResult(StructureChecker checker, List<MolAtom> atoms, List<MolBond> bonds,
            StructureCheckerErrorType errorType, Molecule molecule, String description, String name,
            String localMenuName, String helpText, Icon icon, int errorCount) {
        this.checker = checker;
        // Null becomes an empty list, so getAtoms and getBonds never return null.
        this.atoms = atoms == null ? new ArrayList<MolAtom>() : new ArrayList<MolAtom>(atoms);
        this.bonds = bonds == null ? new ArrayList<MolBond>() : new ArrayList<MolBond>(bonds);
        this.errorType = errorType;
        this.molecule = molecule;
        this.description = description;
        this.name = name;
        this.localMenuName = localMenuName;
        this.helpText = helpText;
        this.icon = icon;
        this.errorCount = errorCount;
    }

    /**
     * Points the result at the checked molecule: atoms and bonds of the copy that was checked are
     * replaced by the originals that the maps (original to copy) give.
     */
    public void mapBack(Molecule tested, Map<MolAtom, MolAtom> atomMap, Map<MolBond, MolBond> bondMap) {
        // The maps run original to copy, so each found atom is looked up by value, which costs one
        // pass over the map per atom.
        List<MolAtom> a = new ArrayList<MolAtom>();
        for (MolAtom copy : atoms) {
            for (Map.Entry<MolAtom, MolAtom> e : atomMap.entrySet()) {
                // Identity comparison is used. A copy atom with no entry, such as one added by
                // S-group expansion, is dropped: found [c3, c9], where only c3 maps to o3, gives
                // [o3].
                if (e.getValue() == copy) {
                    a.add(e.getKey());
                }
            }
        }
        List<MolBond> b = new ArrayList<MolBond>();
        for (MolBond copy : bonds) {
            for (Map.Entry<MolBond, MolBond> e : bondMap.entrySet()) {
                if (e.getValue() == copy) {
                    b.add(e.getKey());
                }
            }
        }
        // The lists are replaced, not changed in place, so any list obtained earlier from getAtoms
        // still holds the copy's atoms.
        atoms = a;
        bonds = b;
        molecule = tested;
    }

    @Override
    public StructureChecker getChecker() {
        return checker;
    }

    @Override
    public StructureCheckerErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String getErrorCode() {
        // The code is taken from the checker at each call; a result without a checker has none.
        return checker == null ? null : checker.getErrorCode();
    }

    @Override
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    @Override
    public List<MolBond> getBonds() {
        return bonds;
    }

    @Override
    public Molecule getMolecule() {
        return molecule;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLocalMenuName() {
        return localMenuName;
    }

    @Override
    public String getHelpText() {
        return helpText;
    }

    @Override
    public Icon getIcon() {
        return icon;
    }

    @Override
    public int getErrorCount() {
        return errorCount;
    }
}
