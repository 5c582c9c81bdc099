package beldetia.util.search;

import beldetia.util.ModuleNotAvailableException;

/**
 * MolSearcherFactory is a helper for the <code>MolSearcher</code> instances.
 * @see MolSearcher
 */
@Deprecated
public class MolSearcherFactory {
    /**
     * Resolved by name at runtime, so a missing search module becomes a
     * ModuleNotAvailableException rather than a class-loading failure.
     */
    private static final String STANDARDIZED_MOLSEARCH_CLASS_NAME = "beldetia.sss.search.StandardizedMolSearch";
    
    /**
     * Creates a standardizing structure searcher instance.
     * @return a structure searcher instance, which is capable to define a standardized search strategy for molecules. 
     * @throws {@link beldetia.util.ModuleNotAvailableException} if the requested module is not available.
     */
    public static MolSearcher createStandardizedMolSearch() throws ModuleNotAvailableException {
        MolSearcher molSearcher = null;
        try {
            // Requires a public no-argument constructor. A class not implementing MolSearcher
            // throws an uncaught ClassCastException.
            molSearcher = (MolSearcher) Class.forName(STANDARDIZED_MOLSEARCH_CLASS_NAME).newInstance();
        } catch (InstantiationException ex) {
            throw new ModuleNotAvailableException("JChem module is not available.", ex);
        } catch (IllegalAccessException ex) {
            throw new ModuleNotAvailableException("JChem module is not available.", ex);
        } catch (ClassNotFoundException ex) {
            throw new ModuleNotAvailableException("JChem module is not available.", ex);
        }
        
        
        // Never null here, since every failure path above throws.
        return molSearcher;
    }

}
