package com.beldetia.calculations.stereoanal.core;

import beldetia.struc.Molecule;

import com.google.common.annotations.Beta;

import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Builds a calculator of stereo descriptors for the molecule.
 */
@Beta
public class CalculatorBuilder {
    /**
     * Ensuring that this class cannot be instantiated.
     */
    private CalculatorBuilder() {
    }

    /**
     * This method creates a {@link StereoDescriptorCalculator} by using the
     * Service Provider Interface(SPI).
     *
     * @param mol the molecule, which will be analyzed by the calculator
     * @return the built stereo descriptor calculator
     */
    public static StereoDescriptorCalculator build(Molecule mol) {
        // A null or empty molecule is rejected before any provider lookup is made.
        if (mol != null && !mol.isEmpty()) {
            // Each call creates a new loader, so providers are looked up and instantiated again
            // every time.
            ServiceLoader<ConstructStereoDescriptorCalculator> loader = ServiceLoader.load(ConstructStereoDescriptorCalculator.class);
            Iterator<ConstructStereoDescriptorCalculator> it = loader.iterator();
            // Having no registered provider is reported as an Error, not an exception.
            if (!it.hasNext()) {
                throw new ServiceConfigurationError("No service found.");
            }
            // Only the first provider is used. With several registered, the iteration order
            // decides which one wins.
            ConstructStereoDescriptorCalculator c = it.next();
            return c.construct(mol);
        }
        throw new IllegalArgumentException("Null or empty molecule!");
    }

    /**
     * Interface to declare the service provider.
     */
    protected interface ConstructStereoDescriptorCalculator {
        StereoDescriptorCalculator construct(Molecule mol);
    }
}
