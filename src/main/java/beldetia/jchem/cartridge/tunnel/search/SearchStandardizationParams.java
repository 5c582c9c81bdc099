/*
 * Holds, immutably, a standardizer configuration string and two flags that tell whether the query
 * and the target each need standardizing; all three are fixed by the constructor and are only read
 * back through getters.
 */
package beldetia.jchem.cartridge.tunnel.search;

import java.io.Serializable;

/**
 * The standardizer configuration of a search and whether query and target need it.
 */
public class SearchStandardizationParams implements Serializable {

    /**
     * A fixed serial version lets instances serialized by one build be read by another, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String standardizerConfig;

    private final boolean queryStandardizationNeeded;

    private final boolean targetStandardizationNeeded;

    public SearchStandardizationParams(String standardizerConfig, boolean queryStandardizationNeeded,
            boolean targetStandardizationNeeded) {
        this.standardizerConfig = standardizerConfig;
        this.queryStandardizationNeeded = queryStandardizationNeeded;
        this.targetStandardizationNeeded = targetStandardizationNeeded;
    }

    public String getStandardizerConfig() {
        return standardizerConfig;
    }

    public boolean isQueryStandardizationNeeded() {
        return queryStandardizationNeeded;
    }

    public boolean isTargetStandardizationNeeded() {
        return targetStandardizationNeeded;
    }
}
