package beldetia.enumeration;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.markush.graph.ExpansionGraphUtil;
import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.markush.properties.EnumerationCountAssembler;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.util.IntRange;

import java.math.BigInteger;
import java.util.logging.Logger;

/**
 * A helper class for determining if a molecule is searchable or not.
 */
public class MarkushCheckerUtil {

    private static final Logger logger = Logger.getLogger(MarkushCheckerUtil.class.getName());

    /**
     * Decides whether the given query structure can be searched or not.
     * @return true if the query structure is searchable
     */
    public static boolean isSearchable(Molecule m) {
        // The && chain stops at the first failing check, so the enumeration count is only computed
        // for structures that pass both repeating-unit checks.
        return checkRepUnitRange(m) &&
                checkRepUnitConsistency(m) &&
                checkEnumerationCountAndRepUnit(m);
    }

    /**
     * Checks the repetition range of the non-polymer repeating units.
     */
    public static boolean checkRepUnitRange(Molecule m) {
        int sgroupcount = m.getSgroupCount();
        for (int i=0; i<sgroupcount; i++) {
            Sgroup sgroup = m.getSgroup(i);
            if (sgroup instanceof RepeatingUnitSgroup && (!PolymerUtil.isPolymerSgroup(sgroup))) {
                //repeating unit
                int x = sgroup.findCrossingBonds().length;
                // Only units with 2 or 4 crossing bonds have their subscript range checked; a
                // minimum of 500 or more rejects the structure, and the maximum is not checked.
                if (x==2 || x==4) {
                    IntRange replication = new IntRange(sgroup.getSubscript());
                    if (replication.min()>=500) return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks that the non-polymer repeating units have a supported number of crossing bonds
     * (not 3 and not more than 4), and that those with other than one crossing bond consist
     * of at most one fragment.
     */
    public static boolean checkRepUnitConsistency(Molecule m) {
        int sgroupcount = m.getSgroupCount();
        for (int i=0; i<sgroupcount; i++) {
            Sgroup sgroup = m.getSgroup(i);
            if (sgroup instanceof RepeatingUnitSgroup && (!PolymerUtil.isPolymerSgroup(sgroup))) {
                //repeating unit
                int x = sgroup.findCrossingBonds().length;
                if (x!=1) {
                    //not normal repeating unit
                    if (x==3 || x>4) {
                        return false;
                    }
                    //x is 0, 2 or 4
                    MoleculeGraph t = sgroup.getSgroupGraph();
                    int fc = t.getFragCount(1);
                    if (fc > 1) {
                        //more than one structure in the superatom graph
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Checks that the total number of enumerations is not too large (less than 101 digits)
     * if the structure contains repeating units or link nodes.
     */
    public static boolean checkEnumerationCountAndRepUnit(Molecule m) {
        // If ExpansionGraph rejects the structure, counting falls back to the older
        // ExpansionCounter below.
        boolean newlyImplemented = true; //is the enumeration of the molecule supported in the new properties engine?
        try {
            ExpansionGraphUtil.checkMarkush(m);
        } catch (UnsupportedMarkushException e) {
            logger.fine("Markush " + m.getName() + " is not supported by ExpansionGraph: " + e);
            newlyImplemented = false;
        }
        if (ExpansionUtil.containsRepeatingUnit(m) || ExpansionUtil.containsLinkNode(m)) {
            //if there are no repeating units or link nodes, then we can surely answer that this is okay
            String ecountStr = null;
            if (newlyImplemented) {
                EnumerationCountAssembler enumCount = new EnumerationCountAssembler();
                BigInteger ecount = null;
                try {
                    ecount = enumCount.calculate(m);
                } catch (UnsupportedMarkushException e) {
                    // checkMarkush already passed, so this is not expected; with assertions
                    // disabled it still returns false.
                    assert false;
                    return false;
                }
                ecountStr = ecount.toString();
            } else {
                // The fallback counter returns the count as a string directly, and structures it
                // cannot handle are rejected.
                ExpansionCounter counter = new ExpansionCounter();
                counter.setMolecule(m);
                try {
                    ecountStr = counter.countExpansionsString();
                } catch (ExpansionException e) {
                    logger.fine("Markush " + m.getName() + " is not supported by ExpansionCounter: " + e);
                    return false;
                }
            }
            // Fewer than 101 characters means at most 100 decimal digits, i.e. a count below
            // 10^100.
            return ecountStr.length() < 101;
        }
        return true;
    }
}
