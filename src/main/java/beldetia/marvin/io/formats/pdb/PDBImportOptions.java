/*
 * Holds the settings for PDB import: two flags and a hydrogen mode, on top of the general import
 * options. The values are set on a self-typed builder, whose setters return self() for chaining.
 * The protected constructor copies them into final fields when build() is called. The no-argument
 * constructor uses a fresh builder, which gives false, false and DEFAULT.
 */
package beldetia.marvin.io.formats.pdb;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "pdb")
public class PDBImportOptions extends GeneralImportOptions {
 
    public static enum HydrogenizeOption {
        DEFAULT(""), EXPLICITIZE("H"), IMPLICITIZE("-H");
        
        private final String s;

        /**
         * Returns the short code, not the constant name: DEFAULT gives an empty string,
         * EXPLICITIZE gives "H" and IMPLICITIZE gives "-H".
         */
        @Override
        public String toString() {
            return s;
        }

        private HydrogenizeOption(String name) {
            s = name;
        }
    }

    @ImportOption(name = "omitCONECT",
            description = "CONECT records will be omitted.",
            string = "c",
            order = 1)
    private final boolean omitCONECT;

    @ImportOption(name = "ignoreBondTypes",
            description = "Bond types will be ignored and read as ANY bonds.",
            string = "b",
            order = 2)
    private final boolean ignoreBondTypes;

    @ImportOption(name = "hydrogenizeOptions",
            description = "Remove or add explicit hydrogen atoms.",
            string = "%s",
            order = 3)
    private final HydrogenizeOption hydrogenizeOption;

    public static abstract class AbstractBuilder<T extends AbstractBuilder<T>> 
            extends GeneralImportOptions.Builder<T> {
        
        private boolean omitCONECT = false;
        private boolean ignoreBondTypes = false;
        private HydrogenizeOption hydrogenizeOption = HydrogenizeOption.DEFAULT;

        public T omitCONECT(boolean omitCONECT) {
            this.omitCONECT = omitCONECT;
            return self();
        }

        public T ignoreBondTypes(boolean ignoreBondTypes) {
            this.ignoreBondTypes = ignoreBondTypes;
            return self();
        }

        /**
         * Stores the option as given, null included, so getExplicitHydrogenOption returns null
         * only after null was passed here.
         */
        public T explicitHyrogenOption(HydrogenizeOption option) {
            this.hydrogenizeOption = option;
            return self();
        }

        @Override
        public PDBImportOptions build() {
            return new PDBImportOptions(this);
        }
    }

    /**
     * Package-private concrete builder that binds T to itself; builder() returns it typed as
     * AbstractBuilder<?>.
     */
    static class PDBBuilder extends AbstractBuilder<PDBBuilder> {
        @Override
        public PDBBuilder self() {
            return this;
        }
    }
    
    public static AbstractBuilder<?> builder() {
        return new PDBBuilder();
    }

    public PDBImportOptions() {
        this(builder());
    }

    /**
     * super(builder) fills the general options before the three values are copied.
     */
    protected PDBImportOptions(AbstractBuilder<?> builder) {
        super(builder);
        this.omitCONECT = builder.omitCONECT;
        this.ignoreBondTypes = builder.ignoreBondTypes;
        this.hydrogenizeOption = builder.hydrogenizeOption;
    }

    public boolean isCONECTOmitted() {
        return omitCONECT;
    }

    public boolean areBondOrdersIgnored() {
        return ignoreBondTypes;
    }

    public HydrogenizeOption getExplicitHydrogenOption() {
        return hydrogenizeOption;
    }
}
