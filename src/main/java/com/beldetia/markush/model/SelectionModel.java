/*
 * Tracks which fragments are selected in each R-group of a GuiFragmentModel, keyed by R-group id
 * with an array of fragment indices, and notifies registered ChangeListeners after each change.
 * Whole groups are selected from the fragment lists the model returns. Tree nodes are turned into
 * selections of the ancestor fragments that reference them. The package-private removeFragment and
 * addFragments keep stored indices aligned when fragments are removed or inserted, and
 * getSelectionReferences reads back document references for the scaffold and each selected
 * fragment.
 */
package com.beldetia.markush.model;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.components.editors.MarkushTreeNode;
import com.beldetia.markush.util.DocumentReferenceUtils;
import com.beldetia.markush.util.RgMoleculeUtils;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.ArrayUtils;

public class SelectionModel {
	
	/**
	 * Maps R-group id to selected fragment indices; a present key with an empty array still counts
	 * as a selected group, which is how setSelection marks the scaffold.
	 */
	private final Map<Integer,int[]> selection = new HashMap<>();
	
	private List<ChangeListener> selectionListeners = new ArrayList<>();
	
	protected GuiFragmentModel fragmentModel;
	

	SelectionModel(final GuiFragmentModel fragmentModel){
		this.fragmentModel = fragmentModel;
	}

		
	/**
	 * Returns a new list sorted ascending, so callers see groups in id order whatever the HashMap
	 * order is.
	 */
	public List<Integer> getSelectedRGroups() {
		List<Integer> result = new ArrayList<>(this.selection.keySet());
		Collections.sort(result);
		return result;
	}
	
	/**
	 * 
	 * @param rGroup
	 * @return selected indices of an r-group, an empty array if none was selected
	 */
	public int[] getSelection(final int rGroup) {
		int[] values = selection.get(rGroup);
		return values != null ? values : new int[0];
	}
	
	
	/**
	 * Stores the caller's array as given, without sorting or copying, unlike updateSelection.
	 */
	public void setSelection(int rGroup, int[] selection) {
		this.selection.put(rGroup, selection);
		fireSelectionValueChanged(new ChangeEvent(this));
	}

	/**
	 * Drops index from the group's selection and moves higher indices down by one, so they keep
	 * pointing at the same fragments. With {1,3,5} and index 3 the result is {1,4}; if index was
	 * not selected only the shift applies, so {1,3,5} with index 2 becomes {1,2,4}.
	 */
	void removeFragment(final int rGroup, final int index) {
		int[] values = getSelection(rGroup);
		final int[] newValues = ArrayUtils.removeElement(values, index);
		shiftElements(newValues, index, -1);
		this.selection.put(rGroup, newValues);
		fireSelectionValueChanged(new ChangeEvent(this));		
	}

	/**
	 * Shifts existing indices at or after index up by count, then selects the count new positions,
	 * with the TreeSet keeping them ordered. With {1,3}, index 2 and count 2 the shift gives {1,5}
	 * and the result is {1,2,3,5}.
	 */
	void addFragments(final int rGroup, final int index, final int count) {
		int[] values = getSelection(rGroup);
		shiftElements(values, index, count);
		Set<Integer> set = new TreeSet<>(Ints.asList(values));

		for (int k = 0; k < count; k++) {
			set.add(index + k);
		}
		this.selection.put(rGroup, Ints.toArray(set));
		fireSelectionValueChanged(new ChangeEvent(this));
	}

	/**
	 * Changes the array in place; values below limit are left alone.
	 */
	private static void shiftElements(int[] array, final int limit, final int shift) {
		for(int i = 0; i < array.length;i++) {
			if (array[i] >= limit) {
				array[i] += shift;
			}
		}
	}
	
	/**
	 * Selects every fragment of the group, for example three fragments give {0,1,2}, replacing any
	 * earlier selection for it.
	 */
	public void selectRGroup(final int rGroup) {
		final List<Molecule> fragments = this.fragmentModel.getFragments(rGroup);
		int[] selectedIndexes = new int[fragments.size()];
		for(int i = 0; i < selectedIndexes.length;i++) {
			selectedIndexes[i] = i;
		}
		this.selection.put(rGroup, selectedIndexes);
		fireSelectionValueChanged(new ChangeEvent(this));
	}

	
	public void clearSelection() {
		this.selection.clear();
		fireSelectionValueChanged(new ChangeEvent(this));
	}
	
	protected void clearSelection(final int rGroup) {
		this.selection.remove(rGroup);
		fireSelectionValueChanged(new ChangeEvent(this));
	}
	
