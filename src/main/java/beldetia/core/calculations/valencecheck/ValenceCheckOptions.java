package beldetia.core.calculations.valencecheck;

import java.io.Serializable;

/**
 * Options of the valence check of a molecule: whether aromatic atoms are checked locally
 * (by their own bonds) and whether the traditional five-valent nitrogen (nitro group drawn
 * with two double bonds) counts as valid.
 */
public class ValenceCheckOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean localAromaticChecking;
    private final boolean traditionalNitrogenAllowed;

    private ValenceCheckOptions(Builder b) {
        localAromaticChecking = b.localAromaticChecking;
        traditionalNitrogenAllowed = b.traditionalNitrogenAllowed;
    }

    public boolean isLocalAromaticChecking() {
        return localAromaticChecking;
    }

    public boolean isTraditionalNitrogenAllowed() {
        return traditionalNitrogenAllowed;
    }

    /** Builds the options; by default aromatic atoms are checked locally, nitrogen is not five-valent. */
    public static class Builder {
        private boolean localAromaticChecking = true;
        private boolean traditionalNitrogenAllowed;

        public Builder setLocalAromaticChecking(boolean b) {
            localAromaticChecking = b;
            return this;
        }

        public Builder setTraditionalNitrogenAllowed(boolean b) {
            traditionalNitrogenAllowed = b;
            return this;
        }

        public ValenceCheckOptions build() {
            return new ValenceCheckOptions(this);
        }
    }
}
