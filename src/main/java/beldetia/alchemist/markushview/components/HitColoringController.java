package beldetia.alchemist.markushview.components;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks hit colors from atom sets and the tree node indexes that each color covers. Entries are
 * only added by scanMolecule and removed by clear.
 */
public class HitColoringController {
    /**
     * Entries are added in atom-set order starting at set 1; sets with no color are skipped.
     */
    List<NodeColorData> hitIndexes = new ArrayList<NodeColorData>();

    public void clear() {
        hitIndexes.clear();
    }

    /**
     * Color i goes to atom set i + 1, and set 0 is left alone. For example, {red, null, blue}
     * colors sets 1 and 3. A null array gives a document with no set colors.
     */
    public static MDocument createDocumentFor(Molecule molecule, Color[] hitColors) {
        MDocument doc = new MDocument(new Molecule[] { molecule });
        if (hitColors != null) {
            for (int i = 0; i < hitColors.length; i++) {
                if (hitColors[i] != null) {
                    doc.setAtomSetRGB(i + 1, hitColors[i].getRGB());
                }
            }
        }
        return doc;
    }

    /**
     * The first entry holding the node wins; null means the node has no hit color.
     */
    public Color getNodeColor(int nodeIndex) {
        for (NodeColorData colorData : hitIndexes) {
            if (colorData.getNodeIndexes().contains(nodeIndex)) {
                return colorData.getColor();
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty array, when there are no hits.
     */
    public Color[] getColors() {
        Color[] colors = null;
        if (hitIndexes != null && !hitIndexes.isEmpty()) {
            colors = new Color[hitIndexes.size()];
            for (int i = 0; i < hitIndexes.size(); i++) {
                colors[i] = hitIndexes.get(i).getColor();
            }
        }
        return colors;
    }

    /**
     * Compares by reference, so hitColors should hold the same Color objects that getColors
     * returned. A node with no color matches the first null entry, if there is one.
     */
    public Integer getColorIndex(int nodeIndex, Color hitColors[]) {
        if (hitColors == null) {
            return null;
        }
        Color nodeColor = getNodeColor(nodeIndex);
        // by design there can be only one color for a given item beacuse
        // resolved
        // molecule have only one color for given attachemnt point number.

        for (int i = 0; i < hitColors.length; i++) {
            if (hitColors[i] == nodeColor) {
                return i;
            }
        }
        return null;
    }

    /**
     * Adds to the existing hits without clearing them. A molecule with two or more atom sets must
     * be an RgMolecule, or the cast below throws.
     */
    public void scanMolecule(Molecule molecule) {

        MDocument doc = molecule.getDocument();
        if (doc == null || doc.getAtomSetSize() < 2) {
            return;
        }
        for (int atomSetNo = 1; atomSetNo < doc.getAtomSetSize(); atomSetNo++) {
            // filling avaliable hit-info for given enumeration
            Color hitColor = doc.getAtomSetColor(atomSetNo);
            if (hitColor != null) {
                hitIndexes.add(new NodeColorData(hitColor));
            }
        }
        collectHits((RgMolecule) molecule);
    }

    private void collectHits(RgMolecule molecule) {
        // loop over molecules atom
        for (MolAtom atom : molecule.getAtomArray()) {
            // Atoms in set 0 or in a set with no color give -1 and are skipped. Any other set
            // maps to its position among the colored sets in hitIndexes.
            int hitIndex = hitIndexOf(molecule.getDocument(), atom.getSetSeq());
            // for scaffold hit index is < 0
            if (hitIndex >= 0) {
                // it takes atom's R group index
                int nodeIndex = findRGroupIndexOf(atom, molecule);
                // we don't interested in atom if it is belongs to scaffold
                // (nodeIndex == -1) or not R-group atom (nodeIndex == -2)
                // for example if we selected 5 enumerator of molecule with [X::1][Y:1]C.C[Y:2] the hits will be like:
                // index-0 {1}
                // index-1 {}
                // index-2 {}
                if (nodeIndex > -2) {
                    Set<Integer> refIndexSet = null;
                    // first we check if this atom belongs to any other index then the current hit.
                    // we need check, where to remove nodeIndex. It has to work fine also in case 5 enumerator of
                    // molecule with [X::1][Y:1]C.C[Y:2]
                    for (int checkIndex = hitIndex + 1; checkIndex < hitIndexes.size(); checkIndex++) {
                        refIndexSet = hitIndexes.get(checkIndex).getNodeIndexes();
                        if (refIndexSet.remove(nodeIndex) == true) {
                            break;
                        }
                    }
                    // adding the nodeIndex to the curent hit position.
                    hitIndexes.get(hitIndex).getNodeIndexes().add(nodeIndex);
                }
            }
        }
    }

    private int hitIndexOf(MDocument doc, int setNo) {
        if (setNo < 1 || doc.getAtomSetColor(setNo) == null) {
            return -1;
        }
        int index = 0;
        for (int i = 1; i < setNo; i++) {
            if (doc.getAtomSetColor(i) != null) {
                index++;
            }
        }
        return index;
    }

    /**
     * @param atom
     * @param molecule
     * @return int -2 if the atom does not belong to the molecule
     *             -1 if atom is part of the scaffold
     *             otherwise the R group index
     */
    private int findRGroupIndexOf(MolAtom atom, RgMolecule molecule) {
        int rGroupIndex = -2;
        for (MolAtom scaffoldAtom : molecule.getRootG().getAtomArray()) {
            if (scaffoldAtom == atom) {
                rGroupIndex = -1;
            }
        }
        if (rGroupIndex == -2) {
            // The labeled break stops all three loops at the first matching member atom.
            Loop: for (int index = 0, top = molecule.getRgroupCount(); index < top; index++) {
                for (int j = 0; j < molecule.getRgroupMemberCount(index); j++) {
                    for (MolAtom rGroupAtom : molecule.getRgroupMember(index, j).getAtomArray()) {
                        if (rGroupAtom == atom) {
                            rGroupIndex = molecule.getRgroupId(index);
                            break Loop;
                        }
                    }
                }
            }
        }
        return rGroupIndex;
    }

    private class NodeColorData {
        private Color color;
        private Set<Integer> nodeIndexes;

        public NodeColorData(Color color, Set<Integer> nodeIndexes) {
            // Color and index set must both be non-null; an empty set means no nodes yet.
            if (color == null || nodeIndexes == null) {
                throw new IllegalArgumentException();
            }
            this.color = color;
            this.nodeIndexes = nodeIndexes;
        }

        public NodeColorData(Color color) {
            this(color, new HashSet<Integer>());
        }

        public Color getColor() {
            return color;
        }

        public Set<Integer> getNodeIndexes() {
            return nodeIndexes;
        }
    }

}
