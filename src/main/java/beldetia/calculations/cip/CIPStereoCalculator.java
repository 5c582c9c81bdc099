/*
 * Turns CDK's CIP labels into descriptor objects for atropisomeric bonds. The second array from
 * CdkConverter.cipDescriptors holds one label per bond, and bond k of that array is looked up as
 * molg.getBond(k). Only the labels M and P produce results, and every other label is skipped. Each
 * result is an ATROP descriptor whose stereo-active parts are the indexes of the bond's two atoms.
 */
package beldetia.calculations.cip;

import beldetia.formats.CdkConverter;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.ArrayList;
import java.util.List;

/**
 * CIP stereo descriptors of a molecule, as CDK's CIP labelling finds them from the coordinates and
 * wedges: the atropisomeric bonds (M, P), the kind that the painter reads.
 */
public class CIPStereoCalculator {

    public static List<CIPStereoDescriptorIface> calculateCIPStereoDescriptors(final MoleculeGraph molg) {
        List<CIPStereoDescriptorIface> result = new ArrayList<CIPStereoDescriptorIface>();
        // This array must follow molg's bond order, since label k is paired with molg.getBond(k).
        String[] bonds = CdkConverter.cipDescriptors(molg)[1];
        for (int k = 0; k < bonds.length; k++) {
            if ("M".equals(bonds[k]) || "P".equals(bonds[k])) {
                // Passing the label straight to valueOf works only because the test above lets
                // through nothing but "M" and "P".
                final CIPStereoDescriptorIface.CIPValue value = CIPStereoDescriptorIface.CIPValue.AtropStereoValue.valueOf(bonds[k]);
                final MolBond b = molg.getBond(k);
                final CIPStereoDescriptorIface.StereoActivePart[] parts = {part(molg.indexOf(b.getAtom1())),
                    part(molg.indexOf(b.getAtom2()))};
                result.add(new CIPStereoDescriptorIface() {
                    public CIPType getType() {
                        return CIPType.ATROP;
                    }

                    public StereoActivePart[] getStereoActiveParts() {
                        return parts;
                    }

                    public CIPValue getStereoValue() {
                        return value;
                    }
                });
            }
        }
        return result;
    }

    /**
     * Wraps an atom index, as molg.indexOf gives it, in a stereo-active part.
     */
    private static CIPStereoDescriptorIface.StereoActivePart part(final int atom) {
        return new CIPStereoDescriptorIface.StereoActivePart() {
            public int getStereoActiveAtom() {
                return atom;
            }
        };
    }
}
