package beldetia.enumeration;

import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.markush.properties.EnumerationCountAssembler;
import beldetia.struc.Molecule;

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
            return new EnumerationCountAssembler().calculate(molecule).toString();
        } catch (UnsupportedMarkushException ex) {
            throw new ExpansionException(ex.getMessage(), ex);
        }
    }
}
