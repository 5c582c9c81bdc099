package com.beldetia.calculations.stereoanal.core;

import beldetia.struc.Molecule;

/**
 * The service provider of CalculatorBuilder (named in
 * META-INF/services/...CalculatorBuilder$ConstructStereoDescriptorCalculator): the default
 * stereo descriptor calculator.
 */
public class DefaultCalculatorConstructor implements CalculatorBuilder.ConstructStereoDescriptorCalculator {

    public StereoDescriptorCalculator construct(Molecule mol) {
        return new StereoDescriptorCalculator.Builder().build();
    }
}
