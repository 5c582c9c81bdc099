package beldetia.sss.screen.options;

/**
 * Options of a screen, taken from the search options.
 */
public interface ScreenOptions {

    int getSearchType();
}
