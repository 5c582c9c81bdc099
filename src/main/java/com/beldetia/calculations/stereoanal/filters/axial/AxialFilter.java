package com.beldetia.calculations.stereoanal.filters.axial;

import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the axial centres (allenes) of a list of stereo centres.
 */
public class AxialFilter {

    public List<StereoCenter> filter(List<? extends StereoCenter> centers) {
        List<StereoCenter> kept = new ArrayList<StereoCenter>();
        for (StereoCenter c : centers) {
            if (StereoCenter.AXIAL.equals(c.getType())) {
                kept.add(c);
            }
        }
        return kept;
    }
}
