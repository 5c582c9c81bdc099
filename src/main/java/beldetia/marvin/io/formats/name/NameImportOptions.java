/*
 * Holds the settings for importing chemical names on top of the general import options. Each
 * private field carries an ImportOption annotation giving its name, description, option string and
 * order. Values are gathered on the nested self-typed Builder, whose setters each return self() so
 * that chained calls keep the concrete builder type. The protected constructor copies them into
 * the fields when build() runs. The no-argument constructor goes through the same path with an
 * untouched builder, so all six flags are false and dictionaryPath is null; the getters only read
 * the copied values.
 */
package beldetia.marvin.io.formats.name;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

import java.io.File;

@ImportFormat(name="name", separator=",")
public class NameImportOptions extends GeneralImportOptions {

    @ImportOption(name = "ocrCorrection",
            description = "Converts names containig OCR (optical character recognition) error.",
            string = "ocr",
            order = 1)
    private boolean ocrCorrection;

    @ImportOption(name = "convertOnlySystematicNames",
            description = "Convert only systematic names.",
            string = "systematic",
            order = 2)
    private boolean convertOnlySystematicNames;

    @ImportOption(name = "disableSystematicNames",
            description = "Disable conversion of systematic names.",
            string = "-systematic",
            order = 3)
    private boolean disableSystematicNames;

    @ImportOption(name = "disableElementNames",
            description = "Disable conversion of the name of chemical elements, for instance carbon, sodium",
            string = "-elements",
            order = 4)
    private boolean disableElementNames;

    @ImportOption(name = "disableIonSyntax",
            description = "Disable conversion of ion syntax, for instance \"Ca2+\".",
            string = "-ions",
            order = 5)
    private boolean disableIonSyntax;

    @ImportOption(name = "disableGroups",
            description = "Disable conversion of groups and fragments, such as \"oxo\" or \"methyl\".",
            string = "-groups",
            order = 6)
    private boolean disableGroups;

    /**
     * Unlike the fixed option strings above, this one has a %s placeholder for a value.
     */
    @ImportOption(name = "dictionaryPath",
            description = "Specify the location of the custom dictionary.",
            string = "dict=%s",
            order = 7)
    private File dictionaryPath;

    /**
     * T is the concrete builder subtype; a subclass binds T and supplies self(), so the setters
     * declared here return that subtype and chaining keeps working.
     */
    public static abstract class Builder<T extends NameImportOptions.Builder<T>> extends GeneralImportOptions.Builder<T> {
        /**
         * These start at false and null, and those become the values of any options built without
         * calling the matching setter.
         */
        private boolean ocrCorrection;
        private boolean convertOnlySystematicNames;
        private boolean disableSystematicNames;
        private boolean disableElementNames;
        private boolean disableIonSyntax;
        private boolean disableGroups;
        private File dictionaryPath;

        public T ocrCorrection(boolean ocrCorrection) {
            this.ocrCorrection = ocrCorrection;
            return self();
        }

        /**
         * Stored independently of disableSystematicNameConversion; neither setter changes the
         * other, so both can end up true.
         */
        public T convertOnlySystematicNames(boolean onlySystematic) {
            this.convertOnlySystematicNames = onlySystematic;
            return self();
        }

        public T disableSystematicNameConversion(boolean disableSystematicNames) {
            this.disableSystematicNames = disableSystematicNames;
            return self();
        }

        public T disableElementNameConversion(boolean disableElementNames) {
            this.disableElementNames = disableElementNames;
            return self();
        }

        public T disableIonSyntaxConversion(boolean disableIonSyntax) {
            this.disableIonSyntax = disableIonSyntax;
            return self();
        }

        public T disableGroupConversion(boolean disableGroups) {
            this.disableGroups = disableGroups;
            return self();
        }

        /**
         * Keeps the given File reference as is, and null leaves the option unset.
         */
        public T dictionaryPath(File path) {
            this.dictionaryPath = path;
            return self();
        }

        /**
         * Each call constructs a new NameImportOptions from the builder's current values, so the
         * builder can be changed and built again without altering options built earlier.
         */
        public NameImportOptions build() {
            return new NameImportOptions(this);
        }
    }

    /**
     * Private concrete builder that binds T to itself; builder() hands out an instance of it typed
     * as the public abstract Builder<?>.
     */
    private static class Builder2 extends NameImportOptions.Builder<NameImportOptions.Builder2> {
        @Override
        public NameImportOptions.Builder2 self() {
            return this;
        }
    }

    public static Builder<?> builder() {
        return new NameImportOptions.Builder2();
    }

    /**
     * Protected so that subclass builders can be passed up. super(builder) fills the general
     * options before the values here are copied.
     */
    protected NameImportOptions(NameImportOptions.Builder<?> builder) {
        super(builder);
        this.ocrCorrection = builder.ocrCorrection;
        this.convertOnlySystematicNames = builder.convertOnlySystematicNames;
        this.disableSystematicNames = builder.disableSystematicNames;
        this.disableElementNames = builder.disableElementNames;
        this.disableIonSyntax = builder.disableIonSyntax;
        this.disableGroups = builder.disableGroups;
        this.dictionaryPath = builder.dictionaryPath;
    }

    public NameImportOptions() {
        this(builder());
    }

    public boolean ocrCorrection() {
        return this.ocrCorrection;
    }

    public boolean convertOnlySystematicNames() {
        return this.convertOnlySystematicNames;
    }
    
    public boolean disableSystematicNameConversion() {
        return this.disableSystematicNames;
    }

    public boolean disableElementNameConversion() {
        return this.disableElementNames;
    }

    public boolean disableIonSyntaxConversion() {
        return this.disableIonSyntax;
    }

    public boolean disableGroupConversion() {
        return this.disableGroups;
    }

    public File dictionaryPath() {
        return this.dictionaryPath;
    }
}
