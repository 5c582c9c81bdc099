package beldetia.enumeration;

import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.markush.properties.EnumerationCountAssembler;
import beldetia.struc.Molecule;

import java.math.BigInteger;

/**
 * Counts the expansions of a Markush structure by the counting rule of
 * {@link EnumerationCountAssembler}.
 */
public class ExpansionCounter {

    private Molecule molecule;

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /** The count as a decimal string. */
    public String countExpansionsString() throws ExpansionException {
        try {
            return new EnumerationCountAssembler(!enumerateHomology).calculate(molecule).toString();
        } catch (UnsupportedMarkushException ex) {
            throw new ExpansionException(ex.getMessage(), ex);
        }
    }

    private boolean enumerateHomology = true;

    public ExpansionCounter() {
    }

    public ExpansionCounter(Molecule molecule) {
        this.molecule = molecule;
    }

    /**
     * Whether homology groups count as the structures they stand for (they have no count, so the
     * counting fails); with false a homology group counts as one structure, as it stays in place.
     */
    public void setEnumerateHomology(boolean enumerateHomology) {
        this.enumerateHomology = enumerateHomology;
    }

    /** The count as a number of any size. */
    public BigInteger countExpansionsLarge() throws ExpansionException {
        try {
            return new EnumerationCountAssembler(!enumerateHomology).calculate(molecule);
        } catch (UnsupportedMarkushException ex) {
            throw new ExpansionException(ex.getMessage(), ex);
        }
    }
}
