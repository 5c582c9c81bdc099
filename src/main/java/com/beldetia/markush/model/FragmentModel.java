package com.beldetia.markush.model;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgroupBridgeId;

import com.beldetia.markush.util.DocumentReferenceUtils;
import com.beldetia.markush.util.RgMoleculeUtils;
import com.beldetia.search.util.rgmol.RgroupAttachmentFixer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A Markush structure as a scaffold (R-group id -1) and member lists per R-group id, with R-group
 * bridges. The ids are the defined R-groups, the R-atoms' ids (an undefined R-atom has an empty
 * list) and the bridges' ids. A member carries its attachment points as attachment atoms (138,
 * the order in their attach value); members read from a Markush molecule with attachment flags on
 * their atoms are turned into that form.
 */
public abstract class FragmentModel {

    /** The R-group id that bridges are numbered from. */
    protected static final int BRIDGE_ID_BASE = 1000;

    protected Molecule scaffold = new Molecule();
    protected final Map<Integer, List<Molecule>> rGroups = new TreeMap<Integer, List<Molecule>>();
    protected final Map<Integer, RgroupBridgeId> bridges = new TreeMap<Integer, RgroupBridgeId>();

    protected FragmentModel() {
    }

    /** A model of the Markush molecule (an RgMolecule, or a plain molecule as the scaffold). */
    protected FragmentModel(Molecule markush) {
        load(markush);
    }

    public Molecule getScaffold() {
        return scaffold;
    }

    public void setScaffold(Molecule scaffold) {
        this.scaffold = scaffold;
    }

