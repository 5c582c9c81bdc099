package beldetia.sss.screen.markush;

import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.List;

/**
 * The types a bond may have: its own type, the types a query bond allows, and NONE when the
 * ligand may be a hydrogen (then the bond may not count).
 */
public class AmbiguousBondType {

    private final BondType[] types;

    public AmbiguousBondType(MolBond bond, boolean ligandMayBeH) {
        List<BondType> l = new ArrayList<BondType>();
        switch (bond.getType()) {
            case MolBond.SINGLE: l.add(BondType.SINGLE); break;
            case MolBond.DOUBLE: l.add(BondType.DOUBLE); break;
            case MolBond.TRIPLE: l.add(BondType.TRIPLE); break;
            case MolBond.AROMATIC: l.add(BondType.AROMATIC); break;
            case 5: l.add(BondType.SINGLE); l.add(BondType.DOUBLE); break;
            case 6: l.add(BondType.SINGLE); l.add(BondType.AROMATIC); break;
            case 7: l.add(BondType.DOUBLE); l.add(BondType.AROMATIC); break;
            default:
                for (BondType t : BondType.ELEMENTARY_BOND_TYPES) {
                    l.add(t);
                }
        }
        if (ligandMayBeH) {
            l.add(BondType.NONE);
        }
        types = l.toArray(new BondType[l.size()]);
    }

    public BondType[] getPossibleBondTypes() {
        return types;
    }

    public int getPossibleBondTypeCount() {
        return types.length;
    }
}
