package beldetia.marvin.paint.internal.texgraphics;

import beldetia.common.util.tex.simpletex.SimpleTeXDocument;

/**
 * The TeX graphics of a label source, built once per configuration and kept by the factory's
 * cache.
 */
class CachableTeXGraphics extends AbstractTeXGraphics {

    CachableTeXGraphics(TeXGraphicsConfiguration config) {
        super(new SimpleTeXDocument(config.getSource()), config.getFontSettings(), config.getAtom(),
                config.getSource(), config.getLabelPosition());
    }
}