    /** The members of the R-group (the scaffold alone for -1); empty for an id without members. */
    public List<Molecule> getFragments(int rGroupId) {
        if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
            return Collections.singletonList(scaffold);
        }
        List<Molecule> list = rGroups.get(rGroupId);
        return list == null ? Collections.<Molecule>emptyList() : Collections.unmodifiableList(list);
    }

    /** The defined R-groups, the R-groups the R-atoms name, and the bridges, ascending. */
    public Set<Integer> getRGroupIdSet() {
        Set<Integer> ids = new TreeSet<Integer>(rGroups.keySet());
        ids.addAll(RgMoleculeUtils.collectRGroupIds(scaffold));
        for (List<Molecule> members : rGroups.values()) {
            for (Molecule m : members) {
                ids.addAll(RgMoleculeUtils.collectRGroupIds(m));
            }
        }
        ids.addAll(bridges.keySet());
        return ids;
    }

    public Set<Integer> getRGroupIds() {
        return getRGroupIdSet();
    }

    public int getRGroupCount() {
        return getRGroupIdSet().size();
    }

    public int getFragmentCount(int rGroupId) {
        return getFragments(rGroupId).size();
    }

    public List<Integer> getRGroupIdList() {
        return new ArrayList<Integer>(getRGroupIdSet());
    }

    public boolean isBridge(int rGroupId) {
        return bridges.containsKey(rGroupId);
    }

    /** The bridge of the R-group id, or null. */
    public RgroupBridgeId getBridgeId(int rGroupId) {
        return bridges.get(rGroupId);
    }

    /** The R-group id of the bridge, or -1 if there is no such bridge. */
    public int getRGroupId(RgroupBridgeId bridgeId) {
        for (Map.Entry<Integer, RgroupBridgeId> e : bridges.entrySet()) {
            if (e.getValue().equals(bridgeId)) {
                return e.getKey();
            }
        }
        return -1;
    }

    public Collection<RgroupBridgeId> getBridgeIds() {
        return new ArrayList<RgroupBridgeId>(bridges.values());
    }

    /** Adds the bridge, with no members, under a new R-group id; an existing bridge keeps its id. */
    public int createBridge(RgroupBridgeId bridgeId) {
        int id = getRGroupId(bridgeId);
        if (id < 0) {
            id = Math.max(BRIDGE_ID_BASE, getRGroupIdSet().isEmpty() ? 0 : Collections.max(getRGroupIdSet()) + 1);
            bridges.put(id, bridgeId);
            rGroups.put(id, new ArrayList<Molecule>());
        }
        return id;
    }

    /** "Scaffold", "R1", or for a bridge "R1-R2". */
    public String getDisplayName(int rGroupId) {
        if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
            return "Scaffold";
        }
        RgroupBridgeId bridgeId = bridges.get(rGroupId);
        return bridgeId != null ? bridgeId.toString() : "R" + rGroupId;
    }

    /** The members of the R-group (for -1 the scaffold) fused into one molecule of copies. */
    public Molecule getFusedRGroup(int rGroupId) {
        return RgMoleculeUtils.fuseFragments(getFragments(rGroupId));
    }

    /** Replaces the members of the R-group by the fragments of the molecule (for -1: the scaffold). */
    public void setRGroup(int rGroupId, Molecule rGroup) {
        if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
            setScaffold(rGroup);
            return;
        }
        List<Molecule> members = new ArrayList<Molecule>();
        Collections.addAll(members, rGroup.cloneMolecule().convertToFrags());
        rGroups.put(rGroupId, members);
    }

    public void setFragment(int rGroupId, int index, Molecule fragment) {
        if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
            setScaffold(fragment);
        } else {
            rGroups.get(rGroupId).set(index, fragment);
        }
    }

    /** Sets the member with the document reference it was taken from. */
    public void setFragment(int rGroupId, int index, Molecule fragment, String reference) {
        DocumentReferenceUtils.setReferenceProperty(fragment, reference);
        setFragment(rGroupId, index, fragment);
    }

    public void addFragment(int rGroupId, Molecule fragment) {
        addFragments(rGroupId, Collections.singletonList(fragment));
    }

    /** Appends the members to the R-group (created if it has none). */
    public void addFragments(int rGroupId, List<Molecule> fragments) {
        List<Molecule> members = rGroups.get(rGroupId);
        if (members == null) {
            members = new ArrayList<Molecule>();
            rGroups.put(rGroupId, members);
        }
        members.addAll(fragments);
    }

    public void removeFragment(int rGroupId, int index) {
        rGroups.get(rGroupId).remove(index);
    }

    /** Removes every member of the R-group; the R-group stays, empty. */
    public void removeFragments(int rGroupId) {
        if (rGroupId == RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
            setScaffold(new Molecule());
        } else if (rGroups.containsKey(rGroupId)) {
            // a new list, so that a list got from getFragments before keeps the members
            rGroups.put(rGroupId, new ArrayList<Molecule>());
        }
    }

    /** Removes the R-group (or bridge) with its members. */
    public void removeRGroup(int rGroupId) {
        rGroups.remove(rGroupId);
        bridges.remove(rGroupId);
    }

    /** A new Markush molecule of copies of the scaffold, the members and the bridges. */
    public RgMolecule getMarkushMolecule() {
        RgMolecule markush = new RgMolecule();
        markush.setRoot(scaffold.cloneMolecule());
        for (Map.Entry<Integer, List<Molecule>> e : rGroups.entrySet()) {
            RgroupBridgeId bridgeId = bridges.get(e.getKey());
            if (bridgeId != null) {
                markush.addRgroupBridge(bridgeId);
            }
            for (Molecule member : e.getValue()) {
                if (bridgeId != null) {
                    markush.addRgroupBridgeMember(bridgeId, member.cloneMolecule());
                } else {
                    markush.addRgroup(e.getKey(), member.cloneMolecule());
                }
            }
        }
        return markush;
    }

    /** Replaces the whole model by copies of the Markush molecule's parts. */
    public void setMarkushMolecule(Molecule markush) {
        load(markush);
    }

    private void load(Molecule mol) {
        rGroups.clear();
        bridges.clear();
        RgMolecule markush = RgMoleculeUtils.getAsRgMolecule(mol.cloneMolecule());
        scaffold = markush.getRoot();
        for (int i = 0; i < markush.getRgroupCount(); i++) {
            List<Molecule> members = new ArrayList<Molecule>();
            for (int j = 0; j < markush.getRgroupMemberCount(i); j++) {
                members.add(toAttachmentAtoms(markush.getRgroupMember(i, j)));
            }
            rGroups.put(markush.getRgroupId(i), members);
        }
        for (int i = 0; i < markush.getRgroupBridgeCount(); i++) {
            int id = createBridge(markush.getRgroupBridgeId(i));
            for (int j = 0; j < markush.getRgroupBridgeMemberCount(i); j++) {
                rGroups.get(id).add(toAttachmentAtoms(markush.getRgroupBridgeMember(i, j)));
            }
        }
    }

    /**
     * Turns the attachment flags (orders 1 and 2) of the member's atoms into attachment atoms
     * bonded to them, placed away from their neighbours.
     */
    static Molecule toAttachmentAtoms(Molecule member) {
        for (MolAtom a : member.getAtomArray()) {
            int attach = a.getAtno() == MolAtom.ATTACHMENT ? 0 : a.getAttach();
            for (int order = 1; order <= 2; order++) {
                if ((attach & order) != 0) {
                    RgroupAttachmentFixer.addAttachmentAtom(member, a, order);
                }
            }
            if (attach != 0) {
                a.setAttach(0);
            }
        }
        return member;
    }
}
