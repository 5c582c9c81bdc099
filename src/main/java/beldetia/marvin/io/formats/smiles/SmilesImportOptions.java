/*
 * Holds SMILES import settings: three flags and an optional list of field names, on top of the
 * general import options. A self-typed builder collects the values, and the protected constructor
 * copies them into final fields when build() runs. The cxsmiles options reuse both this builder
 * and this constructor. The no-argument constructor uses a fresh builder, so the flags are false
 * and fields is null.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

import java.util.ArrayList;
import java.util.List;

@ImportFormat(name = "smiles")
public class SmilesImportOptions extends GeneralImportOptions {

    @ImportOption(name = "dayLight",
            description = "Import with Daylight compatiblity for query H.",
            string = "d",
            order = 1)
    private final boolean daylight;

    @ImportOption(name = "fixSmallRingCISAromBond",
            description = "Ignore fixing of double bond stereo information in small rings, also ignore fixing of aromatic bonds to aliphatic if necessary.",
            string = "c",
            order = 2)
    private final boolean fixSmallRingCISAromBond;

    @ImportOption(name = "compressed",
            description = "Import compressed smiles.",
            string = "Z",
            order = 3)
    private final boolean compressed;

    @ImportOption(name = "fields",
            description = "Import data fields from a multi-column file.",
            string = "{f%s,},",
            order = 4)
    private final List<String> fields;


    public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {
        private boolean daylight;
        private boolean fixSmallRingCISAromBond;
        private boolean compressed;
        private List<String> fields;

        public T daylight(boolean daylight) {
            this.daylight = daylight;
            return self();
        }

        /**
         * The setter is spelled fixSmallRingCISARomBond but sets fixSmallRingCISAromBond.
         */
        public T fixSmallRingCISARomBond(boolean fix) {
            this.fixSmallRingCISAromBond = fix;
            return self();
        }

        public T compressed(boolean compressed) {
            this.compressed = compressed;
            return self();
        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the builder; passing
         * null throws NullPointerException from the ArrayList constructor.
         */
        public T fields(List<String> fields) {
            this.fields = new ArrayList<>(fields);
            return self();
        }

        public SmilesImportOptions build() {
            return new SmilesImportOptions(this);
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

    protected SmilesImportOptions(Builder<?> builder) {
        super(builder);
        this.daylight = builder.daylight;
        this.fixSmallRingCISAromBond = builder.fixSmallRingCISAromBond;
        this.compressed = builder.compressed;
        // Copies again so that options built from one builder do not share a list; a builder whose
        // fields were never set gives null.
        this.fields = builder.fields == null ? null : new ArrayList<>(builder.fields);
    }

    public SmilesImportOptions() {
        this(builder());
    }


    public boolean isDaylight() {
        return daylight;
    }

    public boolean isFixSmallRingCISAromBond() {
        return fixSmallRingCISAromBond;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /**
     * Returns the stored list itself, not a copy, or null when no fields were set.
     */
    public List<String> getFields() {
        return fields;
    }
}
