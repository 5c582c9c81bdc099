package beldetia.jchem.base.persist;

/**
 * Type of the collections that contain structures
 */
public enum StructureCollectionType {
    /**
     * The stored table type constants come from getTableTypeConstant, not from ordinal(), so
     * constants may be reordered without changing stored values.
     */
    MOLECULES, // a collection that primarily contains molecules
    REACTIONS, // a collection that primarily contains reactions
    ANY_STRUCTURES, // a collection that can contain both molecules and reactions
    MARKUSH_LIBRARIES, // collection of markush library
    QUERY_STRUCTURES; // collection of query structures
    
    /**
     * Default collection type
     */
    public static StructureCollectionType getDefault() {
        return MOLECULES;
    }
    
    /**
     * Returns the type constant that is associated with this type.
     * @return the type constant associated with this type. 
     */
    public int getTableTypeConstant() {
        switch (this) {
            case MOLECULES:
                return 0;
            case REACTIONS:
                return 1;
            case ANY_STRUCTURES:
                return 2;
            case MARKUSH_LIBRARIES:
                return 3;
            case QUERY_STRUCTURES:
                return 4;
            default:
                // Reached only if a constant is added without a case here.
                throw new IllegalArgumentException("Unexpected collection type:" + this);
        }
    }

    /**
     * Returns the type that is associated with the given table type constant
     * 
     * @throws IllegalArgumentException in case the table type constant is not valid
     */
    public static StructureCollectionType fromTableTypeConstant(int tableTypeConstant) {
        switch (tableTypeConstant) {
            case 0:
                return MOLECULES;
            case 1:
                return REACTIONS;
            case 2:
                return ANY_STRUCTURES;
            case 3:
                return MARKUSH_LIBRARIES;
            case 4:
                return QUERY_STRUCTURES;
            default:
                throw new IllegalArgumentException("Unexpected table type:" + tableTypeConstant);
        }
    }

    public boolean isMolecule() {
        return this == MOLECULES;
    }

    public boolean isReaction() {
        return this == REACTIONS;
    }

    public boolean isQuery() {
        return this == QUERY_STRUCTURES;
    }

    public boolean isMarkush() {
        return this == MARKUSH_LIBRARIES;
    }

    public boolean isAny() {
        return this == ANY_STRUCTURES;
    }

   
    
}
