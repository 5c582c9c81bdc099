/*
 * Extends the SMILES import options with one flag for the cxsmiles format. Its builder extends the
 * SMILES builder, so the SMILES setters are available on it. super(builder) copies those values
 * before fixStereoFlag is copied, and build() returns a CxsmilesImportOptions.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "cxsmiles")
public class CxsmilesImportOptions extends SmilesImportOptions {

    @ImportOption(name = "fixStereoFlag",
            description = "Fix chiral flag from cxsmiles input.",
            string = "s",
            order = 1)
    private final boolean fixStereoFlag;

    public static abstract class Builder<T extends Builder<T>> extends SmilesImportOptions.Builder<T> {
        private boolean fixStereoFlag;

        /**
         * The setter is named fixStereo and the getter isFixStereoFlag; the flag stays false if
         * this is never called.
         */
        public T fixStereo(boolean fixStereo) {
            this.fixStereoFlag = fixStereo;
            return self();
        }
        
        public CxsmilesImportOptions build() {
            return new CxsmilesImportOptions(this);
        }
    }

    private static class Builder2 extends Builder<Builder2> {
        @Override
        public Builder2 self() {
            return this;
        }
    }

    public static Builder<?> builder() {
        return new Builder2();
    }

    public CxsmilesImportOptions() {
        this(builder());
    }

    protected CxsmilesImportOptions(Builder<?> builder) {
        super(builder);
        this.fixStereoFlag = builder.fixStereoFlag;
    }

    public boolean isFixStereoFlag() {
        return fixStereoFlag; 
    }
}
