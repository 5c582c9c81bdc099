package beldetia.jchem.cartridge.rmi.impl;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.jchem.cartridge.JFunctions;
import beldetia.jchem.cartridge.rmi.MolSearch;
import beldetia.jchem.cartridge.rmi.StructureFormatException;
import beldetia.jchem.cartridge.tunnel.search.MolSearchParams;
import beldetia.jchem.cartridge.tunnel.search.SearchStandardizationParams;
import beldetia.reaction.Standardizer;
import beldetia.sss.search.MolSearchOptions;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.util.CxOptions;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The cartridge server's "MolSearchServer": compares one query with one target, by search type
 * 2 (substructure), 1, 4 or 5 (the whole structure, 5 with the same stereo and isotopes; COMPARE
 * names the type by its option t), after standardizing them as asked (aromatizing when no
 * configuration is given, and for type 5 making explicit hydrogens implicit; for type 2 the
 * target's hydrogens are made explicit where the query has hydrogen atoms).
 */
public class MolSearchImpl implements MolSearch {

    public boolean search(MolSearchParams params) throws RemoteException, StructureFormatException {
        try {
            return createSearch(params).isMatching();
        } catch (StructureFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("Search failed: " + e.getMessage(), e);
        }
    }

    /**
     * The number of distinct matches: hits over the same target atoms count once. An atom's plain hydrogens in
     * the query (no charge, isotope or query property; a single bond) match its target atom's hydrogens in any
     * order, so the query is matched without them and a hit counts the ways to choose those hydrogens, once for
     * its target atoms and numbers of them taken (walking every order, an all-H steroid had millions of hits).
     * A query whose other atoms can match a hydrogen, or a target with a bridging one, is matched whole, and so is
     * a reaction (its graph keeps the bonds of hydrogens added or removed in a component) or a Markush target (the
     * hits are atoms of the member found).
     */
    public int matchCount(MolSearchParams params) throws RemoteException, StructureFormatException {
        try {
            beldetia.sss.search.MolSearch search = createSearch(params);
            Molecule query = search.getQuery(), target = search.getTarget();
            Map<MolAtom, Integer> plainH = new HashMap<MolAtom, Integer>();
            List<MolAtom> removed = new ArrayList<MolAtom>();
            boolean whole = !search.isSubgraphSearch() || query instanceof RxnMolecule || target instanceof RxnMolecule
                    || target instanceof RgMolecule && ((RgMolecule) target).getRgroupCount() > 0;
            for (MolAtom a : query.getAtomArray()) {
                MolBond b = a.getBondCount() == 1 ? a.getBond(0) : null;
                if (a.getAtno() == 1 && a.getCharge() == 0 && a.getMassno() == 0 && a.getQProp("smarts") == null
                        && b != null && b.getType() == 1 && b.getQuerystr() == null && b.getOtherAtom(a).getAtno() != 1) {
                    removed.add(a);
                    Integer k = plainH.get(b.getOtherAtom(a));
                    plainH.put(b.getOtherAtom(a), k == null ? 1 : k + 1);
                } else {
                    whole |= a.getAtno() < 2 || a.getAtno() > 118 || a.getQProp("smarts") != null;
                }
            }
            for (MolAtom a : target.getAtomArray()) {
                whole |= a.getAtno() == 1 && a.getBondCount() > 1;
            }
            if (whole) {
                plainH.clear();
            } else {
                for (MolAtom h : removed) {
                    query.removeAtom(h);
                }
                search.setQuery(query);
            }
            int[][] hits = search.findAll();
            Set<String> distinct = new HashSet<String>();
            long count = 0;
            for (int i = 0; hits != null && i < hits.length; i++) {
                int[] atoms = hits[i].clone();
                Arrays.sort(atoms);
                Map<Integer, Integer> taken = new TreeMap<Integer, Integer>();
                long ways = 1;
                for (int j = 0; j < hits[i].length; j++) {
                    Integer k = plainH.get(query.getAtom(j));
                    if (k != null) {
                        MolAtom t = target.getAtom(hits[i][j]);
                        int free = 0;
                        for (int n = 0; n < t.getBondCount(); n++) {
                            MolAtom h = t.getLigand(n);
                            free += h.getAtno() == 1 && h.getCharge() == 0 && t.getBond(n).getType() == 1 ? 1 : 0;
                        }
                        for (int c = 0; c < k; c++) {
                            ways = Math.multiplyExact(ways, free - c) / (c + 1);
                        }
                        taken.put(hits[i][j], k);
                    }
                }
                count = Math.addExact(count, distinct.add(Arrays.toString(atoms) + taken) ? ways : 0);
            }
            return Math.toIntExact(count);
        } catch (StructureFormatException e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("Search failed: " + e.getMessage(), e);
        }
    }

    private beldetia.sss.search.MolSearch createSearch(MolSearchParams params) throws Exception {
        SearchStandardizationParams std = params.getStandardizationParams();
        String config = std == null ? null : std.getStandardizerConfig();
        Molecule query = DmlImpl.read(JFunctions.decodeDbString(params.getQuery()));
        Molecule target = DmlImpl.read(JFunctions.decodeDbString(params.getTarget()));
        if (std == null || std.isQueryStandardizationNeeded()) {
            query = standardize(query, config);
        }
        if (std == null || std.isTargetStandardizationNeeded()) {
            target = standardize(target, config);
        }
        int type = params.getSearchType();
        if (type == -1) {
            // COMPARE gives the type as its option t: s substructure, f full, d duplicate
            String t = new CxOptions(params.getSearchOptions()).getStringValue("t", "");
            type = t.equalsIgnoreCase("s") ? 2 : t.equalsIgnoreCase("f") ? 4 : t.equalsIgnoreCase("d") ? 5 : type;
        }
        if (type != 1 && type != 2 && type != 4 && type != 5) {
            throw new IllegalArgumentException("Unsupported search type: " + type);
        }
        if (type == 5 && (config == null || config.trim().length() == 0)) {
            // a duplicate search drops explicit hydrogens, as the index's search does (DbStandardizer.standardize_JCS)
            Hydrogenize.removeHAtoms(query, 0);
            Hydrogenize.removeHAtoms(target, 0);
        }
        for (int i = 0; type == 2 && i < query.getAtomCount(); i++) {
            if (query.getAtom(i).getAtno() == 1) {
                // the query's explicit hydrogens match the target's hydrogens, implicit ones too (as JChemSearch)
                Hydrogenize.convertImplicitHToExplicit(target);
                break;
            }
        }
        beldetia.sss.search.MolSearch search = new beldetia.sss.search.MolSearch();
        search.setSubgraphSearch(type == 2);
        search.setSearchOptions(new MolSearchOptions(type));
        search.setQuery(query);
        search.setTarget(target);
        return search;
    }

    static Molecule standardize(Molecule mol, String config) throws Exception {
        if (config == null || config.trim().length() == 0) {
            mol.aromatize();
            return mol;
        }
        return new Standardizer(config).standardize(mol);
    }
}
