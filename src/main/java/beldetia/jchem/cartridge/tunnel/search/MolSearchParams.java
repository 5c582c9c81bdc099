/*
 * Bundles everything one query-target comparison needs into a serializable value. Every field is
 * final and set only in the constructor, and the getters just return the fields. The two byte
 * arrays are stored and handed out as the very arrays passed in, so changing one outside this
 * object also changes what the comparison sees.
 */
package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * One query and one target (structure text as bytes) to be compared by the search type
 * (1 and 5: same structure, 2: substructure), with the search options ("name:value ...").
 */
public class MolSearchParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int structureType;

    private final byte[] query;

    private final byte[] target;

    /**
     * SearchInfo.getSearchType produces codes from 2 to 6 in this numbering: 2 substructure, 3
     * similarity, 4 full, 5 duplicate and 6 superstructure.
     */
    private final int searchType;

    private final String searchOptions;

    private final boolean absoluteStereo;

    private final SearchStandardizationParams standardizationParams;

    private final TautomerSearchParams tautomerParams;

    private final ScreenParams screenParams;

    /**
     * Stores all nine arguments as given. Nothing is checked, and the arrays are not copied.
     */
    public MolSearchParams(int structureType, byte[] query, byte[] target, int searchType, String searchOptions,
            boolean absoluteStereo, SearchStandardizationParams standardizationParams,
            TautomerSearchParams tautomerParams, ScreenParams screenParams) {
        this.structureType = structureType;
        this.query = query;
        this.target = target;
        this.searchType = searchType;
        this.searchOptions = searchOptions;
        this.absoluteStereo = absoluteStereo;
        this.standardizationParams = standardizationParams;
        this.tautomerParams = tautomerParams;
        this.screenParams = screenParams;
    }

    public int getStructureType() {
        return structureType;
    }

    public byte[] getQuery() {
        return query;
    }

    public byte[] getTarget() {
        return target;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getSearchOptions() {
        return searchOptions;
    }

    public boolean isAbsoluteStereo() {
        return absoluteStereo;
    }

    public SearchStandardizationParams getStandardizationParams() {
        return standardizationParams;
    }

    public TautomerSearchParams getTautomerParams() {
        return tautomerParams;
    }

    public ScreenParams getScreenParams() {
        return screenParams;
    }
}
