package beldetia.sss.screen;

import beldetia.sss.screen.options.ScreenOptions;

/**
 * Options of the Markush descriptor screens.
 */
public interface MarkushScreenOptions extends ScreenOptions {
}
