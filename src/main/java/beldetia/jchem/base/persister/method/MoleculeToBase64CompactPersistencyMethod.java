/*
 * Persists chemical structures as Base64 text of their compact binary export and restores them
 * again. It does this through two Guava functions passed to FunctionBasedPersistencyMethod.
 * Encoding works on a clone of the structure's molecule. It returns null for Markush, query or
 * reaction molecules, and for molecules that have a non-exportable feature outside a small set
 * that may be lost. Decoding returns null for records not tagged COMPACT; otherwise it
 * Base64-decodes the data and imports it into a ChemicalGraphWrapper builder.
 */
package beldetia.jchem.base.persister.method;

import beldetia.jchem.base.persister.BasicMoleculeTypeData;
import beldetia.jchem.base.persister.BasicMoleculeTypeSpecifier;
import beldetia.jchem.base.persister.PersistedFormatType;
import beldetia.jchem.base.persister.PersistedMolecule;
import beldetia.marvin.io.formats.compact.CompactExporter;
import beldetia.marvin.io.formats.compact.CompactImporter;
import beldetia.struc.Molecule;
import beldetia.struc.features.AtomFeature;
import beldetia.struc.features.BondFeature;
import beldetia.struc.features.FeatureType;
import beldetia.struc.features.MoleculeFeature;

import com.beldetia.search.model.ChemicalGraphWrapper;
import com.beldetia.search.model.ChemicalStructure;
import com.google.common.base.Function;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.DatatypeConverter;

/**
 * Persists Molecule into a Base64 encoded string of its compact format.
 * Markush, query and reaction structures are not persisted.
 * 
 */
public class MoleculeToBase64CompactPersistencyMethod
        extends
        FunctionBasedPersistencyMethod<ChemicalStructure,PersistedMolecule> {
    
    private static final Logger LOGGER = Logger.
            getLogger(MoleculeToBase64CompactPersistencyMethod.class.getName());
    
    /**
     * Features that the compact format may drop without blocking persistence: the molecule name,
     * atom coordinates, properties and E/Z bond stereo; such molecules are stored without them.
     */
    private static final HashSet<Enum<?>> NOT_NECESSARY_FEATURES = new HashSet<Enum<?>>();
    
    static{
        NOT_NECESSARY_FEATURES.add(MoleculeFeature.NAME);
        NOT_NECESSARY_FEATURES.add(AtomFeature.COORDINATES);
        NOT_NECESSARY_FEATURES.add(MoleculeFeature.PROPERTY);
        NOT_NECESSARY_FEATURES.add(BondFeature.E_Z_STEREO);
    }
    
    public MoleculeToBase64CompactPersistencyMethod() {
        super(new MoleculeToCompact(),new CompactToMolecule());
    }
    
    private static class MoleculeToCompact implements Function<ChemicalStructure,PersistedMolecule>{

        @Override
        public PersistedMolecule apply(ChemicalStructure structure) {
            Molecule input = structure.asMolecule().clone();
            BasicMoleculeTypeData moleculeType = BasicMoleculeTypeSpecifier.getMoleculeType(input);
            // A null result marks the structure as not persisted, instead of raising an error.
            if(moleculeType.isMarkush() || moleculeType.isQuery() || moleculeType.isReaction()){
                return null;
            }
            if(!isExportable(input)){
                return null;
            }
            try{
                // Function.apply cannot throw checked exceptions, so an export IOException is
                // rethrown as IllegalArgumentException.
                byte[] bytes = new CompactExporter(input).exportMolecule();
                String encoded = DatatypeConverter.printBase64Binary(bytes);
                // The guard avoids rendering the whole byte array as text when FINE logging is
                // off.
                if(LOGGER.isLoggable(Level.FINE)){
                    LOGGER.fine(Arrays.toString(bytes) + " has been encoded to: " + encoded);
                }
                return new PersistedMolecule(encoded, PersistedFormatType.COMPACT);
            }catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        
        /**
         * Checks whether every feature the compact format can't export is one
         * that need not be persisted.
         */
        boolean isExportable(Molecule input){
            // Each feature type maps to a set of features; every member of every set must be in
            // NOT_NECESSARY_FEATURES. For example, only COORDINATES gives true, while any other
            // feature makes the whole molecule unexportable.
            Map<FeatureType, EnumSet<?>> notExportableFeatures = CompactExporter.getNotExportableFeatures(input);
            for(EnumSet<?> enumset: notExportableFeatures.values()){
                for(Object feature: enumset){
                    if(!NOT_NECESSARY_FEATURES.contains(feature)){
                        return false;
                    }
                }
            }
            return true;
        }
    }
    
    private static class CompactToMolecule implements Function<PersistedMolecule,ChemicalStructure>{

        @Override
        public ChemicalStructure apply(PersistedMolecule input) {
            // Records in any other persisted format are not decoded here.
            if(input.getPersistedFormat() != PersistedFormatType.COMPACT){
                return null;
            }
            return CompactImporter.read(DatatypeConverter.parseBase64Binary(input.getPersistedData()),ChemicalGraphWrapper.builder());
        }
        
    }

}
