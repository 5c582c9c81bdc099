/*
 * Builds IUPAC-style names for one ring or fused ring system inside a larger molecule. The ring's
 * atoms, compositeIndices, come from dictionary matching (queryRingDictionary, findAllQueryRings)
 * or are set from outside. getNodeName chooses one naming route: a retained dictionary name, a
 * benzo-fused name, an HW name for rings with a heteroatom, or a cyclo name for carbon rings.
 * Every route depends on a numbering that generateIUPACNumbering stores in IUPAC_Numbering and
 * numOrder, or as labels in labelHash. Each candidate numbering is encoded as a string of position
 * characters, and the lexicographically smallest string wins. Bond lists, saturated atoms,
 * heteroatoms and numbering are computed lazily and cached in fields, so several methods first
 * test for null and fill the data they read.
 */
package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A ring or fused ring system within pMol, identified by the atom indices in compositeIndices;
 * most derived data below is computed on first use and kept for later calls.
 */
public class RingSystem extends CompositeMoleculeElement {

	// identities of the constituent rings in the ringsystem
	int[][] ringIndices;
	/**
	 * getBenzoRingName reads ringSet[0] and ringSet[1]; isBenzoJointAtom and assignBenzoNumbering
	 * scan every row.
	 */
	int[][][] ringSet;		// the aromatic and aliphatic rings of the molecule

	// tracks the uniqueness of the SSSR
	int[] ringAtomCounts;

	// ring topology features
	private int parentConnectionAtom = -1;
	private boolean isPrincipalRing = false;
	/**
	 * Set when the ring matched a dictionary ring parent; getNodeName then takes the dictionary
	 * name, and generateIUPACNumbering calls assignRetainedNumbering.
	 */
	public boolean isRetainedRing = false;
	private int isHeteroRing = UNDECIDED;				// -1:not set, 0:false, 1:true
	/**
	 * Ring double bonds, rebuilt together with tBonds and aromaticBonds by findMultipleBondPairs;
	 * several methods test this field for null to decide whether that scan must run first.
	 */
	Vector dBonds;
	Vector tBonds;
	Vector aromaticBonds;

	// nameable features of the ring molecules
	Vector seniorAtoms;
	/**
	 * Molecule indices of ring atoms with more than two bonds, set by findBranchPoints.
	 */
	int [] branchPoints = null;
	/**
	 * Atom indices in numbering order: after assignHWNumbering or assignCarbonRingNumbering,
	 * numOrder[k] is the atom numbered k+1.
	 */
	int[] numOrder;
	/**
	 * Ring atoms whose coordination reaches their valence; once non-null, findSaturatedAtoms
	 * returns without rescanning.
	 */
	Vector saturatedAtoms;
	int[] sAtoms;					// index array version of saturatedAtoms
	Vector addedHydrogens;			// the atoms with added H (after numbering)
	/**
	 * Saturated atoms collected by generateHydroPrefix; getBenzoRingName reads this list from the
	 * fused hetero ring.
	 */
	Vector indicatedHydrogens;
	String indicatedHStr;
	boolean indicatedHAssigned = false;
	/**
	 * Holds TRUE once the ring is shown fully saturated; otherwise it stays UNDECIDED.
	 */
	private int isFullySaturated = UNDECIDED;

	// Hashtable storing the labels, may be numbers (e.g. 1,8a) or
	// distinct labels (e.g. N,wing,...)
	public Hashtable labelHash = new Hashtable();

	// vector of heteroatoms that occur in the ring
	Vector hAtoms;

	// benzopyridine-like structure header stuff
	Vector fusedTo = new Vector();
	RingSystem nextFusedRing = null;
	boolean isFused = false;

	// the dictionary name of the ring if parsed from a ring parent
	public String dictName;
	/**
	 * getSeniorityOrder returns the index in this array plus one for the first ring atom whose
	 * atomic number is listed here.
	 */
	static int[] rsAtoms =
	{ 9, 17, 35, 53,			// F, Cl, Br, I
			8, 16, 34, 52,		// O, S, Se, Te
			15, 33, 51, 83, 	// P, As, Sb, Bi
			14, 32, 50, 82,		// Si, Ge, Sn, Pb
			5, 13, 31, 49, 81	// B Al, Ga, In, Tl
		};
	int[] originalPath;
	int[] originalGIs;
	Vector originalLabels;
	/**
	 * Heteroatoms grouped by element in dictionary order, set by generateHWName; getBenzoRingName
	 * reads it from the fused partner ring.
	 */
	Vector hAtomClasses;
	/**
	 * When set, isBenzoRing is true and getNodeName leaves out the bond suffix.
	 */
	RingSystem benzoParent;

	/**
	 * Only the SSSR rings are taken here; compositeIndices must be assigned separately before any
	 * naming method runs.
	 */
	public RingSystem(Molecule mol) {
		pMol = mol;
		ringIndices = pMol.getSSSR();
	}

	String getIUPACName() {
		// the molecule should consist of a set of rings
		// they should be orthocondensed
		String ringSmiles = "";
		for (int i = 0; i < ringIndices.length; i++) {
			Molecule ring = molSubset(ringIndices[i], pMol);
			ringSmiles = ringSmiles + ring.toFormat("smiles:uz");
			ringSmiles = ringSmiles + " ";
		}

		return "";
	}

	/**
	 * Builds a substituted group name. Children are sorted by name; for each child not yet
	 * processed it emits the locants of all of that child's similar groups, a multiplier and the
	 * child's own group name, then appends this ring's node name. Example: two similar children at
	 * 2 and 4 produce '2,4', '-' plus multiplier, the child name and a hyphen, followed by the
	 * ring name.
	 */
	String getGroupName(boolean needsParentheses) {
		Vector nameVect = new Vector();
		String groupName = new String();
		boolean parenthesesSet = false;

		// add all the children, sort by name
		Vector chLeafs = new Vector();
		for (int i = 0; i < childrenSize(); i++) {
			chLeafs.add(getChild(i));
		}
		chLeafs = sortMoleculeVectorByName(chLeafs);


		for (int i = 0; i < chLeafs.size(); i++) {
			CompositeMoleculeElement child = (CompositeMoleculeElement)chLeafs.elementAt(i);
			// Each similar group is flagged processed as its locant is written, so a later child
			// from the same set is skipped rather than named twice.
			if (!child.getProcessedFlag()) {
				Vector similarGroups = child.getSimilarGroupsOnParent();
				if (needsParentheses) {
					nameVect.addElement("(");
					parenthesesSet = true;
				}
				for(int s = 0; s < similarGroups.size(); s++) {
					CompositeMoleculeElement sg = (CompositeMoleculeElement)similarGroups.elementAt(s);
					String sgLocant = sg.getLocant();
					// A locant of "-1" means the group has not been numbered yet; the numbering is
					// generated and the locant is read again.
					if (sgLocant.compareTo("-1") == 0) {
						generateIUPACNumbering();
						sgLocant = sg.getLocant();
					}
					nameVect.addElement(sgLocant);
					if (s != similarGroups.size() - 1){
						nameVect.addElement(",");
					}
					sg.setProcessedFlag(true);
				}
				nameVect.addElement("-" + getMultiplier(similarGroups.size()));
				nameVect.addElement(child.getGroupName(true));
				nameVect.addElement("-");
			}
		}
		nameVect.addElement(getNodeName(false));

		// create the name
		for (int i = 0; i < nameVect.size(); i++) {
			// Index size-2 is the hyphen after the last child, so dropping it joins the child name
			// directly to the ring name; with no children, no index matches and nothing is
			// dropped.
			if (i == nameVect.size() - 2) {
				// do nothing, get rid of trailing hyphen
			} else {
				groupName = groupName + (String) nameVect.elementAt(i);
			}
		}

		// strip 1- if no more other locants exist
		if (groupName.startsWith("1-") && !hasMoreLocantInName(nameVect)) {
			// A leading "1-" is removed when hasMoreLocantInName finds no other locant, e.g.
			// "1-methyl…" becomes "methyl…"; a name that opens with "(" never matches.
			int nameStart = groupName.indexOf("1-");
			groupName = groupName.substring(nameStart + 2);
		}
		
		// close parentheses left open
		if (parenthesesSet) {
			// The opening brackets added above are never closed in nameVect, so all brackets,
			// including any inside child names, are counted and the difference is appended.
			int openCount = 0, closeCount = 0;
			for (int i = 0; i < groupName.length(); i++) {
				char c = groupName.charAt(i);
				if (c == '(')
					openCount++;
				if (c == ')')
					closeCount++;
			}
			for (int i = 0; i < openCount - closeCount; i++) {
				groupName = groupName + ")";
			}
		}
		return groupName;
	}

	/**
	 * Resolves a display label in stages: labelHash keyed by the Integer index, then
	 * IUPAC_Numbering when no label was found or the query is symmetric, then labelHash or
	 * atomMaps keyed by the MolAtom itself; "0" when every stage fails.
	 */
	String getLocantLabel(int locantAtom) {
		String label = (String)labelHash.get(new Integer(locantAtom));

		// For a symmetric query the computed number replaces any label found in the first lookup.
		if (label == null || haveSymmetricQuery == TRUE) {
			if (IUPAC_Numbering != null) {
				label = Integer.toString(IUPAC_Numbering[locantAtom]);
			}

			// if still no label check the atom map
			if (label == null || label.equals("0") || label.equals("-1")) {
				// "0" is the default value of IUPAC_Numbering for indices it never set, so such
				// atoms fall through to the atom-keyed labels here.
				MolAtom la = pMol.getAtom(locantAtom);
				if (labelHash.containsKey(la)) {
					label = (String)labelHash.get(la);
				} else if (atomMaps.containsKey(la)) {
					Object objLabel = atomMaps.get(la);
					if (objLabel instanceof Integer) {
						label = ((Integer)objLabel).toString();
					} else if (objLabel instanceof String) {
						label = (String)objLabel;
					}
				}
			}
		}
		return (label == null) ? "0" : label;
	}

	/**
	 * The cache is rebuilt whenever it is null or empty, so a name that computes to an empty
	 * string is recomputed on every call.
	 */
	String getNodeName() {
		if (cachedName == null || cachedName.length() == 0) {
			cachedName = getNodeName(false);
		}
		return cachedName;
	}

	/**
	 * Assembles prefix locants, the indicated hydrogen string, the parent ring name, the
	 * connection locant and the suffix. The parent ring name comes from the first of four routes
	 * that applies: a retained dictionary name, a fused benzo name, an HW name for rings with a
	 * heteroatom, or a carbon ring name.
	 */
	String getNodeName(boolean isfunctionalised) {

		String nodeName = "";
		String subsLocants = "";
		String subsName = "";
		// A ring with a benzo parent takes no bond suffix.
		String suffix = (getBenzoParent() == null)? getBondSuffix() : "";
		String parentRingName = "";

		if (isRetainedRing) {
			if (hasGroupHeteroAtom()) {
				// Hetero retained rings are looked up by querySMI and carbon retained rings by
				// componentSMI, each in its own dictionary table.
				parentRingName =(String)dict.hetRingParentNames.get(querySMI);
			} else {
				Hashtable cRingHash = dict.getHCRingParentNames();
				parentRingName = (String)cRingHash.get(componentSMI);
			}
		} else if (getFused() && isBenzoRing()) {
			// fudge for heterobenzo rings
			parentRingName = getBenzoRingName();
		} else if (hasGroupHeteroAtom()) {
			parentRingName = generateHWName();
		} else {
			parentRingName = generateCarbonRingName();
		}

		// correction
		if (parentRingName.endsWith(suffix)) {
			// The suffix is dropped when the parent name already ends with it, so it is not
			// written twice.
			suffix = "";
		}

		// checkElision may adjust the end of the parent name before the suffix is joined.
		if (suffix.length() > 0) {
			parentRingName = checkElision(parentRingName, suffix, 2);
		}

		if (subsLocants.equals("1-")) {
			subsLocants = "";
		}

		String connectionLocant = new String();
		// A substituent ring with a parent is located by its branch atom; locant "1" is left out,
		// and any other locant is wrapped in hyphens, e.g. a branch atom numbered 3 gives "-3-".
		if (!isParentHydride && parent != null) {
			if (branchIdx < 0) {
				branchIdx = findBranchIndex();
			}
			connectionLocant = getAtomLocant(branchIdx);
			if (connectionLocant.compareTo("1") != 0) {
				connectionLocant = "-" + connectionLocant + "-";
			} else {
				connectionLocant = "";
			}
		} else if (isParentHydride && suffix.equals("yl")) {
			// need to insert locants for multiplicative case
			FunctionalClass senFC = (FunctionalClass)cFCGroups.firstElement();
			// In the multiplicative "yl" case, every functional class whose group string equals
			// that of the first is collected; cFCGroups must be non-empty here. Their locants are
			// sorted and joined, so groups at 4 and 1 give "-1,4-" followed by the multiplier and
			// "yl".
			String senFCStr = senFC.getGroupString();
			Vector similars = new Vector();
			for (int i = 0; i < cFCGroups.size(); i++) {
				FunctionalClass fc = (FunctionalClass)cFCGroups.elementAt(i);
				if (senFCStr.equals(fc.getGroupString())) {
					similars.add(fc);
				}
			}
			Vector gLocants= new Vector();
			for (int i = 0; i < similars.size(); i++) {
				FunctionalClass fc = (FunctionalClass)similars.elementAt(i);
				// cNodes[0] is the ring atom bonded to the group, and its locant is the one
				// recorded.
				int[] cNodes = findConnectionPoints(compositeIndices, fc.compositeIndices);
				gLocants.add(getAtomLocant(cNodes[0]));
			}
			gLocants = naturalSort(gLocants);
			String locants = "";
			for (int i = 0; i < gLocants.size(); i++) {
				locants = locants + (String)gLocants.elementAt(i);
				if (i < gLocants.size() - 1) {
					locants = locants + ",";
				}
			}
			String mult = getMultiplier(similars.size());
			suffix = "-" + locants + "-" + mult + suffix;
		}
		String indicatedH = indicatedHStr(this);
		// Only a ring that isFullySaturated reports as TRUE leaves out the indicated hydrogen
		// string.
		if (isFullySaturated() == TRUE) {
			nodeName = subsLocants + subsName + parentRingName + connectionLocant + suffix;
		} else {
			nodeName = subsLocants + subsName + indicatedH +parentRingName + connectionLocant + suffix;
		}

		return nodeName;
	}

	/**
	 * Finds the ring atom where this ring connects outward. It first uses a parent that is not a
	 * NameComposite; otherwise, for a parent hydride, it uses the first connected functional class
	 * that has a locant. Returns -1 when neither applies.
	 */
	int findBranchIndex() {
		int branch = -1;
		if (parent != null && !(parent instanceof NameComposite)) {
			int[] cNodes = findConnectionPoints(compositeIndices, parent.
					compositeIndices);
			branch = cNodes[0];
		} else if (isParentHydride() && cFCGroups != null && cFCGroups.size() > 0) {
			Vector cgs = getConnectedGroups(cFCGroups); 
			if (cgs.size() > 0) {
				FunctionalClass cFc = (FunctionalClass)cgs.firstElement();
				if (hasLocant(cFc)){
					int[] cNodes = findConnectionPoints(compositeIndices, cFc.
							compositeIndices);
					branch = cNodes[0];
				}
			}
		}
		return branch;
	}

