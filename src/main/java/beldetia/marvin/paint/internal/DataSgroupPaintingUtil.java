package beldetia.marvin.paint.internal;

import beldetia.common.util.tex.FontType;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.DPoint3;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;

import java.awt.geom.Rectangle2D;

/**
 * Positions and sizes of data sgroup labels.
 */
class DataSgroupPaintingUtil {

    /**
     * The bounds of the shown data lines relative to their start point: as wide as the widest
     * line, one font height a line.
     */
    static Rectangle2D getDoublePreciseDataLabelBounds(DataSgroup dsg, FontSettings fs) {
        int n = dsg.getDataLineCount();
        if (dsg.getDisplayedLines() != 0) {
            n = Math.min(n, dsg.getDisplayedLines());
        }
        double w = 0;
        for (int i = 0; i < n; ++i) {
            w = Math.max(w, fs.getBounds(dsg.getLineOnScreen(i), FontType.Normal).getWidth());
        }
        double h = fs.getHeight(null, FontType.Normal);
        return new Rectangle2D.Double(0, -h / 2, w, n * h);
    }

    /** The absolute location of a detached data label. */
    static DPoint3 calcDataLocation(DataSgroup dsg) {
        return dsg.getAbsoluteXY();
    }

    /**
     * The location of the closest detached data sgroup among the parents, or null.
     */
    static DPoint3 getParentDataLocation(DataSgroup dsg) {
        for (Sgroup p = dsg.getParentSgroup(); p != null; p = p.getParentSgroup()) {
            if (p instanceof DataSgroup && ((DataSgroup) p).isDataDetached()) {
                return ((DataSgroup) p).getAbsoluteXY();
            }
        }
        return null;
    }
}
