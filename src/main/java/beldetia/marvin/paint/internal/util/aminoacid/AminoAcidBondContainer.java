/*
 * Keeps two parallel lists, amino-acid bond entities and the MolBond each belongs to, paired by
 * position, plus a set of marked positions that decides what survives a prune. Adding, iterating
 * and removing touch both lists together, and lookups by MolBond compare references, not equals.
 * removeUnmarkedBonds drops every entry whose position from before the prune was not marked, then
 * forgets all marks. removeAtom and updateReferences first rebuild the mark set and then call it.
 * Cloning copies the entities but shares the MolBond objects.
 */
package beldetia.marvin.paint.internal.util.aminoacid;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.graphics.MChemicalStruct;
import beldetia.struc.util.MDocumentCloneable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AminoAcidBondContainer implements Iterable<AminoAcidBondEntity>, MDocumentCloneable {

    /**
     * Must stay the same length as bonds; entry i here describes bonds.get(i).
     */
    private List<AminoAcidBondEntity> aminoAcidBonds = new ArrayList<AminoAcidBondEntity>();
    private List<MolBond> bonds = new ArrayList<MolBond>();
    /**
     * Positions in the lists as they stood before the next removeUnmarkedBonds call; they are
     * meaningless after any removal.
     */
    private Set<Integer> markedBonds = new HashSet<Integer>();

    public void add(final AminoAcidBondEntity bondToReg, final MolBond bond) {
        aminoAcidBonds.add(bondToReg);
        bonds.add(bond);
        // Adding marks the bond, so a following prune keeps newly added entries.
        mark(bond);
    }

    /**
     * Matches entities with equals, unlike the MolBond lookups, which use identity.
     */
    public boolean contains(final AminoAcidBondEntity bondToReg) {
        return aminoAcidBonds.contains(bondToReg);
    }

    @Override
    public Iterator<AminoAcidBondEntity> iterator() {
        return new AminoAcidBondContainerIterator();
    }

    /**
     * Walks both lists in lockstep, so remove() drops the same position from each and keeps them
     * paired.
     */
    private class AminoAcidBondContainerIterator implements Iterator<AminoAcidBondEntity> {
        private final Iterator<AminoAcidBondEntity> iterator;
        private final Iterator<MolBond> helperIterator;
        
        public AminoAcidBondContainerIterator() {
            iterator = aminoAcidBonds.iterator();
            helperIterator = bonds.iterator();
        }
        
        @Override
        public boolean hasNext() {
            return iterator.hasNext();
        }

        @Override
        public AminoAcidBondEntity next() {
            // The bond iterator is advanced on every step, so a later remove() deletes the bond
            // paired with the returned entity.
            helperIterator.next();
            return iterator.next();
        }

        @Override
        public void remove() {
            iterator.remove();
            helperIterator.remove();
        }
        
    }

    public void clear() {
        aminoAcidBonds.clear();
        bonds.clear();
    }

    /**
     * Marks the bond 
     * @param bond - a molbon contained by the bonds containers.
     */
    public void mark(final MolBond bond) {
        final int index = findIndexOfMolBond(bond);
        if(index < 0) {
            throw new IllegalArgumentException("Only contained bonds can be marked.");
        }
        markedBonds.add(index);
    }

    /**
     * Compares by reference and returns the first match, or -1 when the bond is absent.
     */
    private int findIndexOfMolBond(final MolBond bond) {
        for(int i = 0; i < bonds.size(); ++i) {
            if(bonds.get(i) == bond) {
                return i;
            }
        }
        return -1;
    }

    public void removeUnmarkedBonds() {
        // marks refer to the indexes before any removal
        int original = 0;
        // original counts every pass while i advances only past kept entries. For [a, b, c] with
        // marks {0, 2}: a is kept and i becomes 1; b is removed at index 1; c (original 2) is
        // kept, giving [a, c].
        for(int i = 0; i < aminoAcidBonds.size(); ++original) {
            if(!markedBonds.contains(original)) {
                aminoAcidBonds.remove(i);
                bonds.remove(i);
            }
            else {
                ++i;
            }
        } 
        // Marks are dropped because their positions no longer match the shortened lists.
        markedBonds.clear();       
    }

    public int size() {
        return aminoAcidBonds.size();
    }

    public AminoAcidBondEntity get(final int index) {
        return aminoAcidBonds.get(index);
    }

    /**
     * Leaves exactly one entity highlighted; an index outside the list turns every highlight off.
     */
    public void setHighLighted(final int index) {
        for(int i = 0; i < aminoAcidBonds.size(); ++i) {
            aminoAcidBonds.get(i).setHighlighted(i == index);
        }
    }

    public MolBond getMolBond(final int index) {
        // On an empty container the message reports the range as [0, -1].
        if(index < 0 || index >= bonds.size()) {
            throw new IllegalArgumentException("You can only request indexes between [0, " + (bonds.size()-1) + "] and you have requested: " + index);
        }
        return bonds.get(index);
    }

    /**
     * Swaps in the new entity at the bond's position, carries over the old highlight flag and
     * marks that position; an unknown bond is ignored.
     */
    public void updated(final AminoAcidBondEntity bondToReg, final MolBond bond) {
        final int index = findIndexOfMolBond(bond);
        if(index > -1) {
            AminoAcidBondEntity previousEntity = aminoAcidBonds.get(index);
            bondToReg.setHighlighted(previousEntity.isHighlighted());
            aminoAcidBonds.remove(index);
            aminoAcidBonds.add(index, bondToReg);
            markedBonds.add(index);
        }
    }

    public boolean contains(final MolBond bond) {
        for(final MolBond contained : bonds) {
            if(contained == bond) {
                return true;
            }
        }
        return false;
    }
    
    public void removeAtom(final MolAtom atom) {
    	// Earlier marks are discarded so that only bonds not touching the atom survive; a bond
    	// with the atom at either end is removed.
    	markedBonds.clear();
    	for(int i = 0; i < bonds.size(); ++i) {
    		final MolBond bond = bonds.get(i);
    		if(bond.getAtom1() != atom && bond.getAtom2() != atom) {
    			markedBonds.add(i);
    		}
    	}
    	removeUnmarkedBonds();
    }

    @Override
    public AminoAcidBondContainer clone(){
        try {
        	// super.clone gives a shallow copy, so each collection is then replaced to stop the
        	// clone sharing lists with this container.
        	final AminoAcidBondContainer clone = (AminoAcidBondContainer) super.clone();
            clone.markedBonds =  new HashSet<Integer>(this.markedBonds);
            clone.aminoAcidBonds = new ArrayList<AminoAcidBondEntity>(this.aminoAcidBonds.size());
            for(final AminoAcidBondEntity aminoEntity : this.aminoAcidBonds) {
                clone.aminoAcidBonds.add(aminoEntity.clone());
            }
            // The same MolBond objects are reused; updateReferences can later point them at
            // another document's bonds.
            clone.bonds = new ArrayList<MolBond>();
            for(final MolBond bond : this.bonds) {
                clone.bonds.add(bond);
            }
            return clone;
        }
        catch (final CloneNotSupportedException e) {
            throw new IllegalStateException(e); // should not happen
        }
    }

    /**
     * Uses the graph union of the first MChemicalStruct in the document, or null if there is none.
     */
    private MoleculeGraph getGraphUnionOfMDocument(final MDocument doc) {
        for (int i = 0; i < doc.getObjectCount(); i++) {
            final MObject object = doc.getObject(i);
            if(object instanceof MChemicalStruct) {
                return ((MChemicalStruct) object).getMoleculeGraph().getGraphUnion();
            }
        }
        return null;
    }

    @Override
    public void updateReferences(final MDocument oldDoc, final MDocument newDoc) {
        final MoleculeGraph oldMg = getGraphUnionOfMDocument(oldDoc);
        final MoleculeGraph newMg = getGraphUnionOfMDocument(newDoc);
        markedBonds.clear();
        for(int i = 0 ; i < bonds.size(); ++i) {
            final int index = oldMg.indexOf(bonds.get(i));
            // A bond is kept only if it is found in the old graph and its index fits the new one.
            // For example, index 5 with a new graph of 4 bonds drops the entry, while index 2 is
            // replaced by the new graph's bond 2.
            if(index > -1 && index < newMg.getBondCount()) {
                bonds.remove(i);
                bonds.add(i, newMg.getBond(index));
                markedBonds.add(i); //amino acid bonds list and bonds should be the same length.
            }
        }
        removeUnmarkedBonds();

        // Entities remap their own references after the lists were pruned, so only surviving
        // entities are updated.
        for (int i = 0; i < aminoAcidBonds.size(); i++) {
            aminoAcidBonds.get(i).updateReferences(oldDoc, newDoc);
        }
    }

    public void removeBond(final MolBond bond) {
        // Removes only the first identity match, from both lists at the same position.
        final int index = findIndexOfMolBond(bond);
        if(index > -1) {
            bonds.remove(index);
            aminoAcidBonds.remove(index);
        }
        
    }

    /**
     * Uses List.indexOf, which compares entities with equals.
     */
    public int indexOf(final AminoAcidBondEntity aBond) {
        return aminoAcidBonds.indexOf(aBond);
    }
}
