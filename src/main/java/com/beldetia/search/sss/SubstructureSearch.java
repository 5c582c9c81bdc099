package com.beldetia.search.sss;

import beldetia.formats.CdkConverter;
import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.sss.search.SearchOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.AtomMatcher;
import org.openscience.cdk.isomorphism.BondMatcher;
import org.openscience.cdk.isomorphism.VentoFoggia;

/**
 * Substructure search that walks its hits one by one: {@link #hasNextHit()} and
 * {@link #nextHit()}. Matching is that of {@link MolSearch}.
 */
public class SubstructureSearch extends MolSearch {

    private int[] next;
    private boolean fetched;

    @Override
    public void setQuery(beldetia.struc.Molecule query) {
        super.setQuery(query);
        fetched = false;
    }

    @Override
    public void setTarget(beldetia.struc.Molecule target) {
        super.setTarget(target);
        fetched = false;
    }

    public boolean hasNextHit() {
        if (!fetched) {
            try {
                next = findNext();
            } catch (SearchException ex) {
                throw new IllegalStateException(ex.getMessage(), ex);
            }
            fetched = true;
        }
        return next != null;
    }

    /** The next hit (target atom index per query atom), or null. */
    public int[] nextHit() {
        hasNextHit();
        fetched = false;
        return next;
    }

    /**
     * Whether the two structures are the same (each matches the whole other, aromatic and Kekule
     * forms alike; R-atoms by R-group id; stereoisomers and isotopes differ, as in MolSearch's
     * duplicate search).
     */
    public static boolean areDuplicates(beldetia.struc.Molecule a, beldetia.struc.Molecule b) {
        if (a.getAtomCount() != b.getAtomCount() || a.getBondCount() != b.getBondCount()) {
            return false;
        }
        MolSearch search = new MolSearch();
        search.setSubgraphSearch(false);
        search.setSearchOptions(new SearchOptions(SearchConstants.DUPLICATE));
        // both in their aromatic form, as findDuplicateMapping takes them
        Molecule qa = a.cloneMolecule(), tb = b.cloneMolecule();
        CdkConverter.aromatize(qa);
        CdkConverter.aromatize(tb);
        search.setQuery(qa);
        search.setTarget(tb);
        try {
            return search.isMatching() && (findDuplicateMapping(a, b, true) == null || findDuplicateMapping(a, b, false) != null);
        } catch (SearchException ex) {
            return false;
        }
    }

    /**
     * The map of a duplicate structure: atoms (element, charge, isotope, radical, R-group id,
     * attachment order, alias) and bonds (type; both taken in their aromatic form) mapped one to
     * one by CDK's isomorphism test: the atom index in the second structure
     * per atom of the first, or null if they are not the same. With anyRgroupId, R-atoms match
     * R-atoms whatever their R-group ids.
     */
    public static int[] findDuplicateMapping(Molecule mol1, Molecule mol2, final boolean anyRgroupId) {
        java.util.Iterator<int[]> maps = duplicateMappings(mol1, mol2, anyRgroupId).iterator();
        return maps.hasNext() ? maps.next() : null;
    }

    /** Every map of {@link #findDuplicateMapping} (one per symmetry of the structure); empty if none. */
    public static java.util.List<int[]> findDuplicateMappings(Molecule mol1, Molecule mol2, final boolean anyRgroupId) {
        java.util.List<int[]> maps = new java.util.ArrayList<int[]>();
        for (int[] map : duplicateMappings(mol1, mol2, anyRgroupId)) {
            maps.add(map);
        }
        return maps;
    }

    /** The maps of {@link #findDuplicateMapping}, as CDK finds them one by one. */
    private static Iterable<int[]> duplicateMappings(Molecule mol1, Molecule mol2, final boolean anyRgroupId) {
        if (mol1.getAtomCount() != mol2.getAtomCount() || mol1.getBondCount() != mol2.getBondCount()) {
            return java.util.Collections.<int[]>emptyList();
        }
        final Molecule m1 = mol1.cloneMolecule();
        final Molecule m2 = mol2.cloneMolecule();
        CdkConverter.aromatize(m1);
        CdkConverter.aromatize(m2);
        AtomMatcher atoms = new AtomMatcher() {
            @Override
            public boolean matches(IAtom a, IAtom b) {
                MolAtom x = m1.getAtom(a.getIndex());
                MolAtom y = m2.getAtom(b.getIndex());
                return x.getAtno() == y.getAtno() && x.getCharge() == y.getCharge()
                        && x.getMassno() == y.getMassno() && x.getRadical() == y.getRadical()
                        && (x.getRgroup() == y.getRgroup() || anyRgroupId && x.getAtno() == MolAtom.RGROUP)
                        && x.getRgroupAttachmentPointOrder() == y.getRgroupAttachmentPointOrder()
                        && java.util.Objects.equals(x.getAliasstr(), y.getAliasstr());
            }
        };
        BondMatcher bonds = new BondMatcher() {
            @Override
            public boolean matches(IBond a, IBond b) {
                MolBond x = m1.getBond(a.getIndex());
                MolBond y = m2.getBond(b.getIndex());
                return x.getType() == y.getType();
            }
        };
        if (m1.getAtomCount() == 0) {
            return java.util.Collections.singletonList(new int[0]);
        }
        return VentoFoggia.findIdentical(CdkConverter.toCdk(m1), atoms, bonds).matchAll(CdkConverter.toCdk(m2));
    }
}
