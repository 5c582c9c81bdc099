/*
 * Markush screen options built from search options, with the behaviour of the default screen
 * options and nothing added.
 */
package beldetia.sss.screen;

import beldetia.sss.screen.options.DefaultScreenOptions;
import beldetia.sss.search.SearchOptions;

/**
 * Markush screen options read from search options.
 */
public class DefaultMarkushScreenOptions extends DefaultScreenOptions implements MarkushScreenOptions {

    public DefaultMarkushScreenOptions(SearchOptions options) {
        super(options);
    }
}
