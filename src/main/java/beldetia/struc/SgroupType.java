package beldetia.struc;

/**
 * The kinds of sgroups.
 */
public enum SgroupType {
    GENERIC, SUPERATOM, MULTIPLE, MULTICENTER, REPEATING_UNIT, DATA, AMINOACID
}
