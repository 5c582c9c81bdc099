package beldetia.sss.screen.handler;

import beldetia.sss.screen.options.ScreenOptions;
import beldetia.struc.Molecule;

/**
 * Screens by byte descriptors of a query and of a target.
 */
public interface ScreenHandlerBytes {

    byte[] generateTargetDescriptor(Molecule target) throws UnsupportedMoleculeException;

    byte[] generateQueryDescriptor(Molecule query, ScreenOptions options) throws UnsupportedMoleculeException;

    /** Whether a target with this descriptor may contain the query. */
    boolean accept(byte[] queryDescriptor, byte[] targetDescriptor, ScreenOptions options);
}
