package beldetia.struc.sgroup;

import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;

/**
 * A multiple group: its atoms stand for the given number of repeated copies; the painter
 * draws brackets around them with the count.
 */
public class MultipleSgroup extends Sgroup {
    private static final long serialVersionUID = 1L;
    private int multiplier = 1;

    @Override
    public SgroupType getSgroupType() {
        return SgroupType.MULTIPLE;
    }

    @Override
    protected Sgroup newSgroup() {
        MultipleSgroup sg = new MultipleSgroup();
        sg.multiplier = multiplier;
        return sg;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int n) {
        multiplier = n;
    }

    @Override
    public String getSubscript() {
        return String.valueOf(multiplier);
    }

    @Override
    public boolean hasBrackets() {
        return true;
    }

    /** The atoms are always shown. */
    public boolean isExpanded() {
        return true;
    }
}
