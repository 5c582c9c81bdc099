package beldetia.marvin.io.formats.cdx;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;

@ImportFormat(name = "cdx")
public class CDXImportOptions extends GeneralImportOptions {

  /**
   * Self-typed so inherited setters return the concrete builder type. Adds no options of its own.
   */
  public static abstract class Builder<T extends Builder<T>>
          extends GeneralImportOptions.Builder<T> {

    @Override
    public CDXImportOptions build() {
      return new CDXImportOptions(this);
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
   * Constructs an CDXImportOptions instance with default values.
   */
  public CDXImportOptions() {
    // Default options are whatever a fresh builder holds.
    this(builder());
  }

  /**
   * Construct an CDXImportOptions instance with properties from the builder.
   * @param builder the builder instance
   */
  protected CDXImportOptions(Builder<?> builder) {
    super(builder);
  }

}
