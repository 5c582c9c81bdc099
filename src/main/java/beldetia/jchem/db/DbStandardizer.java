/*
 * Standardizes molecules for database storage and search. Depending on table type, search type and
 * whether a structure has Markush features, it uses a configured Standardizer, Markush-specific
 * aromatization or plain aromatization. Several methods change the shared Standardizer before
 * calling standardize: they set its active group and switch the "removeexplicith" task on or off,
 * and those settings stay on the instance for later calls. Legacy integer ids are mapped to enums
 * to decide hydrogen handling. cacheAromatizationMethod stores which aromatize task the
 * standardizer runs as a property on the molecule.
 */
package beldetia.jchem.db;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.enumeration.supergraph.MarkushAromata;
import beldetia.enumeration.supergraph.Supergraph;
import beldetia.license.LicenseException;
import beldetia.reaction.Standardizer;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchOptions;
import beldetia.struc.Molecule;

public class DbStandardizer {

	public static boolean enabled = true;

	static public enum HydrogeneOptions {
		RemoveH, None
	}

	public enum CxQueryType {
		NO_SCREEN(0), NO_ABAS(1), SUBSTRUCTURE(2), SIMILARITY(3), FULL(4), DUPLICATE(5), SUPERSTRUCTURE(6), FULL_FRAGMENT(
				7), MARKUSH_MCS(8);
		private int id;

		private CxQueryType(final int legacyId) {
			id = legacyId;
		}

		/**
		 * Finds the constant by a linear scan over the legacy ids, so an id outside 0 to 8 throws
		 * a RuntimeException.
		 */
		public static CxQueryType fromLegacyId(final int id) {
			for (final CxQueryType tableType : values()) {
				if (tableType.id == id) {
					return tableType;
				}
			}
			throw new RuntimeException("unknown search typeId:" + id);
		}

	}

	public enum CxTableType {
		/**
		 * The legacy ids 0 to 4 are the same integers the methods below test directly, where 3 is
		 * the Markush library and 4 is query structures.
		 */
		Molecules(0, HydrogeneOptions.RemoveH), //
		Reactions(1, HydrogeneOptions.RemoveH), //
		AnyStructures(2, HydrogeneOptions.None), //
		MarkushLibrary(3, HydrogeneOptions.None), //
		QueryStructures(4, HydrogeneOptions.RemoveH);

		private int id;

		private CxTableType(final int legacyId, final HydrogeneOptions hydrogenOptions) {
			id = legacyId;
		}

		public static CxTableType fromLegacyId(final int id) {
			for (final CxTableType tableType : values()) {
				if (tableType.id == id) {
					return tableType;
				}
			}
			throw new RuntimeException("unknown table typeId:" + id);
		}

	}

	/**
	 * When optionals is true, the "target" group runs with explicit-hydrogen removal active; when
	 * false, the "query" group runs with that task made inactive. A SearchException is printed and
	 * not rethrown, so the caller is not told about the failure.
	 */
	public static void standardize_TABLEINFO(final Molecule mol, final Standardizer pStandardizer,
			final boolean optionals) {
		if (pStandardizer != null) {
			try {
				if (optionals) {
					pStandardizer.setActiveGroup("target");
					pStandardizer.removeInactiveTasks("removeexplicith");
				} else {
					pStandardizer.setActiveGroup("query");
					pStandardizer.addInactiveTasks("removeexplicith");
				}
				pStandardizer.standardize(mol);
			} catch (final SearchException e) {
				e.printStackTrace();
			}
		} else {
			// Without a standardizer, hydrogen atoms are removed only in the optionals case, and
			// aromatization always follows.
			if (optionals) {
				Hydrogenize.removeHAtoms(mol, 0);
			}
			mol.aromatize();
		}
	}

	public static void standardize_JCS(final Molecule mol, final Standardizer pStandardizer, final int searchType) {
		// A full search keeps explicit hydrogens, and every other search type removes them.
		final boolean optionals = searchType != SearchConstants.FULL;
		standardize_TABLEINFO(mol, pStandardizer, optionals);
	}

	public static void standardize_UH(final Molecule mol, final Standardizer standardizer, final int tableType) {
		// Query tables (4) keep explicit hydrogens, and Markush libraries (3) skip the
		// standardizer entirely.
		final boolean optionals = tableType != 4;
		final int searchType = 5;//cDuplicate
		if (tableType == 3) {
			final MarkushAromata ma = new MarkushAromata();
			ma.aromatize(mol);
		} else {
			standardize_TABLEINFO(mol, standardizer, optionals);
		}

	}

