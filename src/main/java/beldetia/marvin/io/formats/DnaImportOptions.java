/*
 * Import options for the dna format, adding nothing to the general options. builder() hands out a
 * concrete self-typed builder whose build() passes itself to the superclass constructor, and the
 * no-argument constructor does the same with default values.
 */
package beldetia.marvin.io.formats;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;

@ImportFormat(name = "dna")
public class DnaImportOptions extends GeneralImportOptions {

    public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {

        @Override
        public DnaImportOptions build() {
            return new DnaImportOptions(this);
        }

    }

    /**
     * Supplies self() so inherited builder setters return this concrete type, which lets calls
     * chain.
     */
    private static class Builder2 extends Builder<Builder2> {

        @Override
        public Builder2 self() {
            return this;
        }

    }

    public static Builder<?> builder() {
        return new Builder2();
    }

    protected DnaImportOptions(Builder builder) {
        super(builder);
    }

    public DnaImportOptions() {
        this(builder());
    }

}
