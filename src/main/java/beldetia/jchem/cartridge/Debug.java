package beldetia.jchem.cartridge;

/**
 * Marks the classes whose tracing the cartridge's debug level switches on.
 */
public interface Debug {
}
