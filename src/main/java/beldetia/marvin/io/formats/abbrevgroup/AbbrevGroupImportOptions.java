/*
 * Import options for the abbreviated-group importer, adding one flag that controls whether leaving
 * atoms are left out. The self-typed builder holds the flag, false by default, and build() copies
 * it into a final field of the new options. The no-argument constructor goes through the same
 * builder, so a default instance has the flag off.
 */
package beldetia.marvin.io.formats.abbrevgroup;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

/**
 * Import options for AbbrevGroupImporter.
 */
@ImportFormat(name = "abbrevgroup")
public class AbbrevGroupImportOptions extends GeneralImportOptions {
  
  @ImportOption(
      name = "skipLeavingAtomAddition",
      description = "The leaving atom's will not present in the molecule.",
      string = "noLG",
      order = 1
  )
  private final boolean skipLgAtomAddition;

  public static abstract class AbstractBuilder<T extends AbstractBuilder<T>> extends GeneralImportOptions.Builder<T> {

    /**
     * Defaults to false, so leaving atoms are added unless a caller turns this on.
     */
    private boolean skipLgAtomAddition = false;

    /**
     * @param skipLgAtomAddition if true the leaving atoms of contractions will not being added to the molecule.
     * @return self
     */
    public T setSkipLeavingAtomAddition(boolean skipLgAtomAddition) {
      // Returns the concrete builder type through self(), so calls chain.
      this.skipLgAtomAddition = skipLgAtomAddition;
      return self();
    }

    @Override
    public AbbrevGroupImportOptions build() {
      return new AbbrevGroupImportOptions(this);
    }

  }

  /**
   * Package-private concrete builder that closes the generic self-type loop for builder().
   */
  static class AbbrevGroupBuilder extends AbstractBuilder<AbbrevGroupBuilder> {

    @Override
    public AbbrevGroupBuilder self() {
      return this;
    }

  }

  public static AbstractBuilder<?> builder() {
    return new AbbrevGroupBuilder();
  }


  public AbbrevGroupImportOptions() {
    this(builder());
  }

  protected AbbrevGroupImportOptions(AbstractBuilder<?> builder) {
    super(builder);
    // Copied once at construction, so later builder changes do not reach this instance.
    skipLgAtomAddition = builder.skipLgAtomAddition;
  }

  public boolean skipLeavingAtomAddition() {
    return skipLgAtomAddition;
  }

}
