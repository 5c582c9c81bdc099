package beldetia.marvin.io.formats.cdxml;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;

@ImportFormat(name = "cdxml")
public class CDXMLImportOptions extends GeneralImportOptions {

  /**
   * Self-typed so inherited setters return the concrete builder type. Adds no options of its own.
   */
  public static abstract class Builder<T extends Builder<T>>
          extends GeneralImportOptions.Builder<T> {

    @Override
    public CDXMLImportOptions build() {
      return new CDXMLImportOptions(this);
    }

  }

  private static class Builder2 extends Builder<Builder2> {

    @Override
    public Builder2 self() {
      return this;
    }

  }

  /**
   * Creates a Builder instance.
   *
   * @return the builder
   */
  public static Builder<?> builder() {
    return new Builder2();
  }

  /**
   * Constructs an CDXMLImportOptions instance with default values.
   */
  public CDXMLImportOptions() {
    // Default options are whatever a fresh builder holds.
    this(builder());
  }

  /**
   * Construct an CDXMLImportOptions instance with properties from the builder.
   * @param builder the builder instance
   */
  protected CDXMLImportOptions(Builder<?> builder) {
    super(builder);
  }

}
