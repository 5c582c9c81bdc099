package beldetia.marvin.modules.nameexport;

import beldetia.marvin.syng.IUPACDict;
import beldetia.marvin.syng.RingSystem;
import beldetia.marvin.syng.SSS;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Hashtable;
import java.util.Vector;

public class RetainedNames
{
	Molecule unmappedQuery;

	public static void main(String[] args){
		String smiles = "C1=CC2C=CC=CC2C=C1";
		Molecule m = Util.moleculeFromSmiles(smiles);
		SimplePart namer = new RetainedNames().get(m, null);
		System.out.println(namer.nameDescriptor(null, null, false, false));
	}


	final static IUPACDict dict = new IUPACDict(false);

	/**
	 * Search.cyclic is tried first, then the heterocyclic dictionary, then the hydrocarbon one.
	 * The first hit wins, and null means no retained name.
	 */
	SimplePart get(Molecule m, int[] atomIndexMap){
		SimplePart res = Search.cyclic(m, atomIndexMap);
		if (res != null)
			return res;

		// The molecule is cloned so that aromatize() leaves the caller's molecule unchanged.
		m = m.cloneMolecule();
		m.aromatize();
		SSS mcs_mod = new SSS();
		mcs_mod.setSSSMode(true);

		// let's apply the recognition along dictionary entries...
		res = get(m, atomIndexMap, mcs_mod, dict.hetRingParentSMARTS, dict.hetRingParentMols, dict.hetRingParentNames);
		if (res != null)
			return res;
		res = get(m, atomIndexMap, mcs_mod, dict.getHCRingParentSMARTS(), dict.getHCRingParentMols(), dict.getHCRingParentNames());
		if (res != null)
			return res;
		return res;
	}

	private SimplePart get(Molecule m, int[] atomIndexMap, SSS mcs_mod, Vector carbonRingsSM, Hashtable queries, Hashtable names) {

		// get molecule attribute used in multiple calculations
		int targetSize = m.getAtomCount();

		// loop over every substructure in the dictionary
		for (int i = 0; i < carbonRingsSM.size(); i++)
		{
			String ringSM = (String)carbonRingsSM.elementAt(i);

			Molecule queryMol = (Molecule) queries.get(ringSM);
			// Only queries with exactly as many nodes and edges as the molecule are tried, so any
			// match spans the whole molecule.
			if (queryMol.getNodeCount() != m.getNodeCount() ||
					queryMol.getEdgeCount() != m.getEdgeCount())
				continue;
			// Query names containing "exact" keep hybridization and bond-type checks; all others
			// ignore both. Since mcs_mod is shared, both flags are reset for every query.
			boolean doIgnoreProperties = isHybridizationAndBondTypeIgnored(queryMol);
            mcs_mod.setIgnoreHybridization(doIgnoreProperties);
            mcs_mod.setIgnoreBondType(doIgnoreProperties);
			int[][] querySSSR = queryMol.getSSSR();
			// These size and ring-count filters run before the search.
			if (targetSize < queryMol.getAtomCount() || querySSSR.length > m.getSSSR().length)
				continue;

			mcs_mod.setMolecules(queryMol, m);
			// find the first mapping of the current query against the whole molecule
			if (mcs_mod.findFirst()){
				int[] res = mcs_mod.getResult();
				RingSystem r = new RingSystem(m);
				r.setDictionary(dict);
				// we have a substructure match, so we create a RingSystem object and initialise it
				r.setQueryIndices(res);

				// we store the information of the mapping found by the comparison
				r.storeAtomMaps(queryMol, res);

				// we sort the indices
				res = RingSystem.bubbleSort(res);
				r.setCompositeIndices(res);
				r.isRetainedRing = true;
				r.componentSMI = ringSM;
				r.originalQuery = queryMol;

				r.dictName = (String)names.get(ringSM);
				// Set flags for components that have to be treated specially during numbering
				r.assignRetainedNumbering();

				// Locants are indexed by atom index and taken from the labels set by
				// assignRetainedNumbering.
				int[] numbering = numbering(m, r.labelHash);

				final String fullname = (String)names.get(ringSM);
				// Benzene gets a Monocycle with no numbering: both descriptor entries are null.
				if (fullname.equals("benzene")){
					return new Monocycle(m, atomIndexMap){
						void analyseSaturation(){}
						int[][][] recognize() {
							return new int[][][]{{null, null}};
						}

						String nameDescriptor(int[] descriptor, int[] numbering, boolean isHetero, boolean omitSuffix) {
							return fullname;
						}
						boolean hasRetainedName(){
							return true;
						}
						boolean ignoreHeteroAtoms(){
							return true;
						}
						boolean canOmitLocant() {
							return modifiers.canOmitLocants();
						}
					};
				}
				return new SimplePart(m, atomIndexMap){
					// Field initializers run after the SimplePart constructor, so this is still
					// false during it and any analyseSaturation call from there is skipped. The
					// block below then runs it once.
					boolean initialized = true;
					{
						analyseSaturation();
					}
					void analyseSaturation(){
						if (initialized)
							super.analyseSaturation();
					}
					int[][][] recognize() {
						return new int[][][]{{null, numbering}};
					}

					String nameDescriptor(int[] descriptor, int[] numbering, boolean isHetero, boolean omitSuffix) {
						return fullname;
					}
					boolean hasRetainedName(){
						return true;
					}
					boolean hasSaturatedBase(){
						// Names ending in "ene" count as unsaturated bases.
						return !fullname.endsWith("ene");
					}

					boolean ignoreHeteroAtoms(){
						return true;
					}
					boolean canOmitLocant() {
						// The locant may be omitted only when the first atom's locant is 0.
						return numbering[0] == 0;
					}
					boolean cyclic(){
						return true;
					}
				};
			}
		}
		return null;
	}


