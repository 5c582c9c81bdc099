package beldetia.struc.sgroup;

import beldetia.struc.MolBond;

/**
 * Helpers of superatom S-groups.
 */
public final class SuperatomSgroupUtil {

    private SuperatomSgroupUtil() {
    }

    /** The attachment point of the group that the crossing bond uses, or null. */
    public static AttachmentPoint getAttachmentPointOfCrossingBond(SuperatomSgroup sg, MolBond bond) {
        for (int order : sg.getAttachmentPointOrders()) {
            AttachmentPoint ap = sg.getAttachmentPoint(order);
            if (ap.getBond() == bond) {
                return ap;
            }
        }
        return null;
    }
}
