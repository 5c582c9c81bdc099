/*
 * Estimates what share of a query Markush structure's enumerated library it has in common with a
 * target structure. The constructor counts the query's enumerations once. Each call to
 * calculateOverlapRatio runs an OverlapAnalyzer on the query and target, sums the enumeration
 * counts of the structures it returns, and divides that sum by the stored query count.
 */
package com.beldetia.markush.overlap;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.google.common.annotations.Beta;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * Calculates the potential overlap ratio between two Markush structures
 */
@Beta
public final class MarkushOverlapRatioCalculator {

    private final RgMolecule query;
    /**
     * Query enumeration count, computed once in the constructor and used as the denominator of
     * every ratio.
     */
    private BigInteger queryEnumCount;

    public MarkushOverlapRatioCalculator(RgMolecule queryMarkush) throws SearchException {
        query = queryMarkush;
        queryEnumCount = calculateEnumerationCount(Arrays.asList(query));
    }

    public double calculateOverlapRatio(Molecule target) throws SearchException {

        OverlapAnalyzer analyzer = new OverlapAnalyzer();
        analyzer.setQuery(query);
        analyzer.setTarget(target);
        analyzer.analyze();
        List<RgMolecule> results = analyzer.getResults();

        BigInteger commonEnumCount = calculateEnumerationCount(results);
        // Both counts are converted to double before dividing; for example, 30 common enumerations
        // over 120 query enumerations gives 0.25.
        double ratio = commonEnumCount.doubleValue() / queryEnumCount.doubleValue();

        // Caps the result at 1.0, so a common count above the query count still reports full
        // overlap.
        return Math.min(ratio, 1.0);
    }

    private static BigInteger calculateEnumerationCount(List<RgMolecule> structures)
            throws SearchException {
        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        plugin.setEnumerateHomology(false);

        try {
            BigInteger enumerationCount = BigInteger.ZERO;

            for (Molecule struc : structures) {
                plugin.setMolecule(struc);
                plugin.run();

                enumerationCount = enumerationCount.add(plugin.countEnumerations());
            }

            return enumerationCount;

        } catch (PluginException e) {
            // The PluginException is not kept as a cause; only the message reaches the caller.
            throw new SearchException("Markush structure cannot be enumerated.");
        }
    }
}