	/**
	 * Builds "cyclo" + root + a double-bond part + a triple-bond part + a saturation ending.
	 * Parent hydrides use ne/ene/yne and substituents use yl/en/yn. Example: a parent hydride with
	 * one double bond starting at locant 1 loses its "1-" locant, giving cyclo + root + multiplier
	 * + "ene".
	 */
	String generateCarbonRingName() {

		// The bond lists are filled from the ring path on first use.
		if (dBonds == null) {
			int[] ringOrder = getChainOrder(compositeIndices);
			findMultipleBondPairs(ringOrder);
		}

		String satSuffix = new String();
		String dSuffix = new String();
		String tSuffix = new String();

		if (isParentHydride) {
			// The saturation ending applies only when there is no double or triple bond; aromatic
			// bonds are not counted.
			satSuffix = (dBonds.size() == 0 && tBonds.size() == 0) ? "ne" : "";
			dSuffix = (dBonds.size() > 0) ? "ene" : "";
			tSuffix = (tBonds.size() > 0) ? "yne" : "";
		} else {
			satSuffix = (dBonds.size() == 0 && tBonds.size() == 0) ? "yl" : "";
			dSuffix = (dBonds.size() > 0) ? "en" : "";
			tSuffix = (tBonds.size() > 0) ? "yn" : "";
		}

		String ringName = "cyclo";
		String dLocant = "";
		String dMult = getMultiplier(dBonds.size());
		String tLocant = "";
		String tMult = getMultiplier(tBonds.size());

		// generate multiple bond positions
		// IUPAC numbering should already exist
		if (IUPAC_Numbering == null || IUPAC_Numbering.length == 0) {
			generateIUPACNumbering();
		}
		// The bond locants read IUPAC_Numbering and numOrder, so the numbering must be generated
		// before this point.
		if (dBonds.size() > 0) {
			dLocant = getBondsLocantString(dBonds);
			// A lone "1-" double-bond locant is dropped.
			if (dLocant.compareTo("1-") == 0) {
				dLocant = "";
			} else {
				dLocant = "-" + dLocant;
			}
		}
		if (tBonds.size() > 0) {
			tLocant = getBondsLocantString(tBonds);
			// The triple-bond "1-" is dropped only when no double-bond locant was written;
			// otherwise it is kept with a leading hyphen.
			if (dLocant.length() == 0 &&
					tLocant.compareTo("1-") == 0) {
				tLocant = "";
			} else {
				tLocant = "-" + tLocant;
			}
		}

		ringName = ringName + generateRootRingName();

		// Elision is checked against whatever directly follows the name: the multiplier when there
		// is one, otherwise the suffix.
		if (dMult.length() > 0) {
			ringName = checkElision(ringName, dMult, 2);
		} else {
			ringName = checkElision(ringName, dSuffix, 2);
		}
		ringName = ringName + dLocant + dMult + dSuffix;

		if (tMult.length() > 0) {
			ringName = checkElision(ringName, tMult, 2);
		} else {
			ringName = checkElision(ringName, tSuffix, 2);
		}
		ringName = ringName + tLocant + tMult + tSuffix;;

		// The saturation ending is checked for elision only when it is present.
		if (satSuffix.length() > 0) {
			ringName = checkElision(ringName, satSuffix, 2);
		}
		ringName = ringName + satSuffix;

		return ringName;
	}

	/**
	 * Looks up the root ring name by the SMILES string of the ring subset, after clearing atom
	 * maps and removing three characters from the string.
	 */
	String generateRootRingName() {
		String rootName = "";
		// remove atom maps
		for (int i = 0; i < compositeIndices.length; i++) {
			// Atom maps are set to 0 on pMol's own atoms, so any maps placed on these atoms
			// earlier are lost.
			MolAtom a = pMol.getAtom(compositeIndices[i]);
			a.setAtomMap(0);
		}
		Molecule skel = molSubset(compositeIndices, pMol);
		String smStr = null;
		// If export fails, diagnostics are printed and the lookup continues with an empty string.
		try {
			smStr = skel.toFormat("smiles:uz");
		} catch (Exception e) {
			System.out.println("Internal error, please send output to Beldetia if possible.");
			System.out.println("Input molecule: " + pMol.toFormat("smiles:u"));
			System.out.println(skel.toFormat("mrv"));
			smStr = "";
		}

		// strip extra characters here
		smStr = removeChar(smStr, 61);
		// Three character codes are removed from the SMILES string before the dictionary lookup.
		smStr = removeChar(smStr, 49);
		smStr = removeChar(smStr, 35);

		rootName = dict.lookUpSMILESString(smStr);

		return rootName;
	}

	/**
	 * Walks numOrder as a closed cycle, testing each bond from atom i to atom i+1 (the last atom
	 * wraps to the first) against a copy of bVect. Each match adds that atom's number, followed by
	 * ',' or, after the final match, '-'. Example: double bonds at 1-2 and 3-4 give "1,3-".
	 */
	String getBondsLocantString(Vector bVect) {
		// The copy loses each bond as it matches, so the last match is detected by the copy
		// becoming empty.
		Vector bV = (Vector)bVect.clone();
		String locantStr = "";
		for (int i = 0; i < numOrder.length; i++) {
			MolAtom a = pMol.getAtom(numOrder[i]);
			MolAtom next = null;
			if (i < numOrder.length - 1) {
				next = pMol.getAtom(numOrder[i+1]);
			} else {
				next = pMol.getAtom(numOrder[0]);
			}
			MolBond b = (MolBond)a.getEdgeTo(next);
			if (bV.contains(b)) {
				locantStr = locantStr + IUPAC_Numbering[numOrder[i]];
				bV.remove(b);
				if (bV.isEmpty()) {
					locantStr = locantStr + "-";
				} else {
					locantStr = locantStr + ",";
				}
			}
		}
		return locantStr;
	}

	/**
	 * Replaces hAtoms with every atom of ringIdx whose atomic number is neither 6 nor 1.
	 */
	void findHeteroAtoms(int[] ringIdx) {
		hAtoms = new Vector();
		for (int i = 0; i < ringIdx.length; i++) {
			MolAtom a = pMol.getAtom(ringIdx[i]);
			if (a.getAtno() != 6 && a.getAtno() != 1) {
				hAtoms.add(a);
			}
		}
	}

	/**
	 * Builds the HW name on a stack in reverse output order: suffix, element prefixes, heteroatom
	 * locants, then the added-H and hydro prefixes. assembleHWName pops them, so the hydro prefix
	 * comes out first and the suffix last.
	 */
	String generateHWName() {
		Stack nameStack = new Stack();

		int[] ringOrder = getChainOrder(compositeIndices);
		// The bond lists are always rebuilt here because getHWSuffix and the unsaturation test
		// below read them.
		findMultipleBondPairs(ringOrder);
		String hwName = "";
		String hwSuffix = "";
		String prefixes = "";

		findHeteroAtoms(compositeIndices);
		// a special variant of the azole suffix a, with variable position of H
		int[] azoIndices = getNitrogenIndices(compositeIndices);
		hwSuffix = getHWSuffix(azoIndices);
		nameStack.push(hwSuffix);

		// get prefixes
		if (IUPAC_Numbering == null) {
			// Numbering must come first because classification, locants and the added-H search all
			// read IUPAC_Numbering.
			generateIUPACNumbering();
		}
		hAtomClasses = classifyHWHeteroAtoms();
		// Three-membered rings get no heteroatom locant string.
		String locantStr = (compositeIndices.length > 3) ? generateHWLocantStr(hAtomClasses) : "";
		String hwPrefixes = generateHWPrefix(hAtomClasses);
		nameStack.push(hwPrefixes);
		nameStack.push(locantStr);

		String hPrefix = "";

		// The prefixes are added only for rings with a double, triple or aromatic bond.
		// findAddedHLocant runs first so that generateHydroPrefix can exclude the atoms it put in
		// addedHydrogens.
		if (dBonds.size() > 0 || tBonds.size() > 0 || aromaticBonds.size() > 0) {
			String addedHPrefix = findAddedHLocant();
			String hydroPrefix = generateHydroPrefix();
			hPrefix = addedHPrefix + hydroPrefix;
			nameStack.push(addedHPrefix);
			nameStack.push(hydroPrefix);
		}

		hwName = assembleHWName(nameStack);
		return hwName;
	}

	/**
	 * Pops fragments into one string. Empty fragments other than the last are skipped, and the
	 * last fragment joins through checkElision with no hyphen. Example: popping D, "", L, P, S
	 * gives "D-L-PS".
	 */
	String assembleHWName(Stack nameStack) {
		String hwName = new String();
		while (!nameStack.isEmpty()) {
			String nameFrag = (String)nameStack.pop();
			if (nameStack.isEmpty()) {
				hwName = checkElision(hwName, nameFrag, 2);
				hwName = hwName + nameFrag;
			} else if (nameFrag.length() > 0) {
				// Empty fragments are skipped. Every other non-last fragment but the first is
				// preceded by a hyphen.
				hwName = hwName + (hwName.length() > 0 ? "-" : "") + nameFrag;
			}
		}
		return hwName;
	}

	/**
	 * Returns column 1 of the dHWRings line for the ring size, but only when azoIndices is
	 * non-empty and the ring has no double, triple or aromatic bond; otherwise returns an empty
	 * string.
	 */
	String getPerhydroPrefix(int[] azoIndices) {
		String prefix = "";
		if (azoIndices.length > 0 && dBonds.size() == 0 && tBonds.size() == 0 &&
				aromaticBonds.size() == 0) {
			String key = Integer.toString(compositeIndices.length);
			Vector suffixLine = (Vector)dict.dHWRings.get(key);
			prefix = (String)suffixLine.elementAt(1);
		}
		return prefix;
	}

	/**
	 * Collects saturated atoms that can carry H and are not already in addedHydrogens, sorts their
	 * locants, and forms locants + "-" + multiplier + "hydro". Example: atoms numbered 4 and 2
	 * give "2,4-" followed by the multiplier and "hydro".
	 */
	String generateHydroPrefix() {
		Vector locantsV = new Vector();
		Vector iHs = new Vector();
		for (int i = 0; i < saturatedAtoms.size(); i++) {
			MolAtom a = (MolAtom)saturatedAtoms.elementAt(i);
			if (canHaveAddedHInRing(a) && (addedHydrogens == null || !addedHydrogens.contains(a))) {
				int idx = pMol.indexOf(a);
				// Without IUPAC_Numbering the locant falls back to the labels from getLocantLabel.
				String locant = (IUPAC_Numbering == null)?
						getLocantLabel(idx) :
						Integer.toString(IUPAC_Numbering[idx]);
				locantsV.add(locant);
				iHs.add(a);
			}
		}
		locantsV = bubbleSortStringVector(locantsV);
		String multiplier = getMultiplier(locantsV.size());
		String locantNumbers = new String();
		for (int i = 0; i < locantsV.size(); i++) {
			locantNumbers = locantNumbers + (String)locantsV.elementAt(i);
			locantNumbers = locantNumbers + ((i == locantsV.size() - 1)? "" : ",");
		}
		String prefix = "";
		if (locantsV.size() > 0) {
			prefix = locantNumbers + "-" + multiplier + "hydro";
		}
		// indicatedHydrogens is replaced only when at least one atom qualifies, so an earlier list
		// survives an empty result.
		if(iHs.size() > 0) {
			indicatedHydrogens = iHs;
		}
		return prefix;
	}

	/**
	 * Marks carbons with coordination 4, and other elements whose dictionary valence is not 2 and
	 * is at most their coordination. Example: a ring atom with two ring bonds and one H has
	 * coordination 3, so if its listed valence is 3 it counts as saturated. Elements missing from
	 * hwValence are never marked.
	 */
	void findSaturatedAtoms() {
		if (saturatedAtoms != null) {
			// already did this
			return;
		}
		// saturatedAtoms and sAtoms are built together, so they list the same atoms in the same
		// order.
		saturatedAtoms = new Vector();
		Vector sAtomIdx = new Vector();
		int valence = 4;
		for (int i = 0; i < compositeIndices.length; i++) {
			MolAtom a = pMol.getAtom(compositeIndices[i]);
			int atno = a.getAtno();
			// Coordination counts bonds plus implicit and explicit hydrogens; a ring carbon with
			// two ring bonds and two H reaches 4.
			int coordination = a.getBondCount() + a.getImplicitHcount() + a.getExplicitHcount();
			if (atno == 6 && 4 == coordination) {
				// degenerate case
				saturatedAtoms.add(a);
				int idx = pMol.indexOf(a);
				sAtomIdx.add(new Integer(idx));
			} else {
				// the dictionary's valences stand by element symbol
				String valenceStr = (String)dict.hwValence.get(a.getSymbol());
				if (valenceStr != null) {
					valence = Integer.valueOf(valenceStr).intValue();
					if (valence != 2 && valence <= coordination) {
						// valence 2 atoms can't be hydro atoms
						// must be c=, or #c)
						saturatedAtoms.add(a);
						int idx = pMol.indexOf(a);
						sAtomIdx.add(new Integer(idx));
					}
				}
			}
		}
		sAtoms = v2intArray(sAtomIdx);
	}

	/**
	 * Walks numOrder and, for each saturated atom that can carry H and that hasHByTopology
	 * accepts, records the atom in addedHydrogens and its position plus one followed by "H".
	 * Example: positions 0 and 3 give "1H,4H". Each call appends to addedHydrogens.
	 */
	String findAddedHLocant() {
		Vector locantV = new Vector();
		if (addedHydrogens == null) {
			addedHydrogens = new Vector();
		}
		if (numOrder == null) {
			numOrder = getNumberingOrder();
		}
		for (int i = 0; i < numOrder.length; i++) {
			MolAtom a = pMol.getAtom(numOrder[i]);
			if (saturatedAtoms.contains(a) && canHaveAddedHInRing(a)) {
				if (hasHByTopology(a, numOrder)) {
					addedHydrogens.add(a);
					locantV.add(Integer.toString(i + 1));
				}
			}
		}
		String locantH = "";
		for (int i = 0; i < locantV.size(); i++) {
			locantH = locantH + (String)locantV.elementAt(i) + "H";
			if (i < locantV.size() - 1) {
				locantH = locantH + ",";
			}
		}
		return locantH;
	}

	/**
	 * Decides whether a saturated atom takes an added hydrogen from its two path neighbours. If
	 * neither neighbour can carry H, it does. If only the next neighbour can, it counts H-capable
	 * atoms onward in that direction and takes H when the count is even. Any other pattern gives
	 * false.
	 */
	boolean hasHByTopology(MolAtom a, int[] numOrder) {
		boolean hasH = false;
		// degenerate case, a is both parent ring joint and funct atom
		if (isBenzoJointAtom(a)) {
			// Benzo joint atoms never take an added hydrogen.
			return hasH;
		}
		int atomIdx = pMol.indexOf(a);
		int[] neighbours = findNextAtoms(atomIdx, numOrder);
		MolAtom n1 = pMol.getAtom(neighbours[0]);
		MolAtom n2 = pMol.getAtom(neighbours[1]);
		boolean n1canH = canHaveAddedHInRing(n1);
		boolean n2canH = canHaveAddedHInRing(n2);
		if (!n1canH && !n2canH) {
			hasH = true;
		} else if (!n1canH && n2canH) {
			int startIdx, dirIdx;

			// Both positions refer to numOrder, so reorderRing walks from the atom toward n2.
			startIdx = intArrayContains(numOrder, atomIdx);
			dirIdx = intArrayContains(numOrder, pMol.indexOf(n2));

			int[] reordered = reorderRing(startIdx, dirIdx, numOrder);
			boolean unsaturatedFound = false;
			int saturatedCount = 1;

			// The count starts at 1 and grows for each H-capable atom from the third position
			// onward, stopping at the first atom that cannot carry H. Example: if positions 2 and
			// 3 can and 4 cannot, the count is 3, which is odd, so the result is false.
			for (int i = 2; i < reordered.length && !unsaturatedFound; i++) {
				MolAtom next = pMol.getAtom(reordered[i]);
				if (!canHaveAddedHInRing(next)) {
					unsaturatedFound = true;
				} else {
					saturatedCount++;
				}
			}
			// even number of saturated atoms
			hasH = (saturatedCount % 2 == 0) ? true : false;

		}
		return hasH;
	}

