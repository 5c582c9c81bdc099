package beldetia.jchem.db;

import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the molecules of the hits of a search by their cd_id.
 */
public class StructureCache {

    private final Map<Integer, Molecule> mols = new HashMap<Integer, Molecule>();

    public synchronized void put(int cdId, Molecule mol) {
        mols.put(cdId, mol);
    }

    /** The molecule of the hit, or null. */
    public synchronized Molecule get(int cdId) {
        return mols.get(cdId);
    }
}
