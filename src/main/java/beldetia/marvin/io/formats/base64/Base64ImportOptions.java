/*
 * Import options for base64-coded input that wrap a second set of options meant for the decoded
 * content. The builder constructor fills in default general options, the setter may replace them,
 * and build() passes the builder to the options constructor, which keeps that reference. toString
 * shows the nested options after a "base64:" prefix.
 */
package beldetia.marvin.io.formats.base64;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;
import beldetia.formats.ImportOptions;

/**
 * Defines options for Base64Importer.
 */
@ImportFormat(name = "base64")
public class Base64ImportOptions extends GeneralImportOptions {

  @ImportOption(
      name = "encapsulatedImportOptions",
      description = "Options for chemical file format of the base64 coded input",
      string = "",
      order = 1
  )
  private ImportOptions encapsulatedImportOptions;

  /**
   * Builder for Base64ImportOptions.
   */
  public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {

    /**
     * Set in the builder constructor rather than at the declaration, but the effect is the same:
     * each builder starts with its own default general options.
     */
    private ImportOptions encapsulatedImportOptions;

    public Builder() {
      this.encapsulatedImportOptions = GeneralImportOptions.builder().build();
    }

    /**
     * Set encapsulated import options for Base64Importer.
     * @param options the import options.
     * @return self
     */
    public T encapsulatedImportOptions(ImportOptions options) {
      // Any value is accepted, null included, and it reaches the built options unchanged.
      this.encapsulatedImportOptions = options;
      return self();
    }

    @Override
    public Base64ImportOptions build() {
      return new Base64ImportOptions(this);
    }

  }


  /**
   * Concrete builder returned by builder(), whose self() gives the exact type so that chained
   * setters keep it.
   */
  private static class SelfBuilder extends Builder<SelfBuilder> {

    @Override
    public SelfBuilder self() {
      return this;
    }

  }

  /**
   * Creates a Builder instance.
   *
   * @return the builder
   */
  public static Builder<?> builder() {
    return new SelfBuilder();
  }

  public Base64ImportOptions() {
    this(builder());
  }

  protected Base64ImportOptions(Builder<?> builder) {
    super(builder);
    // The reference is shared with the builder, not copied.
    encapsulatedImportOptions = builder.encapsulatedImportOptions;
  }

  public ImportOptions getEncapsulatedImportOptions() {
    return encapsulatedImportOptions;
  }

  @Override
  public String toString() {
    // Calls toString on the nested options, so it throws NullPointerException if those were set to
    // null.
    return "base64:" + encapsulatedImportOptions.toString();
  }

}
