package beldetia.marvin.modules;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.CTransform3D;
import beldetia.struc.MolAtom;
import beldetia.struc.sgroup.SgroupAtom;

import java.awt.Graphics2D;
import java.awt.geom.Area;

/**
 * Paints the charge sign of an atom beside its label, at the place ChargePositionCalculator
 * finds.
 */
public class ChargePainter {

    private final Graphics2D g;
    private final CTransform3D transform;
    private final FontSettings fontSettings;
    private final boolean circle;
    private final Area atomLabelArea;

    public ChargePainter(Graphics2D g, CTransform3D transform, FontSettings fontSettings, boolean circle, Area atomLabelArea) {
        this.g = g;
        this.transform = transform;
        this.fontSettings = fontSettings;
        this.circle = circle;
        this.atomLabelArea = atomLabelArea;
    }

    /**
     * The charge of a contracted sgroup is shown by its atom; other charges by their own atoms.
     */
    public static boolean isChargeVisible(MolAtom a) {
        return a.getCharge() != 0 && (!(a instanceof SgroupAtom) || ((SgroupAtom) a).getSgroup().getChargeLocation() != 2);
    }

    public void paintChargeToAtom(MolAtom a) {
        Area sign = ChargeSignFactory.createChargeSign(a.getCharge(), fontSettings.getSmallFont(),
                g.getFontRenderContext(), circle);
        g.fill(new ChargePositionCalculator(new ChargeContext(a, transform, sign, atomLabelArea)).getPositionedChargeArea());
    }
}