	// returns the two ring neighbours of atom a in ringOrder
	// [0] is the previous atom, [1] is the next atom
	int[] findNextAtoms(int a, int[] ringOrder) {
		int[] nextAtoms = new int[2];
		int arrayIdx = intArrayContains(ringOrder, a);
		// The first and last positions wrap around, so the path is treated as a closed ring.
		if (arrayIdx == 0) {
			nextAtoms[0] = ringOrder[ringOrder.length-1];
			nextAtoms[1] = ringOrder[arrayIdx+1];
		} else if (arrayIdx == ringOrder.length - 1) {
			nextAtoms[0] = ringOrder[arrayIdx-1];
			nextAtoms[1] = ringOrder[0];
		} else {
			nextAtoms[0] = ringOrder[arrayIdx-1];
			nextAtoms[1] = ringOrder[arrayIdx+1];
		}
		return nextAtoms;
	}

	/**
	 * Builds numOrder once. From IUPAC_Numbering it finds, for each number 1 up to getMaxNatural,
	 * the atom that carries it; when labels exist it uses the labelHash keys passed through
	 * naturalSortVectors with their labels. Example: IUPAC_Numbering {0,3,1,2} gives numOrder
	 * {2,3,1}.
	 */
	int[] getNumberingOrder() {
		if (numOrder == null) {
			// Numbering is generated only when there are neither numbers nor labels.
			if (IUPAC_Numbering == null && labelHash.size() == 0) { 
				generateIUPACNumbering();
			}
			// Any label takes precedence over IUPAC_Numbering when building the order.
			if (labelHash.size() == 0) {
				// the numbering array has spaces
				int maxNum = getMaxNatural(IUPAC_Numbering);
				numOrder = new int[maxNum];
				for (int i = 0; i < numOrder.length; i++) {
					numOrder[i] = intArrayContains(IUPAC_Numbering, i+1);
				}
			} else {
				// get all the keys
				//	get the corresponding labels
				// sort the labels using naturalSortVectors
				Vector keys= new Vector();
				Vector elements = new Vector();
				Enumeration labelKeys = labelHash.keys();
				while(labelKeys.hasMoreElements()) {
					Object key = labelKeys.nextElement();
					keys.add(key);
					Object element = labelHash.get(key);
					elements.add(element);
				}
				Vector sorted = new Vector();
				sorted.add(elements);
				sorted.add(keys);
				sorted = naturalSortVectors(sorted);
				numOrder = new int[keys.size()];
				for (int i = 0; i < keys.size(); i++) {
					numOrder[i] = pMol.indexOf((MolAtom)keys.elementAt(i));
				}
			}
		}
		return numOrder;
	}

	/**
	 * Builds the element-prefix string from heteroatom classes. Pushing each class's prefix and
	 * then its multiplier, walking the classes in reverse, makes the pops yield multiplier then
	 * prefix for each class in original order. Fragments are joined through checkElision.
	 */
	String generateHWPrefix(Vector atomClasses) {
		Stack nameStack = new Stack();
		for (int i = atomClasses.size() - 1; i >= 0; i--) {
			Vector aClass = (Vector)atomClasses.elementAt(i);
			MolAtom a = (MolAtom)aClass.firstElement();
			String atomKey = Integer.toString(a.getAtno());
			// Prefixes are keyed by atomic number as a string; the first atom of a class stands
			// for the whole class.
			String atomPrefix = (String)dict.dHWElementPrefixes.get(atomKey);
			String multiplier = getMultiplier(aClass.size());
			nameStack.push(atomPrefix);
			nameStack.push(multiplier);
		}
		String prefix = "";
		while(!nameStack.isEmpty()) {
			String nameFrag = (String)nameStack.pop();
			prefix = checkElision(prefix, nameFrag, 1);
			prefix = prefix + nameFrag;
		}
		return prefix;
	}


	/**
	 * Lists heteroatom locants class by class in dictionary element order, sorting each class and
	 * joining them with commas. Example: O at 1 and N at 3 give "1,3".
	 */
	String generateHWLocantStr(Vector atomClasses) {
		Vector locantV = new Vector();
		String locantStr = "";
		boolean needsLocant = true;

		// special case
		if (atomClasses.size() == 1) {
			// A single class covering all, or all but one, of the ring atoms gets no locant.
			Vector av = (Vector)atomClasses.firstElement();
			needsLocant =
					(av.size() == compositeIndices.length ||
					 av.size() == compositeIndices.length - 1)?
					false : true;
		}

		if (needsLocant) {
			for (int i = 0; i < atomClasses.size(); i++) {
				Vector aClass = (Vector)atomClasses.elementAt(i);
				Vector classLocants = new Vector();
				for (int j = 0; j < aClass.size(); j++) {
					MolAtom a = (MolAtom)aClass.elementAt(j);
					int idx = pMol.indexOf(a);
					classLocants.add(Integer.toString(IUPAC_Numbering[idx]));
				}	
				classLocants = naturalSort(classLocants);
				for (int j = 0; j < classLocants.size(); j++) {
					locantV.add(classLocants.elementAt(j));
				}
			}
			for (int i = 0; i < locantV.size(); i++) {
				locantStr = locantStr + (String)locantV.elementAt(i);
				if (i != locantV.size() - 1) {
					locantStr = locantStr + ",";
				}
			}
			// correction for 1-aza etc
			if (locantStr.compareTo("1") == 0) {
				// A lone locant "1" is left out.
				locantStr = "";
			}
		}

		return locantStr;
	}

	/**
	 * Groups hAtoms by element in the order of dict.hwElements, skipping elements absent from the
	 * ring and stopping once every heteroatom is placed. Atoms whose element is not listed in
	 * hwElements end up in no class.
	 */
	Vector classifyHWHeteroAtoms() {
		Vector hAtomClasses = new Vector();
		Vector classifiedAtoms = new Vector();

		for (int i = 0; i < dict.hwElements.size() &&
				classifiedAtoms.size() != hAtoms.size(); i++) {

			// stops searching when all hAtoms have been found
			Vector hAtomClass = new Vector();
			String currentKey = (String)dict.hwElements.elementAt(i);
			for (int j = 0; j < hAtoms.size(); j++) {
				MolAtom a = (MolAtom)hAtoms.elementAt(j);
				String atomNumber = Integer.toString(a.getAtno());
				if (atomNumber.compareTo(currentKey) == 0 &&
						!classifiedAtoms.contains(a)) {
					hAtomClass.add(a);
					classifiedAtoms.add(a);
				}
			}
			if (hAtomClass.size() > 0) {
				hAtomClasses.add(hAtomClass);
			}
		}
		return hAtomClasses;
	}

	/**
	 * Returns every heteroatom of the earliest element in dict.hwElements that occurs in hAtoms;
	 * returns an empty vector when none matches.
	 */
	Vector filterMostSeniors(Vector hAtoms) {
		Vector seniors = new Vector();
		Vector hwOrder = dict.hwElements;
		boolean seniorsFound = false;

		for (int i = 0; i < hwOrder.size() && !seniorsFound; i++) {
			String aStr = (String)hwOrder.elementAt(i);

			for ( int j = 0; j < hAtoms.size(); j++) {
				MolAtom a = (MolAtom)hAtoms.elementAt(j);
				String atno = Integer.toString(a.getAtno());
				if (aStr.compareTo(atno) == 0) {
					seniorsFound = true;
					seniors.add(a);
				}
			}
		}

		return seniors;
	}

	/**
	 * Picks the ending from the dHWRings line for the ring size. Unsaturated rings use column 0 or
	 * 2, saturated rings column 1 or 3, and six-membered rings choose by their last-listed
	 * heteroatom. Example: an unsaturated five-membered ring takes column 2; a saturated one takes
	 * column 1 with nitrogen and column 3 without.
	 */
	String getHWSuffix(int[] azoIdx) {
		boolean hasN = (azoIdx.length == 0) ? false : true;
		String suffix = "";
		String key = Integer.toString(compositeIndices.length);
		Vector suffixLine = (Vector)dict.dHWRings.get(key);

		// Any double, triple or aromatic bond in the ring counts as unsaturation.
		if (dBonds.size() > 0 || tBonds.size() > 0 || aromaticBonds.size() > 0) {

			switch (compositeIndices.length) {
			case 3:
				// In a three-membered unsaturated ring, the azole suffix (entry 0) applies
				// whenever the ring contains nitrogen.
				if (!hasN) {
					suffix = (String)suffixLine.elementAt(2);
				} else {
					// must be an azole
					suffix = (String)suffixLine.elementAt(0);
				}
				break;
			case 6:
				// should use the least preferred heteroatom
				suffix = selectSuffixByLeastPreferredAtom(false);
				break;
			default:
				suffix = (String)suffixLine.elementAt(2);
				break;
			}
		} else {
			switch (compositeIndices.length) {
			case 3:
			case 4:
			case 5:
				if (hasN) {
					suffix = (String)suffixLine.elementAt(1);
				} else {
					suffix = (String)suffixLine.elementAt(3);
				}
				break;
			case 6:
				// should use the least preferred heteroatom
				suffix = selectSuffixByLeastPreferredAtom(true);
				break;
			default:
				suffix = (String)suffixLine.elementAt(3);
				break;
			}
		}

		return suffix;
	}

	/* get the suffix according to the least preferred
	 * heteroatom in the ring
	 */
	String selectSuffixByLeastPreferredAtom(boolean isSaturated) {
		// Walks dict.hwElements from the end to find the last-listed element present, appends B, A
		// or C to the ring-size key, and takes column 2 for saturated rings or column 0 otherwise.
		// Example: a six-membered ring whose last-listed heteroatom is atomic number 7 uses the
		// key "6B".
		String suffix = "";
		boolean atomFound = false;
		int leastPreferredAtno = 0;

		// iterate over the hwOrder string
		// find the last present atomic number
		for (int i = dict.hwElements.size() - 1; i >= 0 && !atomFound; i--) {
			String atnoStr = (String)dict.hwElements.elementAt(i);
			int atno = Integer.valueOf(atnoStr).intValue();
			for (int j = 0; j < hAtoms.size() && !atomFound; j++) {
				MolAtom a = (MolAtom)hAtoms.elementAt(j); 
				if (atno == a.getAtno()) {
					atomFound = true;
					leastPreferredAtno = atno;
				}
			}
		}
		// choose suffix
		String key = Integer.toString(compositeIndices.length);
		// leastPreferredAtno stays 0 when no heteroatom matched, which falls to the C line.
		switch (leastPreferredAtno) {
		case 7:
		case 14:
		case 32:
		case 50:
		case 82:
			// nitrogen, silicon, germanium, tin, lead
			// choose suffix B
			key = key + "B";
			break;
		case 8:
		case 16:
		case 34:
		case 52:
		case 80:
			// oxygen, sulfur, selenium, tellurium, mercury
			// choose suffix A
			key = key + "A";
			break;
		default:
			// choose suffix C
			key = key + "C";
			break;
		}
		Vector suffixLine = (Vector)dict.dHWRings.get(key);
		if (isSaturated) {
			suffix = (String)suffixLine.elementAt(2);
		} else {
			suffix = (String)suffixLine.elementAt(0);
		}
		return suffix;
	}

	/**
	 * Returns positions within the passed array, not molecule indices; the callers shown test only
	 * whether the result is empty.
	 */
	int[] getNitrogenIndices(int[] ringIndices) {
		Vector idxV = new Vector();
		for (int i = 0; i < ringIndices.length; i++) {
			MolAtom a = pMol.getAtom(ringIndices[i]);
			if (a.getAtno() == 7) {
				idxV.add(new Integer(i));
			}
		}
		return v2intArray(idxV);
	}

	/**
	 * Runs only when the SSSR is non-empty. Matches pMol against hetero ring parents first, then
	 * carbon ring parents. A hit sets compositeIndices through queryRingDictionary, and also sets
	 * groupString, dictName and isRetainedRing.
	 */
	void findRetainedRingSystems() {
		Vector carbonRingsSM = dict.getHCRingParentSMARTS();
		Vector heteroRingsSM = dict.hetRingParentSMARTS;
		String ringStr = "";

		// look up the ring parents
		if (ringIndices.length > 0) {
			// check the hetero ring dictionary first, then the carbon ring dictionary
			Hashtable queries = dict.hetRingParentMols;
			// The carbon dictionary is tried only when no hetero parent matched.
			groupString = queryRingDictionary(heteroRingsSM, queries);
			if (groupString.length() == 0) {
				queries = dict.getHCRingParentMols();
				groupString = queryRingDictionary(carbonRingsSM, queries);
			}
			if (groupString.length() > 0) {
				isRetainedRing = true;
				dictName = groupString;
			}
		}
	}

	/**
	 * Tests each SSSR ring with intArrayContains against every ring already in nc.cRings and
	 * nc.hRings. A ring with no match becomes compositeIndices, so when several rings lack a
	 * match, the last one is kept.
	 */
	void findUnclassifiedRings(NameComposite nc) {
		// check to see if the composite index straddles both an hRing
		// and a cRing
		boolean foundMatchingRing = false;
		for (int i = 0; i < ringIndices.length; i++) {
			// see if ringIndices[i] in a cRing
			for (int j = 0; j < nc.cRings.size() && !foundMatchingRing; j++) {
				RingSystem cr = (RingSystem)nc.cRings.elementAt(j);
				if (intArrayContains(ringIndices[i], cr.compositeIndices)) {
					foundMatchingRing = true;
				}
			}
			for (int j = 0; j < nc.hRings.size() && !foundMatchingRing; j++) {
				RingSystem hr = (RingSystem)nc.hRings.elementAt(j);
				if (intArrayContains(ringIndices[i], hr.compositeIndices)) {
					foundMatchingRing = true;
				}
			}

			// The flag is reset after each ring so that every SSSR ring is tested independently.
			if (!foundMatchingRing) {
				// must be a new ring
				compositeIndices = ringIndices[i];
			}
			foundMatchingRing = false;
		}
	}

	/**
	 * Turns each match of queryMol in targetMol into a new retained RingSystem. After each match,
	 * areAllIndicesAssigned decrements ringAtomCounts; while counted atoms remain, the search is
	 * restricted to them and advanced until isNewInstance accepts a result. setRingAtomCounts must
	 * be called before this runs.
	 */
	Vector findAllQueryRings(String ringSM, Molecule queryMol, Molecule targetMol) {
		Vector foundRings = new Vector();
		SSS mcs = new SSS();
		mcs.setSSSMode(true);
		mcs.setIgnoreQueryProperties(false);
		// Bond type and hybridization are ignored here; isExactMatch repeats the search with both
		// checks on.
		mcs.setIgnoreBondType(true);
		mcs.setIgnoreHybridization(true);
		mcs.setMolecules(queryMol, targetMol);

		boolean ringFound = false;
		mcs.findFirst();
		boolean allRingsFound = false;
		while (!allRingsFound) {
			int[] res = mcs.getResult();
			if (res != null) {
				transferMapping(queryMol, res);
				RingSystem r = new RingSystem(targetMol);
				r.setQueryIndices(res);
				// queryIndices are set from the match before bubbleSort is applied, while
				// compositeIndices receive the sorted result.
				res = bubbleSort(res);
				r.setCompositeIndices(res);
				r.isRetainedRing = true;
				r.groupString = ringSM;
				r.componentSMI = ringSM;
				r.originalQuery = queryMol;
				foundRings.add(r);
				// This call also decrements the counts, so it must run exactly once per accepted
				// match.
				allRingsFound = areAllIndicesAssigned(res);
				if (!allRingsFound) {
					do {
						int[] targetAtoms = getUnassignedRingAtoms();
						mcs.restrictMatching(targetAtoms);
						mcs.findNext();
					} while (!isNewInstance(mcs.getResult(), foundRings));
				}
			} else {
				allRingsFound = true;
			}
		}
		// Returns null, not an empty vector, when nothing matches.
		return foundRings.size() > 0 ? foundRings : null;
	}

