/*
 * Sorts a list of names and, when there are more than MAX_GROUP_SIZE of them, nests them into
 * subtrees by shared leading letters. The array constructor sorts first. groupElements then builds
 * the groups recursively, and ungroupSomeGroups dissolves the smallest groups again while the
 * flattened level still fits. Elements are String names or StringTree subtrees, and each tree's
 * head becomes the case-insensitive common prefix of its members.
 */
package beldetia.marvin.sketch.modules;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Class for sorting and grouping strings
 */
public class StringTree {
	
	private static int MAX_GROUP_SIZE = 16;

	private String head;
	private Vector elements = new Vector();

	public StringTree(String h) {
		this.head = h;
	}

	public StringTree(String[] objs) {
		this.head = "";
		// Selection sort on a key. The key is the name without its prefix, lower-cased, followed
		// by "%%%%" and the prefix when one was removed, so a prefixed name sorts after the same
		// name without one. Among equal keys the earliest index wins.
		boolean [] v = new boolean[objs.length];
	    for (int i = 0; i < objs.length; i++) {
			String s = null;
			String sLC = null;
			int k = -1;
			for (int j = 0; j < objs.length; j++) {
				if (!v[j]) {
					String name = objs[j];
					String nameLC = removePrefix(name);
					int pl = name.length() - nameLC.length();
					nameLC = nameLC.toLowerCase();
					if (pl != 0) {
						String prefix = name.substring(0, pl);
						nameLC = nameLC.concat("%%%%").concat(prefix);
					}
					if (sLC == null || sLC.compareTo(nameLC) > 0) {
						s = name;
						sLC = nameLC;
						k = j;
					}
				}
			}
		    elements.addElement(objs[k]);
			v[k] = true;
		}
		groupElements();
		ungroupSomeGroups();
	}

	public String getLabel() {
		return head;
	}

	public int length() {
		return elements.size();
	}

	public Object get(int i) {
		return elements.elementAt(i);
	}

	private void groupElements() {
		if (length() > MAX_GROUP_SIZE) {
			Hashtable hash = new Hashtable();
			// Works backward and inserts each moved name at index 0 of its subtree, so the
			// subtrees keep the sorted order. The group key is the first head.length()+1
			// characters, upper-cased, and names too short for it stay at this level.
			for (int i = length()-1; i >= 0; i--) {
				String elem0 = (String)get(i);
				String elem = removePrefix(elem0);
				if (elem.length() >= head.length() + 1) {
					elements.removeElementAt(i);
					String s = elem.substring(0, head.length() + 1);
					s = s.toUpperCase();
					StringTree t = (StringTree)hash.get(s);
					if (t == null) {
						hash.put(s, t = new StringTree(s));
						elements.insertElementAt(t, i);
					}
					t.elements.insertElementAt(elem0, 0);
				}
			}
			for (int i = 0; i < length(); i++) {
				Object o = get(i);
				if (o instanceof StringTree) {
					StringTree t = (StringTree)o;
					if (t.length() > 1) {
						t.groupElements();
						t.ungroupSomeGroups();
					}
					// A group left with a single member is dissolved back into this level.
					if (t.length() == 1) {
						ungroup(i);
					}
				}
			}
		}
		head = findLargestCommonString();
	}

	private void ungroupSomeGroups() {
		int size;
		while ((size = findSmallestGroupSize()) != Integer.MAX_VALUE) {
			int n = 0;
			for (int i = 0; i < length(); i++) {
				Object o = get(i);
				if (o instanceof StringTree) {
					StringTree t = (StringTree)o;
					if (t.length() == size) {
						n++;
					}
				}
			}
			// Dissolving n groups of this size adds size-1 entries for each one. For example, 10
			// entries with three groups of 2 give 13, which fits in 16.
			if (length() + (size-1) * n > MAX_GROUP_SIZE) {
				return;
			}
			for (int i = length()-1; i >= 0; i--) {
				Object o = get(i);
				if (o instanceof StringTree) {
					StringTree t = (StringTree)o;
					if (t.length() == size) {
						ungroup(i);
					}
					else {
						t.ungroupSomeGroups();
					}
				}
			}
		}
	}

	private void ungroup(int i) {
		Object o = get(i);
		if (o instanceof StringTree) {
			StringTree t = (StringTree)o;
			elements.removeElementAt(i);
			for (int j = t.length()-1; j >= 0; j--) {
				elements.insertElementAt(t.get(j), i);
			}
		}
		if (length() == 1) {
			ungroup(0);
		}
	}

	/**
	 * Starts from the first name and trims one character at a time until every name starts with
	 * it, ignoring case. For example, Benzene and benzyl give Benz, and an empty tree gives "".
	 */
	private String findLargestCommonString() {
		String largest = null;
		for (int i = 0; i < length(); i++) {
			Object o = get(i);
			String name;
			if (o instanceof StringTree) {
				name = ((StringTree)o).head;
			}
			else {
				name = removePrefix((String)o);
			}
			if (largest == null) {
				largest = name;
			}
			while (!name.toLowerCase().startsWith(largest.toLowerCase())) {
				largest = largest.substring(0, largest.length() - 1);
			}
		}
		return largest == null ? "" : largest;
	}

	/**
	 * Strips a prefix of a lower-case letter and a hyphen when an upper-case letter follows, so
	 * a-Bc becomes Bc.
	 */
	public static String removePrefix(String s) {
		if (s.length() > 2 && s.charAt(1) == '-') {
			char c = s.charAt(2);
			if (c >= 'A' && c <= 'Z') {
				c = s.charAt(0);
				if (c >= 'a' && c <= 'z') {
					return s.substring(2);
				}
			}
		}
		return s;
	}

	private int findSmallestGroupSize() {
		int n = Integer.MAX_VALUE;
		for (int i = 0; i < length(); i++) {
			Object o = get(i);
			if (o instanceof StringTree) {
				StringTree t = (StringTree)o;
				if (t.length() < n) {
					n = t.length();
				}
			}
		}
		return n;
	}
}
