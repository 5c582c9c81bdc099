/*
 * Builds one record per R-group id found in a molecule: the R-atoms that carry the id, the member
 * fragments defined for it, and the R-groups whose fragments hold those R-atoms. collectRgroups
 * drives everything: it scans the root with a null parent, then attaches each definition's
 * members, then scans every member with its own R-group as the parent. The private get creates a
 * record the first time an id is seen, so an id that is only referred to and an id that is only
 * defined both get a record. The valid flag starts true, is changed only through setValid, and is
 * read back by collectInvalidRgroupIds.
 */
package com.beldetia.search.util.rgmol;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One R-group id used or defined in a molecule: the R-atoms that refer to it, its members, the
 * R-groups in whose members those R-atoms stand (null for the root) and a valid flag.
 */
public class RgroupInfo {

    private final int id;
    private final List<MolAtom> atoms = new ArrayList<MolAtom>();
    private final List<Molecule> members = new ArrayList<Molecule>();
    /**
     * Holds each parent at most once, because collect checks contains before adding; null stands
     * for the root.
     */
    private final List<RgroupInfo> parents = new ArrayList<RgroupInfo>();
    private boolean valid = true;

    public RgroupInfo(int id) {
        this.id = id;
    }

    /** The R-groups of the molecule, in order of first use or definition. */
    public static Collection<RgroupInfo> collectRgroups(Molecule mol) {
        // LinkedHashMap keeps ids in the order get first created them, and the returned list keeps
        // that order. For example, a root using R1 with definitions R1 and R2, where R2's member
        // uses R3, gives R1, R2, R3.
        Map<Integer, RgroupInfo> infos = new LinkedHashMap<Integer, RgroupInfo>();
        if (mol instanceof RgMolecule) {
            RgMolecule rg = (RgMolecule) mol;
            collect(rg.getRoot(), null, infos);
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                // An id that is defined but used by no atom gets its record here, with empty atom
                // and parent lists.
                RgroupInfo def = get(infos, rg.getRgroupId(i));
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    def.members.add(rg.getRgroupMember(i, j));
                }
            }
            // This second pass runs only after all members are attached. An R-atom inside a member
            // records that member's R-group as its parent; for example, an R3 atom in a member of
            // R2 lists R2.
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    collect(rg.getRgroupMember(i, j), get(infos, rg.getRgroupId(i)), infos);
                }
            }
        } else {
            // A plain molecule has no definitions, so each record gets only atoms, the single null
            // parent, and no members.
            collect(mol, null, infos);
        }
        // Returns a new list, so changing it leaves the map alone; the records in it are the same
        // objects.
        return new ArrayList<RgroupInfo>(infos.values());
    }

    private static RgroupInfo get(Map<Integer, RgroupInfo> infos, int id) {
        RgroupInfo info = infos.get(id);
        if (info == null) {
            info = new RgroupInfo(id);
            infos.put(id, info);
        }
        return info;
    }

    private static void collect(Molecule fragment, RgroupInfo parent, Map<Integer, RgroupInfo> infos) {
        for (int i = 0; i < fragment.getAtomCount(); i++) {
            MolAtom a = fragment.getAtom(i);
            if (a.getAtno() == MolAtom.RGROUP) {
                RgroupInfo info = get(infos, a.getRgroup());
                info.atoms.add(a);
                // An id used in both the root and a member ends up with two parents: null and that
                // member's record.
                if (!info.parents.contains(parent)) {
                    info.parents.add(parent);
                }
            }
        }
    }

    /** The ids of the R-groups marked invalid, ascending. */
    public static List<Integer> collectInvalidRgroupIds(Collection<RgroupInfo> rgroups) {
        List<Integer> ids = new ArrayList<Integer>();
        for (RgroupInfo r : rgroups) {
            // The contains check skips a repeated id when the caller's collection holds two
            // records with the same id.
            if (!r.valid && !ids.contains(r.id)) {
                ids.add(r.id);
            }
        }
        // The ids are sorted whatever order the records came in; for example, invalid ids 5 and 2
        // give [2, 5].
        java.util.Collections.sort(ids);
        return ids;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the live list, so changes made through it stay in this record.
     */
    public List<MolAtom> getAtoms() {
        return atoms;
    }

    public List<Molecule> getMembers() {
        return members;
    }

    public List<RgroupInfo> getParentRgroups() {
        return parents;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
