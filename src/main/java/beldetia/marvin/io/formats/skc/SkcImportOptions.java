/*
 * Adds a single s-group flag to the general import options for SKC import. A self-typed builder
 * collects it with a default of false, and the protected constructor copies it into a final field
 * when build() runs. The no-argument constructor uses a fresh builder.
 */
package beldetia.marvin.io.formats.skc;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

@ImportFormat(name = "skc")
public class SkcImportOptions extends GeneralImportOptions {

    @ImportOption(
            name = "fixSgroups",
            description = "The s-groups having more than 2 attachment points will be ungrouped.",
            string = "Fsg",
            order = 1
    )
    private final boolean ungroupMoreThan2ApSgroups;

    public static abstract class AbstractBuilder<T extends AbstractBuilder<T>> 
            extends GeneralImportOptions.Builder<T> {
        
        private boolean ungroupMoreThan2ApSgroups = false;

        /**
         * The public setter and getter are both named fixSgroups, while the field is named
         * ungroupMoreThan2ApSgroups; all three refer to this one value.
         */
        public T fixSgroups(boolean fixSgroups) {
            this.ungroupMoreThan2ApSgroups = fixSgroups;
            return self();
        }

        @Override
        public SkcImportOptions build() {
            return new SkcImportOptions(this);
        }
    }

    static class SkcBuilder extends AbstractBuilder<SkcBuilder> {
        @Override
        public SkcBuilder self() {
            return this;
        }
    }
    
    public static AbstractBuilder<?> builder() {
        return new SkcBuilder();
    }

    protected SkcImportOptions(AbstractBuilder<?> builder) {
        super(builder);
        this.ungroupMoreThan2ApSgroups = builder.ungroupMoreThan2ApSgroups;
    }

    public SkcImportOptions() {
        this(builder());
    }

    public boolean fixSgroups() {
        return ungroupMoreThan2ApSgroups;
    }
}