	static boolean isHybridizationAndBondTypeIgnored(Molecule query) {
		boolean doIgnoreProperties = true;

		String queryModifier = query.getName();
		if( queryModifier.indexOf("exact") >= 0 )
		{
			doIgnoreProperties = false;
		}

		return doIgnoreProperties;
	}


	int[] numbering(Molecule m, Hashtable labels){
		int[] res = new int[m.getNodeCount()];
		for (int i = 0; i < m.getNodeCount(); i++){
			MolAtom a = m.getAtom(i);
			String label = (String)labels.get(a);
			res[i] = Util.locant(label);
		}
		return res;
	}


	void assignRetainedNumbering (Molecule pMol, int[] compositeIndices)
	{
		// ab ovo - init
		Hashtable labelHash = new Hashtable();

		boolean hasAnyLabel = false;
		boolean allAtomsLabelled = true;


		// Fill labelHash with the atoms of the composite for the key, and the label as the entry.
		// If there's atom aliases or atom maps => use that value.
		// Otherwise the atom is recorded as unlabelled.
		for (int i = 0; i < compositeIndices.length; i++)	{
			// Atoms with a non-empty alias get it as their label. Any atom without a label clears
			// allAtomsLabelled.
			MolAtom a = pMol.getAtom(compositeIndices[i]);
			String aliasLabel = a.getAliasstr();
			int atomMap = a.getAtomMap();
			MolAtom atomKey = pMol.getAtom(compositeIndices[i]);

			if (aliasLabel != null && aliasLabel.length() > 0){
				hasAnyLabel = true;
				labelHash.put(atomKey, aliasLabel);
			}
			else if (atomMap != 0){
				hasAnyLabel = true;
				labelHash.put(atomKey, Integer.toString(atomMap));
			}
			else{
				allAtomsLabelled = false;
			}
		}

		// For a symmetric query, ring atoms are reordered by label before numbering.
		if (isQuerySymmetric(pMol)){

			// get a new order of ring atoms according to their labels
			int gi[] = new int[unmappedQuery.getAtomCount()];
			unmappedQuery.getGrinv(gi);
			Vector sortedAtoms = sortLabelledAtoms(pMol, gi, compositeIndices);

			MolAtom firstAtom = (MolAtom)sortedAtoms.firstElement();
			int baseGrinv = gi[0];
			Vector baseAtoms = new Vector();
			for (int i = 0; i < sortedAtoms.size(); i++)	{
				MolAtom a = (MolAtom) sortedAtoms.elementAt(i);
				if (gi[i] == baseGrinv)	{
					baseAtoms.add(a);
				}
			}

			// re-order the ring atoms
			int[] ringOrder  = new int[sortedAtoms.size()];
			for (int i = 0; i < ringOrder.length; i++){
				MolAtom a = (MolAtom) sortedAtoms.elementAt(i);
				ringOrder[i] = pMol.indexOf(a);
			}

			// Generate symmetric numbering if no atom of the composite is labelled
			if ( !hasAnyLabel )	{
				generateSymmetricNumbering( pMol, baseAtoms, ringOrder);
			}
		}
	}

	void generateSymmetricNumbering( Molecule pMol, Vector baseAtoms, int[] ringOrder)	{
		Vector ends = new Vector();
		Vector middles = new Vector();
		Vector others = new Vector();
	}



