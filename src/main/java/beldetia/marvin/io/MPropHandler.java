package beldetia.marvin.io;

import beldetia.struc.MProp;
import beldetia.struc.MPropertyContainer;

/**
 * Converts the property values of molecules and documents to the text that the file formats and
 * the viewer show.
 */
public final class MPropHandler {

    private MPropHandler() {
    }

    /** The property under the key as text, or null if it is not set. */
    public static String convertToString(MPropertyContainer props, String key) {
        MProp p = props.get(key);
        if (p != null) {
            return p.convertToString();
        }
        Object o = props.getObject(key);
        return o == null ? null : o.toString();
    }
}
