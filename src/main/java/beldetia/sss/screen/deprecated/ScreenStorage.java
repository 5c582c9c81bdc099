package beldetia.sss.screen.deprecated;

import java.io.Serializable;

/**
 * A screen descriptor that can be stored as raw data.
 */
public interface ScreenStorage extends Serializable {

    int getRawDataSize();

    byte[] toRawData();
}
