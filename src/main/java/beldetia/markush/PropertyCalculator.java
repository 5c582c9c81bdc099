package beldetia.markush;

/**
 * Calculates a property of one part of a Markush structure.
 */
public interface PropertyCalculator<T> {

    T calculate(CalculatorDataProvider cdp, MarkushDataProvider mdp);
}