	boolean isQuerySymmetric(Molecule originalQuery){
		// The copy with atom maps cleared is built once and cached. Later calls reuse it whatever
		// molecule is passed, and the original maps are kept under "mapHash".
		if (unmappedQuery == null){
			Hashtable mapHash = new Hashtable();
			unmappedQuery = (Molecule) originalQuery.clone();
			for (int i = 0; i < unmappedQuery.getAtomCount(); i++){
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
		// The query counts as symmetric as soon as any two atoms share a graph invariant.
		for (int i = 0; i < grinvs.length && !isSymmetric; i++)	{
			for (int j = i+1; j < grinvs.length && !isSymmetric; j++)
				isSymmetric = (grinvs[i] == grinvs[j]);
		}
		return isSymmetric;
	}


	Vector sortLabelledAtoms( Molecule pMol, int[] gi, int[] queryIndices) 	{

		Vector aV = new Vector();
		Vector DB_atomLabels = new Vector();
		for (int i = 0; i < queryIndices.length; i++){
			MolAtom a = pMol.getAtom(queryIndices[i]);
			String label = getAtomLabel(a);

			aV.add(a);
			DB_atomLabels.add(label);
		}

		// Bubble sort by label in natural order. gi is swapped in step so that gi[i] stays with
		// the atom at position i, which changes the caller's array.
		for (int i = aV.size()-1; i >= 0; i--)	{
			for (int j = 1; j <= i; j++){
				MolAtom topAtom = (MolAtom) aV.elementAt(j);
				MolAtom bottomAtom = (MolAtom) aV.elementAt(j-1);
				int topGI  = gi[j];
				int bottomGI  = gi[j-1];
				String topStr = getAtomLabel(topAtom);
				String bottomStr = getAtomLabel(bottomAtom);
				int cmpResult = naturalCompare(topStr,bottomStr);
				if (cmpResult < 0)	{
					aV.setElementAt(bottomAtom, j);
					aV.setElementAt(topAtom, j-1);
					gi[j] = bottomGI;
					gi[j-1] = topGI;
				}
			}
		}

		return aV;
	}

	String getAtomLabel(MolAtom a){
		return null;
	}




	/**
	 * Digit runs compare by numeric value, so "a2" sorts before "a10". A null string sorts before
	 * a non-null one, and two nulls are equal. Spaces and zeros before each character are skipped.
	 */
	int naturalCompare(String a, String b){
		int cmpResult;

		int ia = 0, ib = 0;
		int nza = 0, nzb = 0;
		char ca, cb;

		/* -- At least one string is missing - no string comparison possible */
		if( a == null || b == null )	{
			/* -- A missing string sorts first */
			if( a == null && b != null )
				{ cmpResult = -1; }
			else if( a != null && b == null )
				{ cmpResult = 1; }
			else
				{ cmpResult = 0; }
		}else	{
			while( true ){
				nza = nzb = 0;

				ca = charAt( a, ia );
				cb = charAt( b, ib );

				/* skip whitespace and leading zeroes */
				while( Character.isSpaceChar( ca ) || ca == '0' ){
					if( ca == '0' )
						{ nza++; }
					else
						/* only count consecutive zeroes */
						{ nza = 0; }

					ca = charAt( a, ++ia );
				}

				while( Character.isSpaceChar( cb ) || cb == '0' ){
					if( cb == '0' )
						{ nzb++; }
					else
						/* only count consecutive zeroes */
						{ nzb = 0; }

					cb = charAt( b, ++ib );
				}

				/* Process run of digits */
				if( Character.isDigit( ca ) && Character.isDigit( cb ) )
					if( ( cmpResult = compareRight( a.substring(ia), b.substring(ib) ) ) != 0 )
					{ return cmpResult; }

				if( ca == '\0' && cb == '\0' )
					/* The strings compare the same. Compare number of leading zeroes */
					{ return nza - nzb; }

				if( ca < cb )
					{ return -1; }
				else if( ca > cb )
					{ return +1; }

				++ia;
				++ib;
			}
		}

		return cmpResult;
	}

	/**
	 * Past the end this returns char 0, which the comparisons treat as the end of the string.
	 */
	static char charAt(String s, int i){
		if( i >= s.length() )
			{ return 0; }
		else
			{ return s.charAt(i); }
	}

	/**
	 * A longer digit run wins: "12" against "9" gives +1. For runs of equal length the first
	 * differing digit decides: "35" against "37" gives -1.
	 */
	int compareRight (String a, String b){
		int bias = 0;
		int ia = 0;
		int ib = 0;
		boolean cmpComplete = false;

		/* The longest run of digits wins.
	That aside, the first differing digit decides, but we can't know
	that it will until we've scanned both numbers to know
	that they have the same magnitude, so we remember it in
	BIAS.
	 */
		while (!cmpComplete){
			char ca = charAt(a, ia);
			char cb = charAt(b, ib);

			if (!Character.isDigit(ca) && !Character.isDigit(cb)){
				cmpComplete = true;
			}
			else if (!Character.isDigit(ca)){
				// a has a smaller run
				bias = -1;
				cmpComplete = true;
			}
			else if (!Character.isDigit(cb)){
				// b has a smaller run
				bias = +1;
				cmpComplete = true;
			}
			// a has the smaller digit at the first difference
			else if (ca < cb){
				if (bias == 0){
					bias = -1;
				}
			}
			// a has the bigger digit at the first difference
			else if (ca > cb){
				if (bias == 0){
					bias = +1;
				}
			}
			else if (ca == 0 && cb == 0){
				cmpComplete = true;
			}

			ia++;
			ib++;
		}
		return bias;
	}
}