	/**
	 * Repeats the query search against the ring's own subset molecule, with bond types and
	 * hybridization taken into account.
	 */
	boolean isExactMatch() {
		boolean exactMatch = false;
		if (compositeMol == null) {
			// The subset molecule is built once and then reused.
			compositeMol = molSubset(compositeIndices, pMol);
		}
		SSS mcs = new SSS();
		mcs.setIgnoreBondType(false);
		mcs.setSSSMode(true);
		mcs.setIgnoreQueryProperties(false);
		mcs.setIgnoreHybridization(false);
		mcs.setMolecules(originalQuery, compositeMol);
		mcs.findFirst();
		if (mcs.getResult() != null) {
			// got a match
			exactMatch = true;
		}
		return exactMatch;
	}

	/**
	 * Returns indices of atoms whose remaining ring count is still positive.
	 */
	int[] getUnassignedRingAtoms() {
		Vector atomV = new Vector();
		for (int i = 0; i < ringAtomCounts.length; i++) {
			if (ringAtomCounts[i] > 0) {
				atomV.add(new Integer(i));
			}
		}
		return  v2intArray(atomV);
	}

	/**
	 * Decrements the count of each matched atom, then returns true only when no atom of pMol still
	 * has a positive count. Example: a fusion atom that starts at 2 drops to 1 after the first
	 * ring match, so the result stays false.
	 */
	boolean areAllIndicesAssigned(int[] newIndices ) {
		boolean allRingIndicesAssigned = true;
		for( int i = 0; i  < newIndices.length; i++) {
			// if ringAtomCounts has a mistake this will throw exception
			ringAtomCounts[newIndices[i]] = ringAtomCounts[newIndices[i]] -1;
		}

		// ringAtomCounts must have at least as many entries as pMol has atoms.
		int molSize = pMol.getAtomCount();
		for (int i = 0; i < molSize && allRingIndicesAssigned; i++) {
			allRingIndicesAssigned = (ringAtomCounts[i] > 0) ? false : true;
		}
		return allRingIndicesAssigned;
	}

	/**
	 * Tries query keys in order and stops at the first hit; the matched atoms become
	 * compositeIndices and the query's mapping is transferred. Returns the matching key, or an
	 * empty string.
	 */
	String queryRingDictionary(Vector queryStrings, Hashtable queries) {
		String ringStr = "";

		// get a vector of possible ring parents
		// in order of size
		SSS mcs = new SSS();
		mcs.setIgnoreBondType(false);
		mcs.setSSSMode(true);
		mcs.setIgnoreQueryProperties(false);
		mcs.setIgnoreBondType(true);
		mcs.setIgnoreHybridization(true);

		for (int i = 0; i < queryStrings.size() && ringStr.length() == 0; i++) {
			String currentKey = (String)queryStrings.elementAt(i);
			Molecule queryMol = (Molecule)queries.get(currentKey);
			mcs.setMolecules(queryMol, pMol);

			// Each search is limited to the atoms from getPendingIndices.
			int[] pi = getPendingIndices();
			mcs.restrictMatching(pi);
			mcs.search();
			int[] res = mcs.getResult();
			if (res != null) {
				// got a match
				// the matching atoms become this ring
				compositeIndices = res;
				ringStr = currentKey;
				transferMapping(queryMol, res);
			}
		}
		return ringStr;
	}

	boolean hasRings() {
		boolean hasRings = false;
		if (ringIndices != null && ringIndices.length > 0) {
			hasRings = true;
		}
		return hasRings;
	}

	int[][] getRingIndices() {
		return ringIndices;
	}

	int[] getRingAtomIndices() {
		findRingAtoms();
		return atomV2idx(ringAtoms);
	}

	/**
	 * Fixes the parent connection atom, then numbers the ring by the first rule that applies:
	 * retained labels, benzo labels, or, when neither gave numbers or labels, HW numbering for
	 * rings with a heteroatom and carbon numbering otherwise.
	 */
	void generateIUPACNumbering() {
		// test to see if parent connected
		if (parentConnectionAtom >= 0) {
			// A preset or previously found connection atom is reused as locantIdx without
			// searching the parent again.
			locantIdx = parentConnectionAtom;
		} else if (parent != null && parent.compositeIndices != null) {
			int[] parentIndices = parent.getCompositeIndices();
			int[] cNodes = findConnectionPoints(parentIndices, compositeIndices);
			parentConnectionAtom = cNodes[0];
			locantIdx = cNodes[0];
		}

		// Retained and benzo numbering run before the existence check, and each writes its labels
		// into labelHash.
		if (isRetainedRing) {
			// retain existing order or use seniority rules
			assignRetainedNumbering();
		} else if (isBenzoRing() && getBenzoParent() == null) {
			assignBenzoNumbering();
		}

		if (IUPAC_Numbering != null || labelHash.size() > 0) {
			// numbering already exists
			return;
		}

		// Reached only when neither IUPAC_Numbering nor any label exists, so an earlier numbering
		// is never overwritten.
		int[] ringOrder = getChainOrder(compositeIndices);
		if (dBonds == null) {
			findMultipleBondPairs(ringOrder);
		}
		// branchPoints is refreshed from the ring path before numbering.
		findBranchPoints(ringOrder);

		findMultipleBondPairs(ringOrder);
		if (hasGroupHeteroAtom()) {
			assignHWNumbering(ringOrder);
		} else {
			assignCarbonRingNumbering(ringOrder);
		}

	}

	/**
	 * Numbers a benzo-fused system. Finds the envelope ring covering the whole composite and its
	 * carbon-only six-ring, takes the two hetero-side atoms bonded to the benzene part as start
	 * candidates, and scores a path from each. The lower score wins. Benzene atoms bonded to the
	 * hetero part get the previous number plus "a", so a six-six system reads
	 * 1,2,3,4,4a,5,6,7,8,8a.
	 */
	void assignBenzoNumbering() {
		// first get both 6 membered rings
		// check the envelope ring for a hetero atom
		// the 2 connectivity atoms are the start and dir atoms for the hw ring
		// the other 6 atoms need to be fussed around 
		// with the hw ring numbered 1-4a or 8a then the 5-8 part of
		// the bicycle

		if ( IUPAC_Numbering != null || labelHash.size() > 0) {
			// Labels or numbers that already exist are kept.
			return;
		}

		int[] envelope = null;

		// The envelope is the ring in ringSet that has the same size as compositeIndices and that
		// intArrayContains accepts.
		for (int i = 0; i < ringSet.length && envelope == null; i++) {
			for (int j = 0; j < ringSet[i].length && envelope == null; j++) {
				int[] r = ringSet[i][j];
				if (r.length == compositeIndices.length &&
						intArrayContains(r, compositeIndices)) {
					envelope = r;
				}
			}
		}

		// get benzo part
		int[] benzenePart = null;
		for (int i = 0; i < ringSet.length; i++) {
			for (int j = 0; j < ringSet[i].length && benzenePart == null; j++) {
				int[] ring = ringSet[i][j];
				// The benzene part is a six-membered ring of the composite that contains no
				// heteroatom.
				if (ring.length == 6 && 
						intArrayContains(ring, compositeIndices) &&
						!containsHeteroAtom(ring)) {
					benzenePart = ring;
				}
			}
		}


		// get atoms from hw part
		int[] hwAtoms = intArrayDiff(envelope, benzenePart);

		// hwAtoms are the envelope atoms not in the benzene ring; head atoms are those bonded to a
		// benzene atom, at most two.
		Vector headAtoms = new Vector();

		for (int i = 0; i < benzenePart.length && headAtoms.size() < 2; i++) {
			MolAtom bA = pMol.getAtom(benzenePart[i]);
			for (int j = 0; j < hwAtoms.length && headAtoms.size() < 2; j++) {
				MolAtom hA = pMol.getAtom(hwAtoms[j]);
				if (bA.isBoundTo(hA)) {
					headAtoms.add(hA);
				}
			}
		}

		// hAtoms and the bond lists are refilled from the whole envelope, because the scoring
		// strings below read them.
		findHeteroAtoms(envelope);
		findMultipleBondPairs(envelope);
		// found out the heads of the envelope
		// since the benzenePart ordering is already fixed do that first
		// then number the hwAtoms accordingly
		MolAtom a1 = (MolAtom)headAtoms.elementAt(0);
		// find the direction atom
		int a1Idx = pMol.indexOf(a1);
		int a1ArrayIdx = intArrayContains(envelope, a1Idx);

		int headBC = a1.getBondCount();

		int dir1Idx = -1;
		int dir1ArrayIdx = -1;
		MolAtom dir1Atom = null;
		// The direction atom is the first neighbour of the head that lies in the hetero part, so
		// the path runs away from the benzene ring first.
		for (int i = 0; i < headBC && dir1Idx < 0; i++) {
			MolBond b = a1.getBond(i);
			MolAtom other = b.getOtherAtom(a1);
			int otherIdx = pMol.indexOf(other);
			dir1ArrayIdx = intArrayContains(hwAtoms, otherIdx);
			if (dir1ArrayIdx >= 0) {
				dir1Idx = otherIdx;
				dir1ArrayIdx = intArrayContains(envelope, dir1Idx);
				dir1Atom = other;
			}
		}

		// Both positions are taken in the envelope array, which reorderRing walks.
		int[] a1_Order = reorderRing(a1ArrayIdx, dir1ArrayIdx, envelope);
		String dir1Str = "";

		// The score concatenates positions of heteroatoms, added H, hydro atoms, double bonds,
		// triple bonds and branches, in that order of priority.
		dir1Str = dir1Str + generateHWString(a1, dir1Atom, a1_Order);
		dir1Str = dir1Str + generateAddedHString(a1, dir1Atom, a1_Order);
		dir1Str = dir1Str + generateHydroString(a1, dir1Atom, a1_Order);
		dir1Str = dir1Str + generateBondNumString(a1, dir1Atom, dBonds, a1_Order);
		dir1Str = dir1Str + generateBondNumString(a1, dir1Atom, tBonds, a1_Order);
		dir1Str = dir1Str + generateBranchNumString(a1, a1_Order);

		MolAtom a2 = (MolAtom)headAtoms.elementAt(1);
		// find the direction atom
		int a2Idx = pMol.indexOf(a2);
		int a2ArrayIdx = intArrayContains(envelope, a2Idx);

		headBC = a2.getBondCount();

		int dir2Idx = -1;
		int dir2ArrayIdx = -1;
		MolAtom dir2Atom = null;
		for (int i = 0; i < headBC && dir2Idx < 0; i++) {
			MolBond b = a2.getBond(i);
			MolAtom other = b.getOtherAtom(a2);
			int otherIdx = pMol.indexOf(other);
			dir2ArrayIdx = intArrayContains(hwAtoms, otherIdx);
			if (dir2ArrayIdx >= 0) {
				dir2Idx = otherIdx;
				dir2ArrayIdx = intArrayContains(envelope, dir2Idx);
				dir2Atom = other;
			}
		}
		int[] a2_Order = reorderRing(a2ArrayIdx, dir2ArrayIdx, envelope);
		String dir2Str = "";

		dir2Str = dir2Str + generateHWString(a2, dir2Atom, a2_Order);
		dir2Str = dir2Str + generateAddedHString(a2, dir2Atom, a2_Order);
		dir2Str = dir2Str + generateHydroString(a2, dir2Atom, a2_Order);
		dir2Str = dir2Str + generateBondNumString(a2, dir2Atom, dBonds, a2_Order);
		dir2Str = dir2Str + generateBondNumString(a2, dir2Atom, tBonds, a2_Order);
		dir2Str = dir2Str + generateBranchNumString(a2, a2_Order);

		// need to get the joint atoms
		Vector jointV = new Vector();
		// Joint atoms are the benzene atoms bonded to the hetero part; they take "a" labels
		// instead of their own number.
		for (int i = 0; i < benzenePart.length && jointV.size() < 2; i++) {
			MolAtom benzoAtom = pMol.getAtom(benzenePart[i]);
			for (int j = 0; j < hwAtoms.length && jointV.size() < 2; j++) {
				MolAtom hwAtom = pMol.getAtom(hwAtoms[j]);
				if (hwAtom.isBoundTo(benzoAtom)) {
					jointV.add(benzoAtom);
				}
			}
		}

		// count holds the last number given, so a joint atom is labelled with the previous number
		// plus "a".
		int count = 0;
		// take the array with the lowest locant set
		if (dir1Str.compareTo(dir2Str) < 0) {
			// The first head wins only on a strictly lower score; ties go to the second head.
			for (int i = 0; i < a1_Order.length; i++) {
				MolAtom a = pMol.getAtom(a1_Order[i]);
				if (jointV.contains(a)) {
					labelHash.put(a, new String((count)+ "a"));
				} else {
					count++;
					labelHash.put(a, new Integer(count).toString());
				}
			}
		} else {
			for (int i = 0; i < a2_Order.length; i++) {
				MolAtom a = pMol.getAtom(a2_Order[i]);
				if (jointV.contains(a)) {
					labelHash.put(a, new String((count)+ "a"));
				} else {
					count++;
					labelHash.put(a, new Integer(count).toString());
				}
			}
		}
	}

