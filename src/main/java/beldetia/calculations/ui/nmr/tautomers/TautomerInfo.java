package beldetia.calculations.ui.nmr.tautomers;

import beldetia.struc.Molecule;

/**
 * A tautomer with its name and whether it is needed (selected) for later use.
 */
class TautomerInfo {

    private final Molecule tautomer;
    private final String name;
    private boolean needed;

    TautomerInfo(Molecule tautomer, String name, boolean needed) {
        this.tautomer = tautomer;
        this.name = name;
        this.needed = needed;
    }

    public Molecule getTautomer() {
        return tautomer;
    }

    public String getName() {
        return name;
    }

    public boolean isNeeded() {
        return needed;
    }

    public void setNeeded(boolean needed) {
        this.needed = needed;
    }
}
