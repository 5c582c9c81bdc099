package com.beldetia.mapper;

/**
 * Gives the atoms of a reaction their atom maps.
 */
public interface Mapper<T> {

    /**
     * COMPLETE (also called matching) numbers every atom left over after pairing, PARTIAL leaves
     * such atoms unmapped.
     */
    enum MappingStyle {
        COMPLETE,
        MATCHING,
        PARTIAL
    }

    void setMappingStyle(MappingStyle style);

    void map(T reaction);
}