	/**
	 * Candidate numberings start at each most senior heteroatom and run in both directions. Each
	 * is scored by heteroatom positions, then added H, hydro, double and triple bonds, parent
	 * connection, branch seniority, branch count and alphabetical order. sortNumbering picks the
	 * lowest, which fills numOrder and IUPAC_Numbering.
	 */
	void assignHWNumbering(int[] ringOrder) {
		// find the most senior atom
		if (seniorAtoms == null) {
			// seniorAtoms is computed once, from the heteroatoms of ringOrder.
			findHeteroAtoms(ringOrder);
			seniorAtoms = filterMostSeniors(hAtoms);
		}
		if (saturatedAtoms == null) {
			findSaturatedAtoms();
		}
		int[] numberingOrder = null;
		Vector numStrs = new Vector();
		Vector startingAtoms = new Vector();
		Vector dirAtoms = new Vector();

		// The forward pass takes the next atom in ringOrder as the direction.
		for (int i = 0; i < ringOrder.length; i++) {
			// get all the most senior atoms as starting points
			MolAtom a = pMol.getAtom(ringOrder[i]);
			if (seniorAtoms.contains(a)) {

				// found most senior atom
				MolAtom nextAtom = null;
				if (i == ringOrder.length - 1) {
					nextAtom = pMol.getAtom(ringOrder[0]);
				} else {
					nextAtom = pMol.getAtom(ringOrder[i+1]);
				}

				// add directions
				String dirStr = generateHWString(a, nextAtom, ringOrder);
				// added hydrogens
				dirStr = dirStr + generateAddedHString(a, nextAtom, ringOrder);
				// hydro prefixes
				dirStr = dirStr + generateHydroString(a, nextAtom, ringOrder);
				// double bonds in ring, cumulative
				dirStr = dirStr + generateBondNumString(a, nextAtom, dBonds, ringOrder);
				// triple bonds in ring, cumulative
				dirStr = dirStr + generateBondNumString(a, nextAtom, tBonds, ringOrder);
				dirStr = dirStr + generateParentConnectionStr(a, ringOrder);
				dirStr = dirStr + generateBranchSeniorityString(a, ringOrder);
				dirStr = dirStr + generateBranchNumString(a, ringOrder);
				dirStr = dirStr + generateAlphabeticalString(a, ringOrder);

				// add to the vector
				numStrs.add(dirStr);
				startingAtoms.add(a);
				dirAtoms.add(nextAtom);
			}
		}

		// numbering going the other way
		ringOrder = reorderRing(ringOrder.length - 1, ringOrder.length - 2, ringOrder);
		// ringOrder now holds the path read backwards from its last atom, so this pass scores the
		// opposite direction.
		for (int i = 0; i < ringOrder.length; i++) {
			// get all the most senior atoms as starting points
			MolAtom a = pMol.getAtom(ringOrder[i]);
			if (seniorAtoms.contains(a)) {

				MolAtom nextAtom = null;
				if (i == ringOrder.length - 1) {
					nextAtom = pMol.getAtom(ringOrder[0]);
				} else {
					nextAtom = pMol.getAtom(ringOrder[i+1]);
				}

				// add directions
				String dirStr = generateHWString(a, nextAtom, ringOrder);
				// added hydrogens
				dirStr = dirStr + generateAddedHString(a, nextAtom, ringOrder);
				// hydro prefixes
				dirStr = dirStr + generateHydroString(a, nextAtom, ringOrder);
				// double bonds in ring
				dirStr = dirStr + generateBondNumString(a, nextAtom, dBonds, ringOrder);
				// triple bonds in ring
				dirStr = dirStr + generateBondNumString(a, nextAtom, tBonds, ringOrder);
				dirStr = dirStr + generateParentConnectionStr(a, ringOrder);
				dirStr = dirStr + generateBranchSeniorityString(a, ringOrder);
				dirStr = dirStr + generateBranchNumString(a, ringOrder);
				dirStr = dirStr + generateAlphabeticalString(a, ringOrder);

				// add to the vector
				numStrs.add(dirStr);
				startingAtoms.add(a);
				dirAtoms.add(nextAtom);
			}
		}
		// sort the numbering by lowest value
		Vector directionAtoms = sortNumbering(numStrs, startingAtoms, dirAtoms);

		// get the first element, this starting atom should be numbered 1
		MolAtom startAtom = (MolAtom)directionAtoms.firstElement();
		// sortNumbering returns the winning start atom first and its direction atom second.
		MolAtom directionAtom = (MolAtom)directionAtoms.elementAt(1);
		int startAtomIdx = pMol.indexOf(startAtom);
		int startIdx = intArrayContains(ringOrder, startAtomIdx);
		int dirAtomIdx = pMol.indexOf(directionAtom);
		int dirIdx = intArrayContains(ringOrder, dirAtomIdx);
		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);

