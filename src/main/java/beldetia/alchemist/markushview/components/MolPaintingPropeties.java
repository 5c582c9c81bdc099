/*
 * Lazily creates one shared set of molecule painting settings, which each EditorComponent fetches
 * and changes, so all editors share those settings.
 */
package beldetia.alchemist.markushview.components;

import beldetia.marvin.paint.internal.MolPainterCommon;

public class MolPaintingPropeties extends MolPainterCommon {

    static MolPaintingPropeties instance;

    public static MolPaintingPropeties getInstance() {
        if (instance == null) {
            instance = new MolPaintingPropeties();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private MolPaintingPropeties() {

    }

};
