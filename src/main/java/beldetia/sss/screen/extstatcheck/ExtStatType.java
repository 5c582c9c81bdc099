/*
 * Selects the atom filters and full-structure-search flag that ExtStatGenerator applies.
 */
package beldetia.sss.screen.extstatcheck;

public enum ExtStatType {

    GLOBAL,
    CYCLIC,
    ACYCLIC,
    GLOBAL_FSS,
    CYCLIC_FSS,
    ACYCLIC_FSS
}
