package beldetia.agent;

import com.beldetia.util.sizeinfo.DeepSizeWalker;

/**
 * Gives the size calculator: here always the reflective walker (no instrumentation agent).
 */
public class SizeInfoFactory {

    public ObjectSizeInfo getBestImplementationUCanget() {
        return new DeepSizeWalker();
    }
}
