package beldetia.struc.util.moleculeutil;

import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeGraphIface;

/**
 * Utility methods for R-Groups in molecules.
 */
public class RgMoleculeUtil {

	
	/**
	 * Tells if given molecule contains Rlogic which is not defaulted.
	 */
	@Deprecated
	public static boolean hasNonDefaultRLogic(RgMolecule rgMol) {
        // Every R-group is checked even after a match, since the loop never breaks. The three
        // tests are the same ones hasRlogic(rgmol, i) combines.
        boolean hasRLogic = false;
        for (int i = 0; i < rgMol.getRgroupCount(); i++) {
            if(!"".equals(rgMol.getRlogicRange(i)) ||
                (rgMol.getRlogic(i) & 0x80000000) != 0 ||
                (rgMol.getRlogic(i) & 0x7fff0000)>> 16 != 0) {
                
                hasRLogic = true;
            }
        }
        return hasRLogic;
    }
	
        
    /**
     * Tells if the RestH property is present in the Rlogic of the given RGroup
     * @param rgmol Molecule of interest
     * @param rgroupIndex Index of the Rgroup (0,1,2...), not the RGroup's number
     * @return true if Rlogic contains RestH
     */
    public static boolean isRestH(RgMolecule rgmol, int rgroupIndex) {
        // Bit 31 of the Rlogic word is the RestH flag. For example, 0x80030000 gives true here and
        // 3 from getDependency.
        return (rgmol.getRlogic(rgroupIndex)&0x80000000) != 0;
    }
    
    
    public static int getDependency(RgMolecule rgmol, int rgroupIndex) {
        // The mask drops bit 31 before the arithmetic shift, so the result is always in 0..32767
        // and never negative.
        return (rgmol.getRlogic(rgroupIndex)&0x7fff0000) >> 16;
    }
    
    
    public static boolean hasDependency(RgMolecule rgmol, int rgroupIndex) {
        // The dependency is never negative, so "> 0" is the same as "!= 0".
        return getDependency(rgmol, rgroupIndex) > 0;
    }


    public static boolean hasSpecificRange(RgMolecule rgmol, int rgroupIndex) {
        // Only the empty string counts as no range, so a null range also reports true.
        return !"".equals(rgmol.getRlogicRange(rgroupIndex));
    }
    
    
    /**
     * The index is the position of the R-group (0, 1, 2...), not its R-group number.
     */
    public static boolean hasRlogic(RgMolecule rgmol, int rgroupIndex)  {
        return hasSpecificRange(rgmol, rgroupIndex) ||
            isRestH(rgmol, rgroupIndex) || 
            hasDependency(rgmol, rgroupIndex);
    }
    
    
    public static boolean hasRlogic(RgMolecule rgmol) {
        for (int i = 0, count = rgmol.getRgroupCount(); i < count; i++) {
            if (hasRlogic(rgmol, i)) {
                return true;
            }
        }
        return false;
    }
    
    
    public static boolean hasRGroups(MoleculeGraph molg) {
        // Null graphs and graphs without R-group support report false instead of throwing.
        return molg != null 
            && (molg instanceof RgMoleculeGraphIface) 
            && (((RgMoleculeGraphIface)molg).getRgroupCount() > 0);
    }

}
