package beldetia.common.util.tex;

/**
 * The font variants of a painter's font settings.
 */
public enum FontType {
    Normal, Small, Bold, BigBold
}
