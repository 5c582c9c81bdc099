/*
 * Import options for gzip input that carry a second set of options meant for the compressed
 * content. The builder starts with default general options, a setter may replace them, and build()
 * copies that reference into the new instance. The no-argument constructor goes through the same
 * builder, so it also ends up with the default nested options.
 */
package beldetia.marvin.io.formats;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;
import beldetia.formats.ImportOptions;

@ImportFormat(name = "gzip")
public class GzipImportOptions extends GeneralImportOptions {

    @ImportOption(
            name = "encapsulatedImportOptions",
            description = "Options for chemical file format of the gzip compressed input",
            string = "",
            order = 1
    )
    private ImportOptions encapsulatedImportOptions;

    public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {

        /**
         * Initialized when the builder is created, so a built instance has non-null nested options
         * unless the setter was given null.
         */
        private ImportOptions encapsulatedImportOptions = GeneralImportOptions.builder().build();

        /**
         * Replaces the nested options and returns the concrete builder, so calls can chain.
         */
        public T encapsulatedImportOptions(ImportOptions options) {
            this.encapsulatedImportOptions = options;
            return self();
        }

        @Override
        public GzipImportOptions build() {
            return new GzipImportOptions(this);
        }

    }

    private static class SelfBuilder extends Builder<SelfBuilder> {

        @Override
        public SelfBuilder self() {
            return this;
        }

    }


    public static Builder<?> builder() {
        return new SelfBuilder();
    }

    public GzipImportOptions() {
        this(builder());
    }

    protected GzipImportOptions(Builder<?> builder) {
        super(builder);
        // Stores the builder's reference itself, not a copy.
        this.encapsulatedImportOptions = builder.encapsulatedImportOptions;
    }

    public ImportOptions getEncapsulatedImportOptions() {
        return encapsulatedImportOptions;
    }

    @Override
    public String toString() {
        // Delegates to the nested options after a "gzip:" prefix, so a null nested value makes
        // this throw NullPointerException.
        return "gzip:" + encapsulatedImportOptions.toString();
    }


}
