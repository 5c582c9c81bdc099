/*
 * Import options for the CML importer that carry feature settings for its DocumentBuilderFactory
 * as an attribute-to-boolean map. The self-typed builder fills that map one entry or many at a
 * time, and build() hands the builder's own map object to the new options. A getter exposes the
 * map as a read-only view.
 */
package beldetia.marvin.io.formats.cml;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Import options for CML importer.
 */
@ImportFormat(name = "cml")
public class CmlImportOptions extends GeneralImportOptions {

  @ImportOption(
      name = "docBuilderFactoryOptions",
      description = "Options for the DocumentBuilderFactory of the importer.",
      string = "{%s#%s;}",
      order = 1
  )
  private final Map<Object, Boolean> docBuilderFactoryOptions;

  public static abstract class AbstractBuilder<T extends AbstractBuilder<T>>
          extends GeneralImportOptions.Builder<T> {

    /**
     * Each builder owns one map for its whole life, and every instance built from it refers to
     * this same map.
     */
    private final Map<Object, Boolean> docBuilderFactoryOptions = new HashMap<>();

    public T addDocBuilderFactoryAttribute(Object attribute, boolean value) {
      // Putting a key a second time replaces its earlier value.
      this.docBuilderFactoryOptions.put(attribute, value);
      return self();
    }

    public T addDocBuilderFactoryAttributes(Map<Object, Boolean> attributes) {
      // Entries from the argument overwrite existing ones with equal keys, and entries already
      // present but absent from the argument stay.
      this.docBuilderFactoryOptions.putAll(attributes);
      return self();
    }

    @Override
    public CmlImportOptions build() {
      return new CmlImportOptions(this);
    }

  }

  private static class CmlBuilder extends AbstractBuilder<CmlBuilder> {

    @Override
    public CmlBuilder self() {
      return this;
    }

  }

  public static AbstractBuilder<?> builder() {
    return new CmlBuilder();
  }

  protected CmlImportOptions(AbstractBuilder<?> builder) {
    super(builder);
    // Keeps the builder's map object, so entries added through the same builder after build() also
    // appear in options already built.
    this.docBuilderFactoryOptions = builder.docBuilderFactoryOptions;
  }

  public CmlImportOptions() {
    this(builder());
  }

  public Map<Object, Boolean> getDocBuilderFactoryOptions() {
    // Wraps the map on each call. Callers cannot change it through the view, but the view still
    // reflects later changes made through the builder.
    return Collections.unmodifiableMap(docBuilderFactoryOptions);
  }

}
