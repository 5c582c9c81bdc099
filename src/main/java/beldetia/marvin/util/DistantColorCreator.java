package beldetia.marvin.util;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates colours that lie far from the colours already used, in RGB space.
 */
public class DistantColorCreator {

    /** Levels of each channel among which the colours are chosen. */
    private static final int[] LEVELS = {0, 64, 128, 192, 255};

    /**
     * Chooses n colours one after the other, each the candidate farthest from the used colours
     * and from those chosen before it. The used list is not changed.
     */
    public List<Color> generateColors(int n, List<Color> used) {
        List<Color> taken = new ArrayList<Color>(used);
        List<Color> result = new ArrayList<Color>();
        for (int k = 0; k < n; k++) {
            Color best = null;
            double bestDistance = -1;
            for (int r : LEVELS) {
                for (int g : LEVELS) {
                    for (int b : LEVELS) {
                        double d = Double.MAX_VALUE;
                        for (Color c : taken) {
                            double dr = r - c.getRed(), dg = g - c.getGreen(), db = b - c.getBlue();
                            d = Math.min(d, dr * dr + dg * dg + db * db);
                        }
                        if (d > bestDistance) {
                            bestDistance = d;
                            best = new Color(r, g, b);
                        }
                    }
                }
            }
            taken.add(best);
            result.add(best);
        }
        return result;
    }
}