	public static void standardize_JCS2(final Molecule queryMol, final Standardizer standardizer, final int searchType,final int tableType)
			throws SearchException, LicenseException {
		final boolean emptyQuery = queryMol.getAtomCount() == 0;
		// An empty query is never treated as Markush, so the Markush check is not run on it.
		final boolean isMarkushQuery = emptyQuery ? false : Supergraph.isMarkushMolecule(queryMol);
		final HydrogeneOptions hopt = getHydrogenOptions(searchType,tableType);
		if (isMarkushQuery && (searchType == SearchConstants.DUPLICATE)) {
			final MarkushAromata ma = new MarkushAromata();
			ma.aromatize(queryMol);
		} else {
			// Clearing first drops inactive tasks left by earlier calls, so only this call's
			// choice of "removeexplicith" applies.
			standardizer.clearInactiveTasks();
			if (hopt == HydrogeneOptions.RemoveH) {
				standardizer.setActiveGroup("target");
			} else {
				standardizer.setActiveGroup("query");
				standardizer.addInactiveTasks("removeexplicith");
			}
			standardizer.standardize(queryMol);
		}
	}

	/**
	 * Both ids must be known, or fromLegacyId throws. Examples: table 4 with search 6 gives
	 * RemoveH, table 4 with search 2 gives None, table 3 always gives None, and table 0 with
	 * search 5 gives RemoveH.
	 */
	private static HydrogeneOptions getHydrogenOptions(final int searchType, final int tableType) {
		final CxTableType tt=CxTableType.fromLegacyId(tableType);
		final CxQueryType qt=CxQueryType.fromLegacyId(searchType);
		switch (tt) {
		case QueryStructures:
			switch (qt) {
			case SUPERSTRUCTURE:
				return HydrogeneOptions.RemoveH;
			default:
				return HydrogeneOptions.None;
			}
		case MarkushLibrary:
			return HydrogeneOptions.None;
		default:
			switch (qt) {
			case SUPERSTRUCTURE:
			case DUPLICATE:
				return HydrogeneOptions.RemoveH;
			default:
				return HydrogeneOptions.None;
			}
		}
	}

	public static void standardize_CTCR(final Molecule mol, final Standardizer standardizer, final int tableType)
			throws SearchException, LicenseException {
		// Other molecules go through the standardizer with whatever group and tasks it currently
		// has, so it must not be null here.
		final boolean isMarkush = (tableType == 3) && Supergraph.isMarkushMolecule(mol);
		if (isMarkush) {
			final MarkushAromata ma = new MarkushAromata();
			ma.aromatize(mol);
		} else {
			standardizer.standardize(mol);
		}
	}

	public static Molecule standardize_MS1(final Molecule molecule, final Standardizer standardizer,
			MolSearchOptions searchOptions) throws SearchException, LicenseException {
		// Supergraph inputs are returned as they are, while every other path works on the clone
		// and returns that.
		if (molecule instanceof Supergraph) {
			return molecule;
		}
		Molecule newMol;
		if (searchOptions.isMarkushEnabled() && Supergraph.isMarkushMolecule(molecule)) {
			final MarkushAromata ma = new MarkushAromata();
			newMol = molecule.clone();
			ma.aromatize(newMol);
		} else {
			newMol = molecule.clone();
			if (standardizer == null) {
				newMol.aromatize();
			} else {
				standardizer.setActiveGroup("target");
				standardizer.removeInactiveTasks("removeexplicith");
				standardizer.standardize(newMol);
			}
		}
		return newMol;
	}

	public static void cacheAromatizationMethod(Molecule mol, final SearchOptions sopt, final Standardizer stdizer)
			throws SearchException {
		// Once the property is set it is never overwritten, so the first cached value wins.
		if (mol == null || mol.getPropertyObject("AROMATIZATION_METHOD") != null) {
			return;
		}
		// default aromatization method
		int aromMeth = 2;

		if (sopt != null) {
			if (stdizer != null) { // standardizer is available
				// skip structures with Markush features
				if (!(Supergraph.containsMarkushFeatures(mol)) && (sopt.getTautomerSearch() != 1)) {
					final String[] actionStrV = { "aromatize:b", "aromatize:g", "aromatize:l" };
					final int[] aromConstV = { 1, 2, 3 };
					// Tasks are checked in the order b, g, l, and the first one present decides.
					// For example, if both g and l are present the result is 2.
					for (int i = 0; i < actionStrV.length; i++) {
						if (stdizer.getLastIndexOfTask(actionStrV[i]) != -1) {
							aromMeth = aromConstV[i];
							break;
						}
					}
				}
			}
		}
		mol.setPropertyObject("AROMATIZATION_METHOD", aromMeth);
	}
}
