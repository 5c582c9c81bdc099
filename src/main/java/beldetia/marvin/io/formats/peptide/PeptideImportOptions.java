/*
 * Holds peptide import settings that choose between one-letter and three-letter notation. Whenever
 * either builder setter is called, it keeps the two flags opposite to each other. The protected
 * constructor copies both flags into final fields at build() time.
 */
package beldetia.marvin.io.formats.peptide;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "peptide")
public class PeptideImportOptions extends GeneralImportOptions {

    @ImportOption(name = "oneLetter",
            description = "One letter peptide format.",
            string = "1",
            order = 1)
    private final boolean oneLetter;

    @ImportOption(name = "threeLetter",
            description = "Three letter peptide format.",
            string = "3",
            order = 2)
    private final boolean threeLetter;

    public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {
        /**
         * If neither setter is called, both flags stay false, and that is also the state the
         * no-argument constructor gives.
         */
        private boolean oneLetter;
        private boolean threeLetter;

        /**
         * Also sets the other flag to the negation, so the last call wins. For example,
         * oneLetter(true) followed by threeLetter(true) ends with oneLetter false and threeLetter
         * true, and oneLetter(false) alone makes threeLetter true.
         */
        public T oneLetter(boolean oneLetter) {
            this.oneLetter = oneLetter;
            this.threeLetter = !oneLetter;
            return self();
        }

        public T threeLetter(boolean threeLetter) {
            this.threeLetter = threeLetter;
            this.oneLetter = !threeLetter;
            return self();
        }

        public PeptideImportOptions build() {
            return new PeptideImportOptions(this);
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

    protected PeptideImportOptions(Builder builder) {
        super(builder);
        this.oneLetter = builder.oneLetter;
        this.threeLetter = builder.threeLetter;
    }

    public PeptideImportOptions() {
        this(builder());
    }

    public boolean isOneLetter() {
        return oneLetter;
    }

    public boolean isThreeLetter() {
        return threeLetter;
    }
}
