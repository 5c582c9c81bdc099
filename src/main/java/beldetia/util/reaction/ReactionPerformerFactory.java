package beldetia.util.reaction;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.util.ModuleNotAvailableException;

/**
 * ReactionPerformerFactory is a helper class for the <code>ReactionPerformer</code> instances.
 * @see ReactionPerformer
 */
@Deprecated
public class ReactionPerformerFactory {
    /**
     * The class is loaded by name at runtime, so there is no compile-time dependency on it. If it
     * is absent, callers get a ModuleNotAvailableException.
     */
    private static final String TRANSFORMER_CLASS_NAME = "beldetia.reaction.Transformer";
    
    /**
     * Creates a reaction performer (<code>ReactionPerformer</code>) instance.
     * @param reaction {@link beldetia.struc.Molecule} object contains a single reaction.
     * @return a <code>ReactionPerformer</code> type instance if the given <code>Molecule</code> object contains a
     * single reaction, otherwise null.
     * @throws {@link beldetia.util.ModuleNotAvailableException} if the requested module is not available.
     * @see beldetia.formats.MolImporter how to create a <code>Molecule</code> object.
     */
    public static ReactionPerformer createTransformer(Molecule reaction) throws ModuleNotAvailableException {
        ReactionPerformer performer;
        try {
            // This needs a public no-argument constructor. Only the three reflective exceptions
            // below are translated. A loaded class that does not implement ReactionPerformer fails
            // here with ClassCastException instead.
            performer = (ReactionPerformer) Class.forName(TRANSFORMER_CLASS_NAME).newInstance();
        } catch (InstantiationException ex) {
            throw new ModuleNotAvailableException("JChem module is not available.", ex);
        } catch (IllegalAccessException ex) {
            throw new ModuleNotAvailableException("JChem module is not available.", ex);
        } catch (ClassNotFoundException ex) {
            throw new ModuleNotAvailableException("JChem module is not available.", ex);
        }
        // The performer is created before the reaction is checked. If setReaction rejects the
        // molecule, the instance is discarded and callers receive null.
        if (performer.setReaction(reaction)) {
            return performer;
        } else {
            return null;
        }
    }
    
    /**
     * Creates a reaction performer (<code>ReactionPerformer</code>) instance.
     * @param reactionSmarts a smiles type string contains a single reaction.
     * @return a <code>ReactionPerformer</code> type instance if the given string contains a reaction, otherwise
     * null.
     * @throws {@link beldetia.util.ModuleNotAvailableException} if the requested module is not available.
     * @throws {@link MolFormatException} if reaction smarts syntax error occurs. 
     */
    public static ReactionPerformer createTransformer(String reactionSmarts) throws ModuleNotAvailableException, MolFormatException {
        // The string is parsed before any class loading. A syntax error therefore raises
        // MolFormatException even when the module is missing.
        return createTransformer(MolImporter.importMol(reactionSmarts));
    }

}
