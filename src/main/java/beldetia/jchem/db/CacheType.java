package beldetia.jchem.db;

/**
 * The kind of structures a cache holds, by the table type.
 */
enum CacheType {
    STRUCTURE, REACTION, ANY, MARKUSH, QUERY;

    boolean isStructure() {
        return this == STRUCTURE;
    }

    boolean isReaction() {
        return this == REACTION;
    }

    boolean isMarkush() {
        return this == MARKUSH;
    }

    boolean isQuery() {
        return this == QUERY;
    }
}
