/*
 * Import options for the rna format with no settings beyond the general ones. builder() returns a
 * concrete self-typed builder, build() passes it to the superclass constructor, and the
 * no-argument constructor builds from defaults the same way.
 */
package beldetia.marvin.io.formats;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;

@ImportFormat(name = "rna")
public class RnaImportOptions extends GeneralImportOptions {

    protected RnaImportOptions(Builder builder) {
        super(builder);
    }

    public RnaImportOptions() {
        this(builder());
    }

    public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {

        @Override
        public RnaImportOptions build() {
            return new RnaImportOptions(this);
        }

    }

    /**
     * Returns itself from self(), so inherited setters chain with the concrete builder type.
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

}
