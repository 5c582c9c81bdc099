/*
 * Hands out a given array of cd_ids as a single batch. The first getNextHits returns the array,
 * and every later call returns null, which ends the scan.
 */
package beldetia.jchem.cartridge.resultset;

import beldetia.jchem.cartridge.tunnel.search.SearchInfo;

/**
 * A result set of cd_ids known in advance.
 */
public class InCdIdListConverter implements JccResultSet {

    private int[] cdIds;

    private InCdIdListConverter(int[] cdIds) {
        this.cdIds = cdIds;
    }

    /**
     * searchInfo and termTime are unused, and the array is stored as passed.
     */
    public static JccResultSet createCdId2RowidConverter(SearchInfo searchInfo, int[] cdIds, long termTime) {
        return new InCdIdListConverter(cdIds);
    }

    public int[] getNextHits() {
        int[] hits = cdIds;
        cdIds = null;
        return hits;
    }

    public double[] getDissimilarity() {
        return null;
    }

    public void dispose() {
    }
}
