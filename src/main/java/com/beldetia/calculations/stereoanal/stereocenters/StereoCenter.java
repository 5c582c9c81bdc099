package com.beldetia.calculations.stereoanal.stereocenters;

import java.util.Arrays;

/**
 * A stereo centre of a molecule: its kind ("tetrahedral", "axial", "cistrans", "atrop"), its atoms
 * (0-based indices: one atom, or the two atoms of a bond or axis) and its CIP descriptor.
 */
public class StereoCenter {

    public static final String TETRAHEDRAL = "tetrahedral";
    public static final String AXIAL = "axial";
    public static final String CISTRANS = "cistrans";
    public static final String ATROP = "atrop";

    private final String type;
    private final int[] atoms;
    private final String descriptor;

    public StereoCenter(String type, int[] atoms, String descriptor) {
        this.type = type;
        this.atoms = atoms.clone();
        this.descriptor = descriptor;
    }

    public String getType() {
        return type;
    }

    public int[] getAtoms() {
        return atoms.clone();
    }

    public String getDescriptor() {
        return descriptor;
    }

    /** E.g. "tetrahedral 2 R", "cistrans 2-3 E" (atom numbers from 1). */
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(type).append(' ');
        for (int i = 0; i < atoms.length; i++) {
            s.append(i > 0 ? "-" : "").append(atoms[i] + 1);
        }
        return s.append(' ').append(descriptor).toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StereoCenter)) {
            return false;
        }
        StereoCenter c = (StereoCenter) o;
        return type.equals(c.type) && Arrays.equals(atoms, c.atoms) && descriptor.equals(c.descriptor);
    }

    @Override
    public int hashCode() {
        return type.hashCode() * 31 + Arrays.hashCode(atoms);
    }
}
