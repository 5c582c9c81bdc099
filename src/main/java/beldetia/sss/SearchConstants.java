package beldetia.sss;

/**
 * Search type codes (the legacy ids of DbStandardizer.CxQueryType).
 */
public interface SearchConstants {
    int NO_SCREEN = 0;
    int NO_ABAS = 1;
    int SUBSTRUCTURE = 2;
    int SIMILARITY = 3;
    int FULL = 4;
    int DUPLICATE = 5;
    int SUPERSTRUCTURE = 6;
    int FULL_FRAGMENT = 7;
}