	/**
	 * Selects whole groups and then removes the unselected ones, so a group in both sets ends up
	 * unselected. The scaffold gets an empty index array, which keeps it counted as selected
	 * without indexing into its fragments.
	 */
	public void setSelection(final Set<Integer> selectedRGroups,final Set<Integer> unselectedRGroups) {
		for(int rGroup: selectedRGroups) {
			final List<Molecule> fragments = this.fragmentModel.getFragments(rGroup);
			if (rGroup != RgMoleculeUtils.SCAFFOLD_RGROUP_ID) {
				int[] selectedIndexes = new int[fragments.size()];
				for(int i = 0; i < selectedIndexes.length;i++) {
					selectedIndexes[i] = i;
				}
				this.selection.put(rGroup, selectedIndexes);
			} else {
				this.selection.put(RgMoleculeUtils.SCAFFOLD_RGROUP_ID, new int[0]);
			}
			
		}
		for(int rGroup: unselectedRGroups) {
			this.selection.remove(rGroup);
		}
		fireSelectionValueChanged(new ChangeEvent(this));
	}
	
	/**
	 * Replaces only the groups named in the map, each with a sorted array built from its set;
	 * other groups keep their selection.
	 */
	public void updateSelection(final Map<Integer,Set<Integer>> selectionMap) {
		for(int rGroup: selectionMap.keySet()) {
			int[] array = Ints.toArray(selectionMap.get(rGroup));
			Arrays.sort(array);
			this.selection.put(rGroup, array);
		}
		fireSelectionValueChanged(new ChangeEvent(this));
	}
	
	/**
	 * Walks from the node up to the root and, for each non-root ancestor, selects the ancestor's
	 * fragments that hold an R-group atom pointing at the child one level below. For a node R2
	 * under R1, if fragments 0 and 2 of R1 carry an R2 atom, R1 becomes {0,2}; the node's own
	 * group is not changed.
	 */
	public void updateSelection(final MarkushTreeNode node) {
		final Map<Integer,Set<Integer>> selectionMap = new HashMap<Integer,Set<Integer>>();
		MarkushTreeNode parent = node.getParent();
		MarkushTreeNode child = node;
		while (parent != null) {
			if (!parent.isRoot()) {
				final Integer parentId = parent.getRGroupId();
				final Integer childId	= child.getRGroupId();
				final List<Molecule> list = this.fragmentModel.getFragments(parentId);
				for(int i = 0; i < list.size();i++) {
					final MolAtom[] atomArray = list.get(i).getAtomArray();
					for (MolAtom atom : atomArray) {
						// 134 is the atomic number used for R-group atoms
						if (atom.getAtno() == MolAtom.RGROUP && atom.getRgroup() == (int) childId) {
							Set<Integer> selectionSet = selectionMap.get(parentId);
							if (selectionSet == null) {
								selectionSet = new HashSet<>();
								selectionMap.put(parentId, selectionSet);
							}
							// The set keeps a fragment once even when several of its atoms match.
							selectionSet.add(i);
						}
					}
				}
			}
			child = parent;
			parent = child.getParent();
		}
		updateSelection(selectionMap);
		fireSelectionValueChanged(new ChangeEvent(this));
	}

	/**
	 * Adds the scaffold's reference first when the scaffold is selected, then one per selected
	 * fragment in group-id order, skipping fragments whose reference is null.
	 */
	public Collection<String> getSelectionReferences() {
		List<String> result = new ArrayList<>();
		final List<Integer> selectedRGroups = getSelectedRGroups();
		if (selectedRGroups.contains(RgMoleculeUtils.SCAFFOLD_RGROUP_ID)) {
            final String ref = DocumentReferenceUtils.getReferenceProperty(fragmentModel.getScaffold());
            result.add(ref);
        }
		for (Integer rGroupId : selectedRGroups) {
			final int[] selectedIndices = getSelection(rGroupId);
			for (int index : selectedIndices) {
                final String ref = DocumentReferenceUtils
                        .getReferenceProperty(this.fragmentModel.getFragments(rGroupId).get(index));
				if (ref != null) {
					result.add(ref);
				}
			}
		}

		return result;
	}

	public boolean isOnlyScaffoldSelected() {
		// True only when the scaffold is the one and only key, whatever its index array holds.
		return this.selection.size() == 1 && this.selection.keySet().contains(RgMoleculeUtils.SCAFFOLD_RGROUP_ID);
	}
	
	/**
	 * A group with an empty index array still makes the selection non-empty.
	 */
	public boolean isEmptySelection() {
		return this.selection.isEmpty();
	}

	/**
	 * Returns the list itself, so changes made through it alter who is notified.
	 */
	public List<ChangeListener> getSelectionListeners() {
		return this.selectionListeners;
	}
	
	public void removeSelectionListener(final ChangeListener selectionListener) {
		this.selectionListeners.remove(selectionListener);
	}
	
	public void addSelectionListener(final ChangeListener selectionListener) {
		this.selectionListeners.add(selectionListener);
	}
	
	/**
	 * Listeners are called in the order they were added, on the calling thread.
	 */
	protected void fireSelectionValueChanged(final ChangeEvent event) {
		for(final ChangeListener listener: this.selectionListeners) {
			listener.stateChanged(event);
		}
	}
	
	public GuiFragmentModel getFragmentModel() {
		return this.fragmentModel;
	}
	
	/**
	 * Copies the map but not the arrays, which stay shared with this model.
	 */
	public Map<Integer,int[]> getSelectionMap() {
		return new HashMap<>(this.selection);
	}
}
