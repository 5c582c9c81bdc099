package beldetia.jchem.regsys.cmpdreg.admin;

/**
 * Business logic options of the compound registration system. The administration accepts and
 * returns none (its setter has no effect), so the type holds nothing.
 */
public class BusinessLogicOptions {
}
