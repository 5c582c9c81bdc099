/*
 * Builds pharmacophore fingerprints for molecules with the held parameters, and converts
 * float-vector descriptors to and from strings, byte arrays and stored data. Each descriptor it
 * returns carries this generator, and the string and byte-array writers reject descriptors tied to
 * any other generator instance. The nested service lets PfParameters construct a generator.
 */
package com.beldetia.descriptors.fingerprints.pf2d;

import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.PFParameters;
import beldetia.descriptors.PharmacophoreFingerprint;
import beldetia.struc.Molecule;

import com.beldetia.apidiscovery.annotations.Creator;
import com.beldetia.descriptors.common.DescriptorGenerator;
import com.beldetia.descriptors.common.DescriptorParameters;
import com.beldetia.descriptors.common.FloatVectorDescriptor;
import com.beldetia.descriptors.common.realvector.FloatVectorDescriptorImpl;
import com.beldetia.descriptors.metrics.FloatVectorMetrics;
import com.google.common.base.Optional;

import java.io.File;

public final class PfGeneratorImpl implements PfGenerator {
    
    private final PfParameters  parameters;

    public PfGeneratorImpl(PfParameters parameters) {
        this.parameters = parameters;
    }    
    
    /**
     * With an XML config, its string is passed to the PFParameters constructor; without one,
     * defaults are used.
     */
    static PFParameters createDescriptorParameters(PfParameters p) {
        Optional<String> xmlConfig = p.getXmlConfig();
        PFParameters ret;
        if (xmlConfig.isPresent()) {
            ret = new PFParameters(xmlConfig.get()) ;
        } else ret = new PFParameters();
        return ret;
    }
    
    /**
     * Generator failures surface as IllegalArgumentException; guardObject becomes the generator
     * tied to the returned fingerprint.
     */
    static PharmacophoreFP generateDescriptor(Molecule mol, PFParameters parameters, DescriptorGenerator<FloatVectorDescriptor> guardObject) {
        PharmacophoreFingerprint fp = new PharmacophoreFingerprint(parameters);
        try {
            fp.generate(mol);            
        } catch (MDGeneratorException eg) {
            throw new IllegalArgumentException(eg);
        }
        return new PharmacophoreFPImpl(fp, guardObject);
    }
    
    @Override
    public PharmacophoreFP generateDescriptor(Molecule mol) {
        // Parameters are rebuilt on every call, so calls share no PFParameters instance.
        PFParameters p = createDescriptorParameters(parameters);
        return generateDescriptor(mol, p, this);
    }
    
    @Override
    public FloatVectorDescriptor getBareDescriptor(FloatVectorDescriptor descriptor) {
        // Keeps only the float vector and rebinds it to this generator.
        return new FloatVectorDescriptorImpl(descriptor.getFP(), this);
    }    
    
    @Override
    public byte[] toByteArray(FloatVectorDescriptor desc) {
        DescriptorGenerator generator = desc.getDescriptorGenerator();
        // Compares by identity, so a descriptor from another instance is rejected even when its
        // parameters are equal.
        if (generator != this) {
            throw new IllegalArgumentException("Associated calculator mismatch!");
        }
        FloatVectorDescriptorImpl descImpl = (FloatVectorDescriptorImpl) desc;
        return descImpl.serialize();
    }

    @Override
    public String toString(FloatVectorDescriptor desc) {
        DescriptorGenerator generator = desc.getDescriptorGenerator();
        if (generator != this) {
            throw new IllegalArgumentException("Associated calculator mismatch!");
        }
        FloatVectorDescriptorImpl descImpl = (FloatVectorDescriptorImpl) desc;
        return descImpl.toDecimalString();
    }
    
    @Override
    public FloatVectorDescriptor fromString(String desc) {
        return new FloatVectorDescriptorImpl(desc, this);
    }
    
    @Override
    public FloatVectorDescriptor fromByteArray(byte[] desc) {
        return new FloatVectorDescriptorImpl(desc, this);
    }

    @Override
    public FloatVectorDescriptor readFromDB(byte[] desc) {
        // Here the XML config is read through setParameters as a file path rather than through the
        // PFParameters constructor. The stored bytes are decoded by a fingerprint built with those
        // parameters, and only its float array is kept.
        Optional<String> xmlConfig = parameters.getXmlConfig();
        PFParameters p = new PFParameters();
        if (xmlConfig.isPresent()) {
            p.setParameters(new File(xmlConfig.get()));            
        }
        PharmacophoreFingerprint fp = new PharmacophoreFingerprint(p);        
        fp.fromData(desc);
        return new FloatVectorDescriptorImpl(fp.toFloatArray(), this);
    }    

    @Override
    public PfComparator getDefaultComparator() {
        // With no metric given, comparisons use normalized Euclidean distance.
        return new PfComparatorImpl(FloatVectorMetrics.EUCLIDEAN_NORMALIZED);
    }

    @Creator(order=1)
    @Override
    public PfComparator getFloatVectorComparator(FloatVectorMetrics metrics) {
        return new PfComparatorImpl(metrics);
    }
    
    @Override
    public DescriptorParameters getParameters() {
        return parameters;
    }
        
    /**
     * Builds a new generator from the given parameters on each call.
     */
    public static class Service implements PfParameters.ConstructPfGenerator {
        @Override
        public PfGenerator constructPfGenerator(PfParameters parameters) {            
            return new PfGeneratorImpl(parameters);
        }
    }

}
