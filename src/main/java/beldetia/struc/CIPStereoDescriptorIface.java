package beldetia.struc;

/**
 * A CIP stereo descriptor: its type, the atoms that carry it and its value.
 */
public interface CIPStereoDescriptorIface {

    enum CIPType {
        CENTER, DOUBLE_BOND, ATROP
    }

    /** A value of a descriptor. */
    interface CIPValue {
        enum AtropStereoValue implements CIPValue {
            M, P, UNKNOWN
        }
    }

    /** One atom that carries the descriptor. */
    interface StereoActivePart {
        int getStereoActiveAtom();
    }

    CIPType getType();

    StereoActivePart[] getStereoActiveParts();

    CIPValue getStereoValue();
}
