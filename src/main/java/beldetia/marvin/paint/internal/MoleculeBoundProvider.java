/*
 * Declares the contract for tracking where a painted molecule sits on screen. Callers supply the
 * scale, atom size, font settings, screen size, top-left corner and a centering flag, and ask for
 * the bounds of a given graph, simple or without R-logic, or for the kept bounds refreshed by
 * updateBounds. It also gives the largest scale that fits a dimension, and the shared painter
 * settings.
 */
package beldetia.marvin.paint.internal;

import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.struc.MoleculeGraph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Keeps the screen bounds of the painted molecule and places it on the screen.
 */
public interface MoleculeBoundProvider {

    void setScale(double scale);

    void setAtomSize(double atomSize);

    void setFontSettings(FontSettings fontSettings);

    void setCorner(Point2D p);

    Point2D getCorner();

    void setScreen(Dimension d);

    void setCentralized(boolean v);

    void setBoundsFor(MoleculeGraph m, boolean istmpl, boolean inToolbar, boolean calcHighlight);

    void updateBounds();

    Rectangle2D getBounds();

    double getMaxScaleFor(Dimension d);

    double[] preCalcBounds(MoleculeGraph m, boolean templ, boolean issg);

    Rectangle2D getBoundsFor(MoleculeGraph mol);

    Rectangle2D getSimpleBoundsFor(MoleculeGraph mol, BoundCalculationSettings settings);

    Rectangle2D getBoundsWithoutRLogicFor(MoleculeGraph mol);

    MolPainterCommon getMolPainterCommon();
}
