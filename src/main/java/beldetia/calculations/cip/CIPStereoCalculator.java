package beldetia.calculations.cip;

import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * CIP stereo descriptors of a molecule. Stand-in: the CIP engine is not part of this code base,
 * so no descriptor is found.
 */
public class CIPStereoCalculator {

    public static List<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(MoleculeGraph molg) {
        return new ArrayList<CIPStereoDescriptorIface>();
    }
}
