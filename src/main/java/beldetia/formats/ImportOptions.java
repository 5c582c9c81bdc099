package beldetia.formats;

/**
 * Options of an import format. {@code toString()} gives the format string that
 * {@link MolImporter} takes: {@code <format name>:<options>}.
 */
public interface ImportOptions {
}
