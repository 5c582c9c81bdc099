package com.beldetia.calculations.stereoanal.filters.atrop;

import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the atropisomeric axes (hindered rotation about a single bond) of a list of stereo centres.
 */
public class AtropFilter {

    public List<StereoCenter> filter(List<? extends StereoCenter> centers) {
        List<StereoCenter> kept = new ArrayList<StereoCenter>();
        for (StereoCenter c : centers) {
            if (StereoCenter.ATROP.equals(c.getType())) {
                kept.add(c);
            }
        }
        return kept;
    }
}