		// Positions are looked up in the reversed ringOrder before reorderRing rebuilds the path.
		int maxIdx = 0;
		for( int i = 0; i < reordered.length; i++) {
			if (maxIdx < reordered[i]) {
				maxIdx = reordered[i];
			}
		}
		// The array is sized by the largest ring atom index, and atoms outside the ring keep 0.
		// Example: path {2,7,5} gives IUPAC_Numbering[2]=1, [7]=2, [5]=3 and length 8.
		IUPAC_Numbering = new int[maxIdx+1];
		numOrder = reordered;
		for (int i =0; i < reordered.length; i ++) {
			IUPAC_Numbering[reordered[i]] = i+1;
		}
	}

	/**
	 * Returns position characters for saturated atoms along the path from a1 toward a2, or an
	 * empty string when the ring has no double or triple bond.
	 */
	String generateHydroString(MolAtom a1, MolAtom a2, int[] ringOrder){
		String hydroStr = "";

		if ( dBonds == null) {
			findMultipleBondPairs(ringOrder);
		}
		// This call returns at once after its first run.
		findSaturatedAtoms();

		if (dBonds.size() > 0 || tBonds.size() > 0) {
			int start = pMol.indexOf(a1);
			int dir = pMol.indexOf(a2);
			int startIdx = intArrayContains(ringOrder, start);
			int dirIdx = intArrayContains(ringOrder, dir);
			int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);

			for (int i = 0; i < reordered.length; i++) {
				MolAtom a = pMol.getAtom(reordered[i]);
				if (saturatedAtoms.contains(a)) {
					// Positions are written as single base-32 digits: 10 becomes 'a'. Since digits
					// sort before letters, string comparison follows numeric order up to position
					// 31.
					hydroStr = hydroStr + new Character(Character.forDigit(i + 1, 32)).toString();
				}
			}
		}
		return hydroStr;
	}

	// can have added Hydrogen in ring
	boolean canHaveAddedHInRing(MolAtom a) {
		// Carbon qualifies only at coordination 4; other elements qualify when the dictionary
		// lists a valence other than "2". Benzo joint atoms and unlisted elements never qualify.
		boolean canHaveH = false;

		// degenerate case
		// don't number joint atoms
		if (isBenzoJointAtom(a)) {
			return canHaveH;
		}

		int atno = a.getAtno();
		switch (atno) {
		case 6:
			int coordination = a.getBondCount() + a.getImplicitHcount() + a.getExplicitHcount();
			if (coordination == 4) {
				canHaveH = true;
			}
			break;
		default:
			String atnoStr = a.getSymbol();
			String valenceStr = (String)dict.hwValence.get(atnoStr);
			if (valenceStr != null && valenceStr.compareTo("2") != 0) {
				// valence 2 atoms can't have attached Hydrogen
				// must be #N),...
				canHaveH = true;
			}
			break;
		}
		return canHaveH;
	}

	/**
	 * Returns position characters along the path for saturated atoms that can carry H and that
	 * hasHByTopology accepts against this path.
	 */
	String generateAddedHString(MolAtom a1, MolAtom a2, int[] ringOrder) {
		String addedHStr = "";
		int start = pMol.indexOf(a1);
		int dir = pMol.indexOf(a2);
		int startIdx = intArrayContains(ringOrder, start);
		int dirIdx = intArrayContains(ringOrder, dir);
		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
		for (int i = 0; i < reordered.length; i++) {
			MolAtom a = pMol.getAtom(reordered[i]);
			// Before findSaturatedAtoms has run, no atom qualifies and the string is empty.
			if (saturatedAtoms != null && saturatedAtoms.contains(a)) {
				boolean addedHInRing = canHaveAddedHInRing(a);
				boolean hasTopologyH = hasHByTopology(a, reordered);
				if (addedHInRing && hasTopologyH) {
					addedHStr = addedHStr + new Character(Character.forDigit(i + 1, 32)).toString();
				}
			}
		}
		return addedHStr;
	}

	/**
	 * Returns position characters of heteroatoms along the path; for example, the path O,C,N,C,C
	 * gives "13". The result is empty while hAtoms is null.
	 */
	String generateHWString(MolAtom a1, MolAtom a2, int[] ringOrder) {
		String hwStr = "";
		if (hAtoms != null) {
			int start = pMol.indexOf(a1);
			int dir = pMol.indexOf(a2);
			int startIdx = intArrayContains(ringOrder, start);
			int dirIdx = intArrayContains(ringOrder, dir);
			int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
			for (int i = 0; i < reordered.length; i++) {
				MolAtom ra = pMol.getAtom(reordered[i]);
				if (hAtoms.contains(ra)) {
					hwStr = hwStr + new Character(Character.forDigit(i + 1, 32)).toString();
				}
			}
		}
		return hwStr;
	}

	/**
	 * Collects ring atoms with more than two bonds, storing their molecule indices in
	 * branchPoints.
	 */
	void findBranchPoints(int[] ringOrder) {
		Vector branches = new Vector();
		for (int i = 0; i < ringOrder.length; i++) {
			MolAtom a = pMol.getAtom(ringOrder[i]);
			if (a.getBondCount() > 2) {
				// a branching atom
				branches.add(new Integer(ringOrder[i]));
			}
		}

		branchPoints = v2intArray(branches);
	}

	/**
	 * Tries every ring atom as a start in both directions. Each path is scored by parent
	 * connection, then the cFCGroups, cPGroups and cFGroups attachments, double and triple bonds,
	 * branch count and alphabetical order. The lowest score fills numOrder and IUPAC_Numbering in
	 * the same way as in assignHWNumbering.
	 */
	void assignCarbonRingNumbering(int[] ringOrder) {
		int[] numberingOrder = null;
		Vector numStrs = new Vector();
		Vector startingAtoms = new Vector();
		Vector dirAtoms = new Vector();

		// The direction atom is the next atom in the path, wrapping from the last atom to the
		// first.
		for (int i = 0; i < ringOrder.length; i++) {
			MolAtom a1 = pMol.getAtom(ringOrder[i]);
			MolAtom a2 = null;
			if ( i == ringOrder.length - 1) {
				a2 = pMol.getAtom(ringOrder[0]);
			} else {
				a2 = pMol.getAtom(ringOrder[i+1]);
			}

			String dirStr = new String();
			dirStr = dirStr + generateParentConnectionStr(a1, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cFCGroups, a1, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cPGroups, a1, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cFGroups, a1, ringOrder);
			dirStr = dirStr + generateBondNumString(a1, a2, dBonds, ringOrder);
			dirStr = dirStr + generateBondNumString(a1, a2, tBonds, ringOrder);
			dirStr = dirStr + generateBranchNumString(a1, ringOrder);
			dirStr = dirStr + generateAlphabeticalString(a1, ringOrder);

			numStrs.add(dirStr);
			startingAtoms.add(a1);
			dirAtoms.add(a2);
		}

		// reverse the numbering direction
		int[] reordered = reorderRing(ringOrder.length-1, ringOrder.length - 2, ringOrder);
		// reordered is the path read backwards from its last atom, and it scores the opposite
		// direction.
		for (int i = 0; i < reordered.length; i++) {
			MolAtom a1 = pMol.getAtom(reordered[i]);
			MolAtom a2 = null;
			if ( i == reordered.length - 1) {
				a2 = pMol.getAtom(reordered[0]);
			} else {
				a2 = pMol.getAtom(reordered[i+1]);
			}

			String dirStr = new String();
			dirStr = dirStr + generateParentConnectionStr(a1, reordered);
			dirStr = dirStr + generateConnectedGroupString(cFCGroups, a1, reordered);
			dirStr = dirStr + generateConnectedGroupString(cPGroups, a1, reordered);
			dirStr = dirStr + generateConnectedGroupString(cFGroups, a1, reordered);
			dirStr = dirStr + generateBondNumString(a1, a2, dBonds, reordered);
			dirStr = dirStr + generateBondNumString(a1, a2, tBonds, reordered);
			dirStr = dirStr + generateBranchNumString(a1, reordered);
			dirStr = dirStr + generateAlphabeticalString(a1, reordered);

			numStrs.add(dirStr);
			startingAtoms.add(a1);
			dirAtoms.add(a2);
		}
		// sort the numbering by lowest value
		Vector directionAtoms = sortNumbering(numStrs, startingAtoms, dirAtoms);

		// get the first element, this starting atom should be numbered 1
		MolAtom startAtom = (MolAtom)directionAtoms.firstElement();
		MolAtom directionAtom = (MolAtom)directionAtoms.elementAt(1);
		int startAtomIdx = pMol.indexOf(startAtom);
		int startIdx = intArrayContains(ringOrder, startAtomIdx);
		int dirAtomIdx = pMol.indexOf(directionAtom);
		int dirIdx = intArrayContains(ringOrder, dirAtomIdx);
		// Positions come from the original ringOrder, since reordered held the reversed copy.
		reordered = reorderRing(startIdx, dirIdx, ringOrder);

		int maxIdx = 0;
		for( int i = 0; i < reordered.length; i++) {
			if (maxIdx < reordered[i]) {
				maxIdx = reordered[i];
			}
		}
		IUPAC_Numbering = new int[maxIdx+1];
		numOrder = reordered;
		for (int i =0; i < reordered.length; i ++) {
			IUPAC_Numbering[reordered[i]] = i+1;
		}
	}

	/**
	 * Returns position characters along the path from a, toward its next atom in ringOrder, for
	 * ring atoms bonded to the parent; empty when there is no parent. A connection at the start
	 * atom gives "1", which sorts first.
	 */
	String generateParentConnectionStr(MolAtom a, int[] ringOrder) {
		String str = new String();
		if (parent != null && parent.compositeIndices != null) {
			int start = pMol.indexOf(a);
			int startIdx = intArrayContains(ringOrder, start);
			int dir = -1;
			int dirIdx = -1;
			if (startIdx == ringOrder.length - 1) {
				dir = ringOrder[0];
				dirIdx = 0;
			} else {
				dir = ringOrder[startIdx+1];
				dirIdx = startIdx + 1;
			}

			int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
			int[] cNodes = findConnectionPoints(compositeIndices, parent.getCompositeIndices());
			for (int i = 0; i < reordered.length; i++) {
				// intArrayContains returns a position here, and a negative value means the atom is
				// absent.
				if (intArrayContains(cNodes, reordered[i]) >= 0) {
					str = str + new Character(Character.forDigit(i + 1, 32)).toString();
				}
			}
		}
		return str;
	}

	/**
	 * Bubble-sorts the scores in ascending order, moving the start and direction atoms in step,
	 * and returns the first start atom with its direction atom. Only strictly greater strings
	 * swap, so equal scores keep their order and the earlier candidate wins. The passed vectors
	 * are reordered in place.
	 */
	Vector sortNumbering(Vector str, Vector starts, Vector dirs) {
		for (int i = str.size() - 1; i >= 0; i--) {
			for (int j = 1; j <= i; j++) {
				String topStr = new String((String)str.elementAt(j));
				MolAtom topSAtom = (MolAtom)starts.elementAt(j);
				MolAtom topDAtom = (MolAtom)dirs.elementAt(j);
				String bottomStr = new String((String)str.elementAt(j - 1));
				MolAtom bottomSAtom = (MolAtom)starts.elementAt(j - 1);
				MolAtom bottomDAtom = (MolAtom)dirs.elementAt(j - 1);
				// Comparison is lexicographic, which matches numeric order because positions are
				// single base-32 digits.
				if (bottomStr.compareTo(topStr) > 0) {
					str.setElementAt(bottomStr, j);
					str.setElementAt(topStr, j - 1);
					starts.setElementAt(bottomSAtom, j);
					starts.setElementAt(topSAtom, j - 1);
					dirs.setElementAt(bottomDAtom, j);
					dirs.setElementAt(topDAtom, j - 1);
				}
			}
		}
		Vector startV = new Vector();
		startV.add(starts.firstElement());
		startV.add(dirs.firstElement());
		return startV;
	}

	// an overloaded sort where the numbering strings carry
	// a vector of arbitrary objects along
	Vector sortNumbering(Vector sV, Vector oV) {
		// Uses the same stable bubble sort as the other version, carrying arbitrary objects. It
		// returns the reordered strings and objects, which are the passed vectors themselves.
		Vector resV = new Vector();
		for (int i = sV.size() - 1; i >= 0; i--) {
			for (int j = 1; j <= i; j++) {
				String topStr = new String((String)sV.elementAt(j));
				Object topObj = oV.elementAt(j);
				String bottomStr = new String((String)sV.elementAt(j - 1));
				Object bottomObj = oV.elementAt(j - 1);

				if (bottomStr.compareTo(topStr) > 0) {
					sV.setElementAt(bottomStr, j);
					sV.setElementAt(topStr, j - 1);
					oV.setElementAt(bottomObj, j);
					oV.setElementAt(topObj, j - 1);
				}
			}
		}

		resV.add(sV);
		resV.add(oV);
		return resV;
	}

	/**
	 * Writes one position character for each group attached to each atom along the path, so an
	 * atom carrying two groups repeats its digit.
	 */
	String generateConnectedGroupString(Vector groupV, MolAtom a1, int[] ringOrder) {
		String str = new String();
		int start = pMol.indexOf(a1);
		int startIdx = intArrayContains(ringOrder, start);
		int dir = -1;
		int dirIdx = -1;
		if (startIdx == ringOrder.length - 1) {
			dir = ringOrder[0];
			dirIdx = 0;
		} else {
			dir = ringOrder[startIdx+1];
			dirIdx = startIdx + 1;
		}

		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
		for (int i = 0; i < reordered.length; i++) {
			MolAtom a = pMol.getAtom(reordered[i]);
			// A null group vector produces an empty string.
			for (int j = 0; groupV != null && j < groupV.size(); j++) {
				CompositeMoleculeElement g = (CompositeMoleculeElement)groupV.elementAt(j);
				if (g.isGroupConnectedTo(a)) {
					str = str + new Character(Character.forDigit(i + 1, 32)).toString();
				}
			}
		}
		return str;
	}

	/** generateAlphabeticalString along the ring from a1, in the direction of the ring order. */
	String generateAlphabeticalString(MolAtom a1, int[] ringOrder) {
		int startIdx = intArrayContains(ringOrder, pMol.indexOf(a1));
		// The direction is the next element of ringOrder, wrapping from the last element to the
		// first.
		return generateAlphabeticalString(reorderRing(startIdx, startIdx == ringOrder.length - 1 ? 0 : startIdx + 1, ringOrder));
	}

	/**
	 * Returns position characters along the path for atoms already in addedHydrogens; empty when
	 * that list is null.
	 */
	String generateHString(MolAtom a1, int[] ringOrder) {
		String str = new String();
		int start = pMol.indexOf(a1);
		int startIdx = intArrayContains(ringOrder, start);
		int dir = -1;
		int dirIdx = -1;
		if (startIdx == ringOrder.length - 1) {
			dir = ringOrder[0];
			dirIdx = 0;
		} else {
			dir = ringOrder[startIdx+1];
			dirIdx = startIdx + 1;
		}

		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
		for (int i = 0; addedHydrogens != null && i < reordered.length; i++) {
			MolAtom a = pMol.getAtom(reordered[i]);
			if (addedHydrogens.contains(a)) {
				str = str + new Character(Character.forDigit(i + 1, 32)).toString();
			}
		}
		return str;
	}

	/**
	 * Writes each atom's position once for every bond beyond two, so an atom with four bonds at
	 * position 3 adds "33".
	 */
	String generateBranchNumString(MolAtom a1, int[] ringOrder) {
		String str = "";
		int start = pMol.indexOf(a1);
		int startIdx = intArrayContains(ringOrder, start);
		int dir = -1;
		int dirIdx = -1;
		if (startIdx == ringOrder.length - 1) {
			dir = ringOrder[0];
			dirIdx = 0;
		} else {
			dir = ringOrder[startIdx+1];
			dirIdx = startIdx + 1;
		}
		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
		for (int i = 0; i < reordered.length; i++) {
			MolAtom a = pMol.getAtom(reordered[i]);
			for (int val = 2; val < a.getBondCount(); val++) {
				str = str + new Character(Character.forDigit(i + 1, 32)).toString();
			}
		}
		return str;
	}
	/**
	 * For each branching atom along the path, sizes the tree on its bonds that leave the
	 * composite: the parent's tree size when the neighbour belongs to the parent, otherwise the
	 * largest matching child tree size plus one. Each size is written as max minus size, so larger
	 * trees give smaller characters; zero sizes are skipped. Example: sizes 3 and 1 give "02".
	 */
	String generateBranchSeniorityString(MolAtom a, int[] ringOrder) {
		String str = "";
		int start = pMol.indexOf(a);
		int startIdx = intArrayContains(ringOrder, start);
		int dir = -1;
		int dirIdx = -1;
		if (startIdx == ringOrder.length - 1) {
			dir = ringOrder[0];
			dirIdx = 0;
		} else {
			dir = ringOrder[startIdx+1];
			dirIdx = startIdx + 1;
		}

		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
		int[] allTreeSizes = new int[reordered.length];
		for (int i = 0; i < reordered.length; i++) {
			// need the most senior part at each branching atom
			// defined as the element with numerically the highest value
			MolAtom ra = pMol.getAtom(reordered[i]);
			int bc = ra.getBondCount();
			int treeSize = 0;

			// catch if a is branching
			if (ra.getBondCount() > 2) {
				// Only bonds leading outside this composite contribute a tree size.
				for (int j = 0; j < bc; j++) {
					MolBond b = ra.getBond(j);
					MolAtom other = b.getOtherAtom(ra);
					if (!isAtomInComposite(other)) {
						// its the parent
						// cheat here for retained names like, e.g. acetylbenzene,
						// for the parent if one exists act as if it has size 1
						if (parent != null &&
								!(parent instanceof NameComposite) &&
								parent.isAtomInComposite(other)) {
							treeSize = parent.getTreeSize();;
						}
						if (treeSize == 0) {
							int cs = childrenSize();
							for (int k = 0; k < cs; k++) {
								CompositeMoleculeElement c = (CompositeMoleculeElement)getChild(k);
								if (c.isAtomInComposite(other)) {
									int cTreeSize = c.getTreeSize();
									if (cTreeSize >= treeSize) {
										// each object has a default size of 1
										// as if the branchpoint itself is not in the tree
										treeSize = cTreeSize + 1;
									}
								}
							}
						}
					}
				}
			}
			// treeSize is reset to 0 before the next atom is measured.
			allTreeSizes[i] = treeSize;
			treeSize = 0;
		}
		// find the largest element
		int maxTreeSize = 0;
		for (int i = 0; i < allTreeSizes.length; i++) {
			if (maxTreeSize < allTreeSizes[i]) {
				maxTreeSize = allTreeSizes[i];
			}
		}

		// the biggest size will be numbered first
		// the vector of hierarchical directions
		for (int i = 0; i < allTreeSizes.length; i++) {
			// Only the inverted sizes are written, not the positions, so this string ranks paths
			// by the order in which large trees appear.
			if (allTreeSizes[i] > 0) {
				// allow for zero tree sizes
				// for sorting purposes we want the big sizes to be small
				int ts = maxTreeSize - allTreeSizes[i];
				str = str + new Character(Character.forDigit(ts, 32)).toString();
			}
		}
		return str;
	}

	/**
	 * Walks the path as a closed cycle and writes position i+1 for each bond from position i to
	 * i+1 found in a copy of bV. Example: a double bond between path positions 3 and 4 adds "3".
	 */
	String generateBondNumString(MolAtom a1, MolAtom a2, Vector bV, int[] ringOrder) {
		String str = "";
		Vector bonds = (Vector)bV.clone();

		int start = pMol.indexOf(a1);
		int dir = pMol.indexOf(a2);
		int startIdx = intArrayContains(ringOrder, start);
		int dirIdx = intArrayContains(ringOrder, dir);
		int[] reordered = reorderRing(startIdx, dirIdx, ringOrder);
		for (int i = 0; i < reordered.length; i++) {
			MolAtom ra1 = pMol.getAtom(reordered[i]);
			MolAtom ra2 = null;
			if (i < reordered.length - 1) {
				ra2 = pMol.getAtom(reordered[i+1]);
			} else {
				ra2 = pMol.getAtom(reordered[0]);
			}
			MolBond conn = (MolBond)ra1.getEdgeTo(ra2);
			// Each matched bond is removed from the copy, so a bond is never counted twice.
			if (bonds.contains(conn)) {
				str = str + new Character(Character.forDigit(i + 1, 32)).toString();
				bonds.remove(conn);
			}
		}
		return str;

	}

	/**
	 * Rebuilds the three bond lists from every bonded pair of ringOrder atoms, not only path
	 * neighbours. Each pair is seen twice, but the contains checks add each bond once.
	 */
	void findMultipleBondPairs(int[] ringOrder) {
		dBonds = new Vector();
		tBonds = new Vector();
		aromaticBonds = new Vector();
		// collect the double, triple and aromatic bonds of the ring
		for (int i = 0; i < ringOrder.length; i++) {
			for (int j = 0; j < ringOrder.length; j++) {
				if (i != j) {
					MolAtom a1 = pMol.getAtom(ringOrder[i]);
					MolAtom a2 = pMol.getAtom(ringOrder[j]);
					if (a1.isBoundTo(a2)) {
						MolBond b = (MolBond)a1.getEdgeTo(a2);
						switch (b.getType()) {
						case MolBond.DOUBLE:
							if (!dBonds.contains(b)) {
								dBonds.add(b);
							}
							break;
						case MolBond.TRIPLE:
							if (!tBonds.contains(b)) {
								tBonds.add(b);
							}
							break;
						case MolBond.AROMATIC:
							if (!aromaticBonds.contains(b)) {
								aromaticBonds.add(b);
							}
							break;
						default:
							break;
						}
					}
				}
			}
		}

	}

	// makes use of the symmetric query to assign numbering for
	// non-ambiguous retained labels
	public void assignRetainedNumbering() {
		// Copies each ring atom's alias string, or its stored atom map when there is no alias,
		// into labelHash. For a symmetric query the atoms are ordered by label and numbering is
		// rebuilt from the atoms that share the first invariant: relabelled when labels exist,
		// numbered fresh when none do. A query that is not symmetric keeps the copied labels.
		boolean hasAnyLabel = false;
		boolean allAtomsLabelled = true;
		for (int i = 0; i < compositeIndices.length; i++) {
			// transfer numbering onto ring
			// some are alias labels, others are actual atom mappings
			// check both
			MolAtom a = pMol.getAtom(compositeIndices[i]);
			String aliasLabel = a.getAliasstr();
			int atomMap = getStoredAtomMap(a);
			MolAtom atomKey = pMol.getAtom(compositeIndices[i]);
			// An alias takes precedence over an atom map.
			if (aliasLabel != null && aliasLabel.length() > 0) {
				hasAnyLabel = true;
				labelHash.put(atomKey, aliasLabel);
			} else if (atomMap != 0) {
				hasAnyLabel = true;
				labelHash.put(atomKey, Integer.toString(atomMap));
			} else {
				allAtomsLabelled = false;
			}
		}
		if (isQuerySymmetric()) {
			// reorder the DB_MAP labels using natural sort
			int[] gi = new int[unmappedQuery.getAtomCount()];
			// getGrinv fills graph invariants of the unmapped query, and sortLabelledAtoms
			// rewrites gi to match the sorted atoms.
			unmappedQuery.getGrinv(gi);
			Vector sortedAtoms = sortLabelledAtoms(gi);
			MolAtom firstAtom = (MolAtom)sortedAtoms.firstElement();

			// get the baseGI and all the atoms that match it
			int baseGrinv = gi[0];
			// Base atoms share the invariant of the first sorted atom; each base atom is a
			// candidate start.
			Vector baseAtoms = new Vector();
			for (int i = 0; i < sortedAtoms.size(); i++) {
				MolAtom a = (MolAtom)sortedAtoms.elementAt(i);
				if (gi[i] == baseGrinv) {
					baseAtoms.add(a);
				}
			}
			// get the the atoms in the ringOrder 
			// sort the atoms by DB_MAP labels
			int[] ringOrder = new int[sortedAtoms.size()];
			for (int i = 0; i < ringOrder.length; i++) {
				MolAtom a = (MolAtom)sortedAtoms.elementAt(i);
				ringOrder[i] = pMol.indexOf(a);
			}
			// Labels from either source choose the relabelling route.
			if (hasAnyLabel) {
				generateLabelledSymmetricNumbering(baseAtoms, ringOrder, gi);
			} else {
				generateSymmetricNumbering(baseAtoms, ringOrder);
			}
		} else {
			// numbering already exists, we take the already set numbering
			// by atom labels and go with that
			int junk = 0;
		}
	}

	/**
	 * Builds paths from each base atom toward each neighbour whose invariant matches that of the
	 * second sorted atom. It scores the paths, then moves the labels read along ringOrder onto the
	 * best path. Example: if the best path starts two atoms later in ringOrder, that atom receives
	 * ringOrder's first label, and the rest follow along the path.
	 */
	void generateLabelledSymmetricNumbering(Vector baseAtoms, int[] ringOrder, int[] grinvs) {
		Vector numStrs = new Vector();
		Vector startingAtoms = new Vector();
		Vector dirAtoms = new Vector();

		// grinvs follows the sorted order from sortLabelledAtoms, so index 1 belongs to the second
		// sorted atom.
		int dirGrinv = grinvs[1];

		// the first atom in the ring order is already numbered correctly
		MolAtom ra = pMol.getAtom(ringOrder[0]);

		// collect all candidate numbering paths
		Vector numbering = new Vector();
		for (int i = 0; i < baseAtoms.size(); i++) {
			MolAtom base = (MolAtom)baseAtoms.elementAt(i);
			int baseIdx = pMol.indexOf(base);
			int baseArrayIdx = intArrayContains(ringOrder, baseIdx);

			// get all the atoms that match the dirGrinv
			// if there is more than 1, use all of them
			dirAtoms.clear();
			// The neighbours on both sides are tested, wrapping at the ends, and both are kept
			// when both match.
			if (baseArrayIdx == ringOrder.length -  1) {
				// last atom
				if (grinvs[ringOrder.length - 2] == dirGrinv) {
					dirAtoms.add(pMol.getAtom(ringOrder[ringOrder.length - 2]));
				}
				if (grinvs[0] == dirGrinv) {
					dirAtoms.add(pMol.getAtom(ringOrder[0]));
				}
			} else if (baseArrayIdx == 0) {
				// first atom
				if (grinvs[ringOrder.length - 1] == dirGrinv) {
					dirAtoms.add(pMol.getAtom(ringOrder[ringOrder.length - 1]));
				}
				if (grinvs[1] == dirGrinv) {
					dirAtoms.add(pMol.getAtom(ringOrder[1]));
				}
			} else {
				// middle atom
				if (grinvs[baseArrayIdx + 1] == dirGrinv) {
					dirAtoms.add(pMol.getAtom(ringOrder[baseArrayIdx + 1]));
				}
				if (grinvs[baseArrayIdx - 1] == dirGrinv) {
					dirAtoms.add(pMol.getAtom(ringOrder[baseArrayIdx - 1]));
				}
			}
			// now have a base atom and
			// possibly more than one directional atom

			for (int j = 0; j < dirAtoms.size(); j++) {
				// Each matching neighbour adds its own path, so a base atom can contribute two
				// paths.
				MolAtom d = (MolAtom)dirAtoms.elementAt(j);
				int dirArrayIdx = intArrayContains(ringOrder, pMol.indexOf(d));
				int[] newPath = reorderRing(baseArrayIdx, dirArrayIdx, ringOrder);

				// stack all this information
				// allow the dups to arrange themselves
				numbering.add(newPath);
			}
		}

		// work out the path number for each ringOrder
		for (int i = 0; i < numbering.size(); i++) {
			// The path's first element is the start atom and its second element is the direction
			// atom.
			int[] path = (int[])numbering.elementAt(i);
			MolAtom a = pMol.getAtom(path[0]);
			MolAtom nextAtom = pMol.getAtom(path[1]);

			// add directions
			String dirStr = new String();
			// added hydrogens
			dirStr = dirStr + generateAddedHString(a, nextAtom, path);
			// hydro prefixes
			dirStr = dirStr + generateHydroString(a, nextAtom, path);
			dirStr = dirStr + generateConnectedGroupString(cFCGroups, a, path);
			dirStr = dirStr + generateConnectedGroupString(cPGroups, a, path);
			dirStr = dirStr + generateConnectedGroupString(cFGroups, a, path);
			dirStr = dirStr + generateBranchNumString(a, path);
			dirStr = dirStr + generateAlphabeticalString(a, path);

			// add to the vector
			numStrs.add(dirStr);
			startingAtoms.add(a);
			dirAtoms.add(nextAtom);
		}
		// sort
		Vector orderedArrays = (Vector)sortNumbering(numStrs, numbering).elementAt(1);
		// Only the reordered paths come back from the sort, and the first one is the best.
		int[] reordered = (int[])orderedArrays.firstElement();
		int maxIdx = 0;
		for (int j = 0; j < reordered.length; j++) {
			if (maxIdx < reordered[j]) {
				maxIdx = reordered[j];
			}
		}

		// labels can be numbers or symbols, we allow for multiple symbols
		// for the same label here

		// create an array of the labels in ringOrder
		Vector origLabels = new Vector();
		// The labels are read along ringOrder before labelHash is cleared.
		for (int i = 0; i < ringOrder.length; i++) {
			MolAtom a = pMol.getAtom(ringOrder[i]);
			origLabels.add(getAtomLabel(a));
		}
		// null the labels
		labelHash.clear();

		// assign the original labels onto the reordered atoms
		for (int i = 0; i < reordered.length; i++) {
			// labelHash is emptied first so that no stale label stays on an atom; setAtomLabel
			// also updates atomMaps for numeric labels.
			String label = (String)origLabels.elementAt(i);
			MolAtom a = pMol.getAtom(reordered[i]);
			setAtomLabel(a, label);
		}
	}

	/**
	 * Used when no labels exist. It scores a path for each base atom in ringOrder's direction,
	 * scores them again along a second path ordering, sorts all scores, and numbers the winning
	 * path into numOrder and IUPAC_Numbering.
	 */
	void generateSymmetricNumbering(Vector baseAtoms, int[] ringOrder) {
		Vector numStrs = new Vector();
		Vector dirAtoms = new Vector();
		Vector startingAtoms = new Vector();
		int baseAtomIdx;
		int baseOrderIdx;

		// hAtoms is refilled so that generateHWString can score heteroatom positions.
		findHeteroAtoms(ringOrder);
		for (int i = 0; i < baseAtoms.size(); i++) {

			MolAtom a1 = (MolAtom)baseAtoms.elementAt(i);
			MolAtom a2 = null;
			baseAtomIdx = pMol.indexOf(a1);
			baseOrderIdx = intArrayContains(ringOrder, baseAtomIdx);
			if (baseOrderIdx == ringOrder.length - 1) {
				a2 = pMol.getAtom(ringOrder[0]);
			} else {
				a2 = pMol.getAtom(ringOrder[baseOrderIdx+1]);
			}

			String dirStr = new String();
			dirStr = dirStr + generateParentConnectionStr(a1, ringOrder);
			dirStr = dirStr + generateHWString(a1, a2, ringOrder);
			// added hydrogens
			dirStr = dirStr + generateAddedHString(a1, a2, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cFCGroups, a1, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cPGroups, a1, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cFGroups, a1, ringOrder);
			dirStr = dirStr + generateBranchNumString(a1, ringOrder);
			dirStr = dirStr + generateAlphabeticalString(a1, ringOrder);

			numStrs.add(dirStr);
			startingAtoms.add(a1);
			dirAtoms.add(a2);
		}

		// reverse path to stack the DB_MAP2 symmetric numbering
		// set the direction to the right neighbour to keep it unique
		// reordering should take the base atom and then make it the first
		// label as determined by the DB_MAP2 labels

		int reorderBaseAtomIdx = pMol.indexOf( (MolAtom)baseAtoms.firstElement() );
		// The second ordering is anchored at the first base atom's position in ringOrder.
		int reorderBaseOrderIdx = intArrayContains(ringOrder, reorderBaseAtomIdx);

		int dirOrderIdx = -1;

		if (reorderBaseOrderIdx == ringOrder.length -1) {
			dirOrderIdx = 0;
		} else if (reorderBaseOrderIdx == 0) {
			dirOrderIdx = ringOrder.length -1;
		} else {
			dirOrderIdx = reorderBaseOrderIdx + 1;
		}


		int[] reordered = reorderRing(reorderBaseOrderIdx, dirOrderIdx, ringOrder);
		for (int i = 0; i < baseAtoms.size(); i++) {
			MolAtom a1 = (MolAtom)baseAtoms.elementAt(i);
			MolAtom a2 = null;
			baseAtomIdx = pMol.indexOf(a1);
			baseOrderIdx = intArrayContains(reordered, baseAtomIdx);
			if (baseOrderIdx == reordered.length -1) {
				a2 = pMol.getAtom(reordered[0]);
			} else {
				a2 = pMol.getAtom(reordered[baseOrderIdx+1]);
			}

			String dirStr = new String();
			dirStr = dirStr + generateParentConnectionStr(a1, reordered);
			// has heteroAtom
			dirStr = dirStr + generateHWString(a1, a2, ringOrder);
			// added hydrogens
			dirStr = dirStr + generateAddedHString(a1, a2, ringOrder);
			dirStr = dirStr + generateConnectedGroupString(cFCGroups, a1, reordered);
			dirStr = dirStr + generateConnectedGroupString(cPGroups, a1, reordered);
			dirStr = dirStr + generateConnectedGroupString(cFGroups, a1, reordered);
			dirStr = dirStr + generateBranchNumString(a1, reordered);
			dirStr = dirStr + generateAlphabeticalString(a1, reordered);

			numStrs.add(dirStr);
			startingAtoms.add(a1);
			dirAtoms.add(a2);
		}
		// sort the numbering by lowest value
		Vector directionAtoms = sortNumbering(numStrs, startingAtoms, dirAtoms);

		// get the first element, this starting atom should be numbered 1
		MolAtom startAtom = (MolAtom)directionAtoms.firstElement();
		MolAtom directionAtom = (MolAtom)directionAtoms.elementAt(1);

		int startAtomIdx = pMol.indexOf(startAtom);
		int startIdx = intArrayContains(ringOrder, startAtomIdx);
		int dirAtomIdx = pMol.indexOf(directionAtom);
		int dirIdx = intArrayContains(ringOrder, dirAtomIdx);
		// The winner's positions are looked up in ringOrder before reorderRing rebuilds the path.
		reordered = reorderRing(startIdx, dirIdx, ringOrder);

		int maxIdx = 0;
		for( int i = 0; i < reordered.length; i++) {
			if (maxIdx < reordered[i]) {
				maxIdx = reordered[i];
			}
		}
		IUPAC_Numbering = new int[maxIdx+1];
		numOrder = reordered;
		for (int i =0; i < reordered.length; i ++) {
			IUPAC_Numbering[reordered[i]] = i+1;
		}

	}

	// the vector starts with numeric valued labels and then appends
	// string like valued labels and respects the permutation order
	// defined by DB_MAP2
	Vector sortLabelledAtoms(int[] gi) {
		// Splits the matched atoms into numeric and non-numeric labels, sorts each group by
		// naturalCompare while keeping invariants paired, and returns the numeric group first. gi
		// is rewritten in place to the new order. Example: labels "2", "1", "a" give the order 1,
		// 2, a.
		Vector aV = new Vector();
		Vector DB_atomLabels = new Vector();
		Vector numOnlyLabelled = new Vector();
		Vector numOnlyGI = new Vector();
		Vector stringLabelled = new Vector();
		Vector stringGI = new Vector();
		// gi is read in queryIndices order, so its entries must line up with queryIndices.
		for (int i = 0; i < queryIndices.length; i++) {
			MolAtom a = pMol.getAtom(queryIndices[i]);
			String label = getAtomLabel(a);
			// separate into numbered only labelled atoms and string like atoms
			try {
				// A null label also fails parsing, so it joins the non-numeric group.
				int num = Integer.valueOf(label).intValue();
				// its numeric
				numOnlyLabelled.add(a);
				numOnlyGI.add(new Integer(gi[i]));
			} catch(java.lang.NumberFormatException nfe) {
			// its string like
			stringLabelled.add(a);
			stringGI.add(new Integer(gi[i]));				
			}
			DB_atomLabels.add(label);
		}
		// sort the numbered atoms
		for (int i =
				numOnlyLabelled.size() - 1; i >= 0; i--) {
			// A bubble sort that swaps only when the upper label compares lower, so equal labels
			// keep their order.
			for (int j = 1; j <= i; j++) {
				MolAtom topAtom = (MolAtom)numOnlyLabelled.elementAt(j);
				MolAtom bottomAtom = (MolAtom)numOnlyLabelled.elementAt(j - 1);
				Integer topGI = (Integer)numOnlyGI.elementAt(j);
				Integer bottomGI = (Integer)numOnlyGI.elementAt(j - 1);

				String topStr = getAtomLabel(topAtom);
				String bottomStr = getAtomLabel(bottomAtom);
				if (naturalCompare(topStr, bottomStr) < 0) {
					numOnlyLabelled.setElementAt(bottomAtom, j);
					numOnlyLabelled.setElementAt(topAtom, j - 1);
					numOnlyGI.setElementAt(bottomGI, j);
					numOnlyGI.setElementAt(topGI, j - 1);
				}
			}
		}
		// sort the string like labelled atoms
		for (int i =
				stringLabelled.size() - 1; i >= 0; i--) {
			for (int j = 1; j <= i; j++) {
				MolAtom topAtom = (MolAtom)stringLabelled.elementAt(j);
				MolAtom bottomAtom = (MolAtom)stringLabelled.elementAt(j - 1);
				Integer topGI = (Integer)stringGI.elementAt(j);
				Integer bottomGI = (Integer)stringGI.elementAt(j - 1);
				String topStr = getAtomLabel(topAtom);
				String bottomStr = getAtomLabel(bottomAtom);
				// use natural compares
				if (naturalCompare(topStr, bottomStr) < 0) {
					// swap them
					stringLabelled.setElementAt(bottomAtom, j);
					stringLabelled.setElementAt(topAtom, j - 1);
					stringGI.setElementAt(bottomGI, j);
					stringGI.setElementAt(topGI, j - 1);
				}
			}
		}
		// append label arrays together 
		// label internals/grinvs must be rewritten to
		// match new order
		for (int i = 0; i < numOnlyLabelled.size(); i++) {
			// Numeric atoms fill the front of gi and string atoms follow, offset by the size of
			// the numeric group.
			aV.add(numOnlyLabelled.elementAt(i));
			gi[i] = ((Integer)numOnlyGI.elementAt(i)).intValue();
		}
		for (int i = 0; i < stringLabelled.size(); i++) {
			aV.add(stringLabelled.elementAt(i));
			gi[i + numOnlyGI.size()] = ((Integer)stringGI.elementAt(i)).intValue();
		}
		return aV;
	}

	/**
	 * atomMaps takes precedence over labelHash, and its values are cast to Integer; returns null
	 * when neither holds the atom.
	 */
	String getAtomLabel(MolAtom a) {
		String label = null;
		if (atomMaps != null) {
			Object aMap = atomMaps.get(a);
			if (aMap != null) {
				label = ((Integer)aMap).toString();
			}
		}
		if (label == null && labelHash != null) {
			label = (String)labelHash.get(a);
		}
		return label;
	}

	/**
	 * Keeps atomMaps and labelHash in step. An Integer goes into both; a String goes into
	 * labelHash, and also into atomMaps when it parses as an integer, e.g. "4" but not "4a".
	 */
	void setAtomLabel(MolAtom a, Object label) {
		if (label instanceof Integer) {
			atomMaps.put(a, label);
			String strLabel = label.toString();
			labelHash.put(a, strLabel);
		} else if (label instanceof String) {
			labelHash.put(a, label);
			try {
				Integer newMap = new Integer( (String)label);
				atomMaps.put(a, newMap);
			}
			catch (NumberFormatException nfe) {
				// don't write a map
			}
		}
	}

	/**
	 * A preset connection atom makes generateIUPACNumbering use it instead of searching the
	 * parent.
	 */
	void setParentConnectionNode(int aNode) {
		parentConnectionAtom = aNode;
	}

	boolean isPrincipalRing() {
		return isPrincipalRing;
	}

	void setPrincipalRing(boolean flag) {
		isPrincipalRing = flag;
	}

	/**
	 * Only the first entry of each array is used; a null or empty array leaves the field
	 * unchanged.
	 */
	void setupConnectionNodes(int[] leafNodes, int[] parentNodes) {

		if (leafNodes != null && leafNodes.length > 0) {
			branchIdx = leafNodes[0];
		}
		if (parentNodes != null && parentNodes.length > 0) {
			locantIdx = parentNodes[0];
		}

	}

	/**
	 * getBenzoRingName reads the first ring added here.
	 */
	void addToFusedSet (RingSystem ring) {
		fusedTo.add(ring);
	}

	/**
	 * This must be set before findAllQueryRings runs, because the count checks index this array by
	 * atom index.
	 */
	void setRingAtomCounts(int[] raCount) {
		ringAtomCounts = raCount;
	}

	/**
	 * Returns "0" for a locantless prefix and the IUPAC number when it is non-negative. Otherwise
	 * it tries labelHash and then atomMaps, generating numbering first when there are no labels.
	 * Returns "-1" when all of these fail.
	 */
	String getAtomLocant(int atomIdx) {
		if (isLocantlessRingPrefix()) {
			return "0";
		}
		int locantNum = getIUPAC_Number(atomIdx);
		
		String atomLocant =	(locantNum < 0) ? new String() :
				new Integer(locantNum).toString();
		
		if (locantNum < 0) {
			// need to create the IUPAC numbering
			if (labelHash.size() == 0) {
				// Labels from retained or benzo numbering may be produced by this call.
				generateIUPACNumbering();
			}
			// check for this atom in the hash
			MolAtom labelKey = pMol.getAtom(atomIdx);
			atomLocant = (String)labelHash.get(labelKey);
			// An empty string or "-1" is treated as missing, and atomMaps is tried as the last
			// source.
			if ((atomLocant == null || atomLocant.equals("-1") ||
					atomLocant.length() == 0) && atomMaps != null && atomMaps.size() > 0) {
				// use the atom maps as the last resort
				Object mapObj = atomMaps.get(labelKey);
				if (mapObj instanceof String) {
					atomLocant = (String) mapObj;
				} else if (mapObj instanceof Integer) {
					atomLocant = ((Integer) mapObj).toString();
				}
			}
		}
		return (atomLocant == null) ? "-1" : atomLocant;
	}

	/**
	 * For a retained ring, an alternate name keyed by querySMI is preferred; the computed node
	 * name is used when none is stored.
	 */
	String getAlternatePHName(boolean isFunctionalised) {
		String nodeName = "";
		Hashtable altNameDict = dict.dAlternateNames;
		if (querySMI != null && isRetainedRing) {
			nodeName = (String)altNameDict.get(querySMI);
		}
		if (nodeName == null || nodeName.length() == 0) {
			nodeName = getNodeName(isFunctionalised);
		}
		return nodeName;
	}

	/**
	 * Decides once whether the query has two atoms with equal graph invariants. Example:
	 * invariants {5,3,5} make it symmetric.
	 */
	boolean isQuerySymmetric() {
		if (haveSymmetricQuery == UNDECIDED) {
			// unmappedQuery is built once, from originalQuery.clone(), with every atom map set to
			// 0. The removed maps are kept under the "mapHash" property.
			if (unmappedQuery == null ) {
				Hashtable mapHash = new Hashtable();
				unmappedQuery = originalQuery.clone();
				for (int i = 0; i < unmappedQuery.getAtomCount(); i++) {
					MolAtom a = unmappedQuery.getAtom(i);
					Integer map = new Integer(a.getAtomMap());
					a.setAtomMap(0);
					mapHash.put(a, map);
				}
				unmappedQuery.setPropertyObject("mapHash", mapHash);
			}
			int[] grinvs = new int[unmappedQuery.getAtomCount()];
			unmappedQuery.getGrinv(grinvs);
			boolean isSymmetric = false;
			// The search stops at the first equal pair.
			for (int i = 0; i < grinvs.length && !isSymmetric; i++) {
				for (int j = i + 1; j < grinvs.length && !isSymmetric; j++) {
					isSymmetric = (grinvs[i] == grinvs[j]) ? true : false;
				}
			}
			haveSymmetricQuery = (isSymmetric) ? TRUE : FALSE;
		}
		return haveSymmetricQuery == TRUE ? true : false;
	}

	int isFullySaturated() {
		if (isFullySaturated == UNDECIDED) {
			if (sAtoms == null) {
				findSaturatedAtoms();
			}
			// Returns TRUE or UNDECIDED, never FALSE. A ring that is not fully saturated stays
			// UNDECIDED and is checked again on each call, so callers must test for == TRUE.
			if (sAtoms.length == compositeIndices.length) {
				isFullySaturated = TRUE;
			} else {
				// Fallback count: unlike findSaturatedAtoms, this test accepts elements with
				// valence 2 whenever the valence is at most their coordination.
				int saturatedCount = 0;
				for (int i = 0; i < compositeIndices.length; i++) {
					MolAtom a = pMol.getAtom(compositeIndices[i]);
					int atno = a.getAtno();
					int coordination = a.getBondCount() + a.getImplicitHcount() + a.getExplicitHcount();
					if (atno == 6 && coordination == 4) {
						// degenerate case
						saturatedCount ++;
					} else {
						// the dictionary's valences stand by element symbol
						String valenceStr = (String)dict.hwValence.get(a.getSymbol());
						if (valenceStr != null) {
							int valence = Integer.valueOf(valenceStr).intValue();
							if (valence <= coordination) {
								saturatedCount ++;
							}
						}
					}
				}
				if (saturatedCount == compositeIndices.length) {
					isFullySaturated = TRUE;
				}
			}
		}
		return isFullySaturated;
	}

	// Seniority: the ring with more atoms is senior
	boolean isSeniorTo(RingSystem r) {
		int[] rIdx = r.getCompositeIndices();
		// Only a strictly larger ring is senior, so two rings of equal size return false both
		// ways.
		return (rIdx.length < compositeIndices.length) ? true : false;
	}

	String getQueryMolSMI() {
		return (originalQuery == null)? null : originalQuery.toFormat("smiles:z");
	}

	int nitrogenCount() {
		int nCount = 0;
		for (int i = 0; i < compositeIndices.length; i++) {
			MolAtom a = pMol.getAtom(compositeIndices[i]);
			int atno = a.getAtno();
			if (atno == 7) {
				nCount++;
			}
		}
		return nCount;
	}

	int getSeniorityOrder() {
		// see if it has any of the atoms in the rsAtoms list
		// if so, return its position + 1
		// otherwise, return 0

		int so = 0;
		for (int i = 0; i < compositeIndices.length && so == 0; i++) {
			MolAtom a = pMol.getAtom(compositeIndices[i]);
			// The first ring atom whose element is listed decides the result. Example: if that
			// atom has atomic number 16 (index 5 in rsAtoms), the result is 6.
			int order = intArrayContains(rsAtoms, a.getAtno());
			if (order >= 0) {
				so = order + 1;
			}
		}
		return so;
	}

	boolean isHeteroRing() {
		boolean isHR = false;
		// Only FALSE and TRUE are cached. When no heteroatom is found, the flag stays UNDECIDED and
		// the ring is scanned again next time.
		switch (isHeteroRing) {
		case FALSE:
			isHR = false;
			break;
		default:
			// does it have any atoms other than carbon
			for (int i = 0; i < compositeIndices.length && !isHR; i++) {
				MolAtom a = pMol.getAtom(compositeIndices[i]);
				int atno = a.getAtno();
				// C and H
				if (atno != 6 && atno != 1) {
					isHR = true;
					isHeteroRing = TRUE;
				}
			}
			break;
		case TRUE:
			isHR = true;
			break;
		}
		return isHR;
	}

	/**
	 * Presets the cached answer of isHeteroRing, which then skips its scan.
	 */
	void setHeteroRingFlag(boolean flag) {
		if (flag) {
			isHeteroRing = TRUE;
		} else {
			isHeteroRing = FALSE;
		}
	}

	String getPrefixName() {
		return getNodeName(false);
	}

	String getSuffixName(){
		return getNodeName(false);
	}

	Vector getSaturatedAtoms() {
		if (saturatedAtoms == null) {
			findSaturatedAtoms();
		}
		return saturatedAtoms;
	}

	boolean isRetainedRing() {
		return isRetainedRing;
	}
	void setRetainedFlag(boolean flag) {
		isRetainedRing = flag;
	}

	void addToIndicatedHs(MolAtom a) {
		if (indicatedHydrogens == null) {
			indicatedHydrogens = new Vector();
		}
		indicatedHydrogens.add(a);
	}
	Vector getIndicatedHs() {
		return indicatedHydrogens;
	}

	int[] newPath(MolAtom root, MolAtom base, int[] path, int[] gi) {
		return path;
	}

	boolean isIndicatedHAssigned() {
		return indicatedHAssigned;
	}

	void setIndicatedHAssigned(boolean flag) {
		indicatedHAssigned = flag;
	}

	void setIndicatedHStr(String str) {
		indicatedHStr = str;
	}

	String getIndicatedHStr() {
		return (indicatedHStr == null)? "" : indicatedHStr;
	}

	void setDictName(String n) {
		dictName = n;
	}

	void setFused(boolean flag) {
		isFused = flag;
	}

	boolean getFused() {
		return isFused;
	}
	/**
	 * True when dictName contains "benzo" or a benzo parent is set.
	 */
	boolean isBenzoRing() {
		boolean isBenzo = false;
		if((dictName != null && dictName.indexOf("benzo") >= 0) ||
			getBenzoParent() != null) {
			isBenzo = true;
		}
		return isBenzo;
	}

	String getBenzoRingName() {
		String benzoName = "";
		// Names a benzo-fused hetero ring as hydro prefix + added H + heteroatom locants + "-" +
		// dictName + the tail of the hetero ring's own name. It requires the first fused ring to
		// be exactly the smallest hetero ring from ringSet. Returns an empty string otherwise.
		Vector provRings = new Vector();

		// find the particular ring that corresponds to the name
		for (int i = 0; i < ringSet[0].length; i++) {
			int[] r = ringSet[0][i];
			if (containsHeteroAtom(r) &&
					intArrayContains(r, compositeIndices)) {
				provRings.add(r);
			}
		}
		for (int i = 0; i < ringSet[1].length; i++) {
			int[] r = ringSet[1][i];
			if (containsHeteroAtom(r) &&
					intArrayContains(r, compositeIndices)) {
				provRings.add(r);
			}
		}

		// choose the smallest ring
		int[] hwRingIdx = null;
		// With several candidates, the smallest ring below the composite's size is taken.
		if (provRings.size() == 1) {
			hwRingIdx = (int[])provRings.firstElement();
		} else {
			int size = compositeIndices.length;
			for (int i = 0; i < provRings.size(); i++) {
				int[] r = (int[])provRings.elementAt(i);
				if (r.length < size) {
					size = r.length;
					hwRingIdx = r;
				}
			}
		}

		RingSystem hwRing = null;
		String heteroLocant = new String();

		// if there is more than 1 hwatom then the name should coincide with the composite index
		hwRing = (RingSystem)fusedTo.firstElement();
		// fusedTo must be non-empty; its first ring is the one compared with the chosen hetero
		// ring.
		int[] rsIdx = hwRing.getCompositeIndices();

		// The fused ring is named as a principal ring so that its heteroatom classes and hydrogens
		// are filled before they are read below.
		if (rsIdx.length == hwRingIdx.length && intArrayContains(rsIdx, hwRingIdx)) {

			hwRing.setDictionary(dict);
			hwRing.setPrincipalRing(true);
			String hwName = hwRing.getNodeName();
			// match up the heteroatoms to the 5/6 part of the ring
			// hetero locants are fixed
			// all the hatoms have atom maps - mapped to the collapsed structure
			// filter them out

			Vector hwClasses = hwRing.hAtomClasses;
			// Heteroatom locants are this system's labels for the fused ring's atoms, sorted
			// within each class and joined with commas.
			if (hwClasses != null) {
				for (int i = 0; i < hwClasses.size(); i++) {
					Vector haClass = (Vector)hwClasses.elementAt(i);
					Vector hLocants = new Vector();
					for (int j = 0; j < haClass.size(); j++) {
						MolAtom a = (MolAtom)haClass.elementAt(j);
						int aIdx = pMol.indexOf(a);
						String lLabel = getLocantLabel(aIdx);
						hLocants.add(lLabel);
					}
					hLocants = naturalSort(hLocants);
					for (int j = 0; j < hLocants.size(); j++) {
						heteroLocant = heteroLocant + (String)hLocants.elementAt(j);
						heteroLocant = heteroLocant + ',';
					}
				}
			}
			// This removes the trailing comma.
			if (heteroLocant.length() > 1) {
				heteroLocant = heteroLocant.substring(0, heteroLocant.length() - 1);
			}
			// get the correct hwName
			int lastDash = hwName.lastIndexOf('-') + 1;
			// Only the text after the last hyphen of the fused ring's name is kept, so "x-y-z"
			// becomes "z".
			if (lastDash > 0) {
				hwName = hwName.substring(lastDash);
			}
			// When that tail starts with "o", the last character of dictName is dropped.
			if (hwName.startsWith("o")) {
				dictName = dictName.substring(0, dictName.length() - 1);
			}

			String aHstr = makeAddedHString(hwRing.addedHydrogens);
			Vector iHV = makeIndicatedHVector(hwRing.indicatedHydrogens);
			if (iHV != null && iHV.size() == 1 && aHstr.length() == 0) {
				// use the single indicated hydrogen as added hydrogen
				aHstr = (String)iHV.firstElement() + "H-";
				iHV.clear();
			}

			// need to collect all the saturated atoms of the benzene part
			int[] benzenePart = new int[6];
			// benzenePart holds atoms outside the fused hetero ring plus the joint atoms, with
			// room for six.
			int bc = 0;
			for (int i = 0; i < compositeIndices.length; i++) {
				MolAtom a = pMol.getAtom(compositeIndices[i]);
				if (intArrayContains(rsIdx, compositeIndices[i]) < 0 ||
						isBenzoJointAtom(a)) {
					benzenePart[bc] = compositeIndices[i];
					bc++;
				}
			}

			// find saturated ring atoms in benzene part
			Vector benzeneSaturatedAtoms = new Vector();
			// An atom with exactly two single bonds inside the benzene part counts as saturated.
			for (int i = 0; i < benzenePart.length; i++) {
				MolAtom a = pMol.getAtom(benzenePart[i]);
				int singleCount = 0;
				for (int j = 0; j < a.getBondCount(); j++) {
					MolBond b = a.getBond(j);
					MolAtom other = b.getOtherAtom(a);
					int otherIdx = pMol.indexOf(other);
					if (intArrayContains(benzenePart, otherIdx) >= 0 &&
							b.getType() == MolBond.SINGLE) {
						singleCount++;
					}
				}
				if (singleCount == 2) {
					benzeneSaturatedAtoms.add(a);
				}
			}
			// get the benzenePart locants
			Vector saturatedLabels = new Vector();
			for (int i = 0; i < benzeneSaturatedAtoms.size(); i ++) {
				MolAtom a = (MolAtom)benzeneSaturatedAtoms.elementAt(i);
				saturatedLabels.add(getAtomLabel(a));
			}
			// add the hydrogen bearing indicated hatoms
			for (int i = 0; i < iHV.size(); i++) {
				saturatedLabels.add(iHV.elementAt(i));
			}
			// The saturated benzene labels and the remaining indicated-hydrogen labels are sorted
			// together into one hydro list.
			saturatedLabels = naturalSort(saturatedLabels);
			String iHstr = "";
			for (int i = 0; i < saturatedLabels.size(); i++) {
				iHstr = iHstr + (String)saturatedLabels.elementAt(i);
				if (i < saturatedLabels.size() - 1) {
					iHstr = iHstr + ",";
				}
			}

			// When a hydro prefix exists, the fragment wrapper is also told to use parentheses.
			if (iHstr.length() > 0) {
				iHstr = iHstr + "-" + getMultiplier(saturatedLabels.size()) + "hydro-";
				fragNameWrapper.setParentheses(true);
			}
			benzoName = iHstr +
					aHstr + heteroLocant +
					"-" + dictName + hwName;
		}
		return benzoName;
	}

	/**
	 * Returns the atoms' labels in natural order; the vector is empty when the input is null or
	 * empty.
	 */
	Vector makeIndicatedHVector(Vector hwHs) {
		Vector iHs = new Vector();
		if (hwHs != null && hwHs.size() > 0) {
			for (int i = 0; i < hwHs.size(); i++) {
				MolAtom a = (MolAtom)hwHs.elementAt(i);
				int aIdx = pMol.indexOf(a);
				iHs.add(getLocantLabel(aIdx));
			}
			iHs = naturalSort(iHs);
		}
		return iHs;
	}

	/**
	 * Example: atoms labelled 4 and 1 give "1H,4H-".
	 */
	String makeAddedHString(Vector hwHs) {
		String aHstr = "";
		if (hwHs != null && hwHs.size() > 0) {
			Vector aHs = new Vector();
			for (int i = 0; i < hwHs.size(); i++) {
				MolAtom a = (MolAtom)hwHs.elementAt(i);
				int aIdx = pMol.indexOf(a);
				aHs.add(getLocantLabel(aIdx));
			}
			aHs = naturalSort(aHs);
			for (int i = 0; i < aHs.size(); i++) {
				aHstr = aHstr + (String)aHs.elementAt(i);
				aHstr = aHstr + "H";
				if (i < aHs.size() - 1) {
					aHstr = aHstr + ',';
				}
			}
			aHstr = aHstr + "-";
		}
		return aHstr;
	}

	void setRingSet(int[][][] rs) {
		ringSet = rs;
	}

	/**
	 * Computes ringSet once from pMol with fixed arguments; an existing set, including one passed
	 * to setRingSet(int[][][]), is kept.
	 */
	void setRingSet() {
		if (ringSet == null) {
			ringSet = pMol.getAromaticAndAliphaticRings(2, true, true, 0, 0);
		}
	}

	/**
	 * Returns false when the query molecule's name contains "noh"; the name must be non-null.
	 */
	boolean hasHModifiers() {
		boolean hasHModifiers = true;
		Molecule queryMol = getOriginalQuery();
		String queryProperty = queryMol.getName();
		if (queryProperty.indexOf("noh") >= 0) {
			hasHModifiers = false;
		}
		return hasHModifiers;
	}
// needed for fused benzo Ring Name
	boolean isBenzoJointAtom(MolAtom a) {
		// Counts the rings of ringSet that contain the atom; exactly three memberships mark a
		// joint atom, so 2 or 4 give false.
		boolean isJointAtom = false;
		int membershipCount = 0;
		int aIdx = pMol.indexOf(a);
		// count how often the atom occurs in the aromatic
		// and aliphatic rings
		if (ringSet == null) {
			setRingSet();
		}
		// ringSet is filled first when null, so this works before any explicit setRingSet call.
		for (int i = 0; i < ringSet.length; i++) {
			int[][] ringType = ringSet[i];
			for (int j = 0; j < ringType.length; j++) {
				int[] ring = ringType[j];
				if (intArrayContains(ring, aIdx) >= 0) {
					membershipCount ++;
				}
			}
		}
		isJointAtom = (membershipCount == 3) ? true : false;
		return isJointAtom;
	}

	String getSubstName() {
		return getDictName();
	}

	String getDictName() {
		return dictName;
	}

	void setBenzoParent(RingSystem bp) {
		benzoParent = bp;
	}

	RingSystem getBenzoParent() {
		return benzoParent;
	}

}
