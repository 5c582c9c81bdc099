package beldetia.markush;

import beldetia.struc.Molecule;

/**
 * Hands a part of a Markush structure to a property calculator.
 */
public class CalculatorDataProvider {

    private final Molecule calcMolecule;

    public CalculatorDataProvider(Molecule calcMolecule) {
        this.calcMolecule = calcMolecule;
    }

    /** The part: R-atoms and attachment points show as attachment atoms (138). */
    public Molecule getCalcMolecule() {
        return calcMolecule;
    }
}
