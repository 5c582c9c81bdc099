package beldetia.descriptors;

import java.text.ParseException;

/**
 * Makes similarity calculators by metric name; "Tanimoto" is the metric here.
 */
public final class SimilarityCalculatorFactory {

    private SimilarityCalculatorFactory() {
    }

    /** @throws ParseException for any metric other than Tanimoto */
    public static SimilarityCalculator<int[]> create(String metric) throws ParseException {
        if (!"Tanimoto".equalsIgnoreCase(metric)) {
            throw new ParseException("Unknown similarity metric: " + metric, 0);
        }
        return new SimilarityCalculator<int[]>() {
            private int[] query;

            @Override
            public void setQueryFingerprint(int[] query) {
                this.query = query;
            }

            /** 1 - Tanimoto of the bit sets; two empty fingerprints are equal. */
            @Override
            public float getDissimilarity(int[] target) throws SimilarityException {
                if (query == null || target.length != query.length) {
                    throw new SimilarityException("Fingerprints of different lengths.");
                }
                int common = 0, either = 0;
                for (int i = 0; i < target.length; i++) {
                    common += Integer.bitCount(query[i] & target[i]);
                    either += Integer.bitCount(query[i] | target[i]);
                }
                return either == 0 ? 0f : 1f - (float) common / either;
            }
        };
    }
}
