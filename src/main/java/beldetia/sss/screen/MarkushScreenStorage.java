package beldetia.sss.screen;

import beldetia.sss.screen.deprecated.ScreenStorage;

/**
 * A screen descriptor of a Markush structure.
 */
public interface MarkushScreenStorage extends ScreenStorage {
}
