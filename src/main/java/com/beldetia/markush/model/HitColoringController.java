package com.beldetia.markush.model;

import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.components.editors.MarkushTreeNode;
import com.beldetia.markush.model.events.HitColoringChangedEvent;
import com.beldetia.markush.util.RgMoleculeUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * Hit colouring of a {@link GuiFragmentModel}: {@link #markHit} colours the members (and the
 * scaffold) that a structure holds. A hit member's atoms are in atom set 1, which the document made
 * by {@link #createDocumentFor(Molecule)} paints in the hit colour.
 */
public class HitColoringController extends beldetia.alchemist.markushview.components.HitColoringController {

    public static final Color HIT_COLOR = new Color(0, 170, 0);

    private static final int HIT_SET = 1;

    private final GuiFragmentModel model;

    public HitColoringController(GuiFragmentModel model) {
        this.model = model;
    }

    /** Gives the molecule a document that paints hit atoms (set 1) in the hit colour. */
    public static MDocument createDocumentFor(Molecule molecule) {
        return createDocumentFor(molecule, new Color[] {HIT_COLOR});
    }

    /**
     * An exact-structure search (the whole query matches a whole target), of the query aromatized; a
     * Markush target stands for its structures.
     */
    public static MolSearch createSearcher() {
        MolSearch searcher = new MolSearch() {
            @Override
            public void setQuery(Molecule query) {
                Molecule q = query.cloneMolecule();
                q.aromatize();
                super.setQuery(q);
            }
        };
        searcher.setSubgraphSearch(false);
        return searcher;
    }

    /** Colours the scaffold and the members that the structure holds (its R-atoms' places aside). */
    public void markHit(Molecule structure) throws SearchException {
        List<Molecule> all = new ArrayList<Molecule>(model.getFragments(RgMoleculeUtils.SCAFFOLD_RGROUP_ID));
        for (int id : model.getRGroupIdSet()) {
            all.addAll(model.getFragments(id));
        }
        for (Molecule fragment : all) {
            if (!isHit(fragment) && holds(structure, fragment)) {
                setHit(fragment, true);
            }
        }
        model.fireModelChanged(new HitColoringChangedEvent(model));
    }

    /** Removes every hit colour. */
    public void clearHit() {
        setHit(model.getScaffold(), false);
        for (int id : model.getRGroupIdSet()) {
            for (Molecule fragment : model.getFragments(id)) {
                setHit(fragment, false);
            }
        }
        model.fireModelChanged(new HitColoringChangedEvent(model));
    }

    /** Per member of the R-group: the hit colour, or null. */
    public List<Color> getColorIndexes(int rGroupId) {
        List<Color> colors = new ArrayList<Color>();
        for (Molecule fragment : model.getFragments(rGroupId)) {
            colors.add(isHit(fragment) ? HIT_COLOR : null);
        }
        return colors;
    }

    /** Tags the node in the hit colour if a member of its R-group is hit. */
    public void colorTreeNode(MarkushTreeNode node) {
        boolean hit = false;
        for (Molecule fragment : model.getFragments(node.getRGroupId())) {
            hit |= isHit(fragment);
        }
        node.setDefaultBorderColor(hit ? HIT_COLOR : Color.BLACK);
    }

    private static boolean isHit(Molecule fragment) {
        for (MolAtom a : fragment.getAtomArray()) {
            if (a.getSetSeq() == HIT_SET) {
                return true;
            }
        }
        return false;
    }

    private static void setHit(Molecule fragment, boolean hit) {
        for (MolAtom a : fragment.getAtomArray()) {
            if (a.getAtno() != MolAtom.RGROUP && a.getAtno() != MolAtom.ATTACHMENT) {
                a.setSetSeq(hit ? HIT_SET : 0);
            }
        }
    }

    /** Whether the fragment without its R-atoms and attachment atoms is part of the structure. */
    private static boolean holds(Molecule structure, Molecule fragment) throws SearchException {
        Molecule core = fragment.cloneMolecule();
        for (MolAtom a : core.getAtomArray()) {
            if (a.getAtno() == MolAtom.RGROUP || a.getAtno() == MolAtom.ATTACHMENT) {
                core.removeAtom(a);
            }
        }
        if (core.isEmpty()) {
            return false;
        }
        MolSearch search = new MolSearch();
        search.setQuery(core);
        search.setTarget(structure);
        return search.isMatching();
    }
}
