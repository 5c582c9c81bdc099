/*
 * Connects ExtStatGenerator to the generic Markush screen handler. Screen options pass through
 * unchanged, and stored descriptors are rebuilt from raw bytes.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.sss.screen.MarkushScreenOptions;
import beldetia.sss.screen.deprecated.GenericMarkushScreenHandler;
import beldetia.sss.screen.deprecated.RawDataHandlers;
import beldetia.struc.Molecule;

public class ExtStatHandler extends GenericMarkushScreenHandler<
        QADExtStatStorage,
        ExtStatGenerator,
        ExtStatComparator,
        MarkushScreenOptions> {

    public ExtStatHandler(ExtStatGenerator generator) {
        super(generator);
    }

    public MarkushScreenOptions convertScreenOptions(MarkushScreenOptions screenOptions, Molecule queryMol) {
        // Returns the same options object; the query molecule is ignored.
        return screenOptions;
    }

    @Override
    public QADExtStatStorage fromRawData(byte[] data) {
        // Bytes that deserialize to another type fail here with ClassCastException.
        return (QADExtStatStorage) RawDataHandlers.deserialize(data);
    }
}
