package com.beldetia.util.sizeinfo;

/**
 * Gives the size calculator: a walker over the object graph by reflection.
 */
public final class SizeInfoFactory {

    private SizeInfoFactory() {
    }

    public static SizeInfo newCalculatedInstance() {
        return new DeepSizeWalker();
    }
}
