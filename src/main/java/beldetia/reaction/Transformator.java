package beldetia.reaction;

import beldetia.marvin.modules.LicenseException;
import beldetia.marvin.modules.LicenseManager;
import beldetia.sss.search.ReactionSearch;
import beldetia.sss.search.Search;
import beldetia.sss.search.SearchException;
import beldetia.struc.CGraph;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is used to transform (alter) target reactants based on a
 * reaction query. The result is a new, product-like Molecule.
 *
 * @see beldetia.reaction.RxnException
 *
 */
public class Transformator {
    private static final LicenseManager LM = LicenseManager.get();
    private static final String lineSep =
            System.getProperty("line.separator");
    // mapped atoms division and remainder
    private static final int MAXMAPS = 1024;
    // following constants at atomFlags (mflags)
    // below are 8 bits long:
    private static final int CHARGE_MASK = 255;
    private static final int CHARGE_OFFSET = 0;
    private static final int CHARGE0 = 128;
    // the prepared reaction
    private RxnMolecule rxn = null;
    // atom maps, mapped bond maps, mapped atom charges arrays
    private int[] mr = new int[MAXMAPS];  // reaction stereo info per map
    private int[] mp = new int[MAXMAPS];  // product index for each map
    private int[] mpa = new int[MAXMAPS]; // product atom index for each map
    private ArrayList vpa = new ArrayList();
    private boolean[] rmapped = new boolean[MAXMAPS];
    private int[] mb = new int[3 * MAXMAPS]; // product bond mappings
    private int nmb = 0; // mb array top
    private long[] mflags = new long[MAXMAPS]; // atom flags
    private ArrayList atoms = new ArrayList();
    private int[] maps = new int[100]; // atom maps buffer
    private boolean reverse = false; // reverse transformation done
    private boolean verbose = false;
    private Molecule[] rxnReactants = null, rxnProducts = null;
    private boolean rxnStereo = false;
    private TransformatorSearch sp = new TransformatorSearch();
    private boolean exact = false;

    /**
     * If exact is set to <code>true</code> then an exact match of reactant(s)
     * is searched in the reactants of the target, otherwise reactant
     * structures (Molecules) can be scattered over several target structures.
     */
    public void setExact(boolean exact) {
        this.exact = exact;
    }

    /**
     * Set reverese mode the reaction is looking from products' view.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     *  Sets verbose mode.
     */
    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private boolean isVerbose() {
        return verbose;
    }

    private void allocAtomMaps(int capacity) {
        atoms.ensureCapacity(capacity);
        // maps must hold one entry per stored atom, since storeAtomMap indexes it by atoms.size().
        if (capacity > maps.length)
            maps = new int[capacity];
    }

    private void storeAtomMap(MolAtom atom) {
        maps[atoms.size()] = atom.getAtomMap();
        atoms.add(atom);
    }

    private void restoreAtomMaps() {
        // Restoring from last to first means an atom stored twice ends with the map it had when
        // first stored.
        for (int i = atoms.size() - 1; i >= 0; i--) {
            MolAtom atom = (MolAtom) atoms.get(i);
            atom.setAtomMap(maps[i]);
        }
        atoms.clear();
        Arrays.fill(maps, 0);
    }

    private Molecule[] getRxnReactants() {
        return rxnReactants;
    }

    private Molecule[] getRxnProducts() {
        return rxnProducts;
    }

    private int getRxnProductCount() {
        return rxnProducts != null ? rxnProducts.length : 0;
    }

    // set/get atom property flags
    private void setMapFlags(int map, MolAtom atom) {
        int charge = atom.getCharge();
        // store atom charge offsetted by 128 (0->128, +1->129, -1->127)
        // == 0     -> 128 == 10000000
        // == +1    -> 129 == 10000001
        // == -1    -> 127 == 01111111
        // == +127  -> 255 == 11111111
        // == -2^7  -> 0   == 00000000
        long v = ((CHARGE0 + charge) << CHARGE_OFFSET) & CHARGE_MASK;
        long oldv = mflags[map] & CHARGE_MASK;
        // Reactants are flagged first and products second; an equal product charge clears the
        // field to 0 (no change), a different one stores the product charge, so a 0 to +1 change
        // keeps 129.
        mflags[map] &= ~CHARGE_MASK; // drop old values
        if (v != oldv)
            mflags[map] |= v;
    }

    private void setAtomFlags(int map, MolAtom atom) {
        long v = mflags[map] & CHARGE_MASK;
        // A charge of -128 also encodes as 0 and so is read as unchanged.
        if (v != 0) { // zero means the charge did not change
            int charge = (int) ((v >> CHARGE_OFFSET) - CHARGE0);
            atom.setCharge(charge);
        }
    }

    /**
     * 1. If there is more than one reactant it/they are mapped in one molecule.
     * <br />2. If there is more than one product it/they are mapped in one
     * molecule.
     * <br />3. Reactant and product molecules are mapped in one RxnMolecule this
     * way.
     */
    private RxnMolecule modifyReaction(Molecule rxmol)
        throws RxnException {
        RxnMolecule tmprxn = RxnMolecule.getReaction(rxmol);
        if (tmprxn == null)
            throw new RxnException("Not a reaction: " +
                                   rxmol.toFormat("smiles"));
        int nr = tmprxn.getReactantCount();
        int np = tmprxn.getProductCount();

        // prepare mapped reaction
        RxnMolecule modrxn = new RxnMolecule();
        modrxn.setInputFormat(tmprxn.getInputFormat());
        // All reactants are fused into one structure added at index 0 and all products into one at
        // index 1, so the search sees a single reactant and a single product.
        if (nr > 0) {
            int rflag = RxnMolecule.REACTANTS;
            int flags = 4;
            Molecule reactant = tmprxn.getStructure(flags, 0).
                    clone();
            for (int i = 1; i < nr; i++)
                reactant.fuse(tmprxn.getStructure(rflag, i).clone());
            modrxn.addStructure(reactant, RxnMolecule.REACTANTS);
        }
        if (np > 0) {
            int pflag = RxnMolecule.PRODUCTS;
            int flags = 5;
            Molecule product = tmprxn.getStructure(flags, 0).clone();
            for (int i = 1; i < np; i++)
                product.fuse(tmprxn.getStructure(pflag, i).clone());
            modrxn.addStructure(product, RxnMolecule.PRODUCTS);
        }
        CGraph parent = tmprxn.getParent();
        if (parent instanceof RgMolecule) // set mapped dissolvement parent
            ((RgMolecule) parent.clone()).setRoot(modrxn);
        return modrxn;
    }

    /**
     * Set and verify the reaction used for transformation. <br />
     *
     * @param rxmol  a reaction (RxnMolecule is not necessary)
     *
     * @throws RxnException      if the reaction is invalid
     */
    public void setReaction(Molecule rxmol)
        throws SearchException {
        RxnMolecule tmprxn = modifyReaction(rxmol);
        // Reverse mode swaps the roles: the reaction's products are searched for and its reactants
        // are built.
        if (reverse) {
            rxnReactants = ReactionUtil.getStructuresInVisualOrder(tmprxn, RxnMolecule.PRODUCTS,
                    4);
            rxnProducts = ReactionUtil.getStructuresInVisualOrder(tmprxn, RxnMolecule.REACTANTS,
                    0);
        } else {
            rxnReactants = ReactionUtil.getStructuresInVisualOrder(tmprxn, RxnMolecule.REACTANTS,
                    4);
            rxnProducts = ReactionUtil.getStructuresInVisualOrder(tmprxn, RxnMolecule.PRODUCTS,
                    0);
        }
        tmprxn.setDim(0); // set 0d coords type

        rxn = tmprxn;
        // Must run before the product loop, which treats atoms whose map is absent from every
        // reactant as new atoms to be added to the target.
        fillRMapInfo(); // which map was in reactant

        // initialize atom array map (1 mapping -> 1 atom)
        Arrays.fill(mp, -1);
        Arrays.fill(mpa, -1);
        vpa.clear();
        // collect mapped product bonds as (map1, map2, type) triples
        int k = 0;
        for (int i = 0; i < rxnProducts.length; i++) {
            Molecule product = rxnProducts[i];
            int m = product.getBondCount();
            for (int j = 0; j < m; j++) {
                MolBond bond = product.getBond(j);
                MolAtom atom1 = bond.getAtom1();
                MolAtom atom2 = bond.getAtom2();
                int map1 = atom1.getAtomMap();
                int map2 = atom2.getAtomMap();
                // only mapped bonds (no H added)
                if (map1 == 0 || map2 == 0)
                    continue;
                // Grows by doubling whenever fewer than four free slots remain, so a full triple
                // always fits.
                if (k + 3 >= mb.length) {
                    int[] tmp = new int[2 * mb.length];
                    System.arraycopy(mb, 0, tmp, 0, k);
                    // smaller -> reallocate
                    mb = tmp;
                }
                mb[k++] = map1;
                mb[k++] = map2;
                mb[k++] = bond.getType();
            }
            int n = product.getAtomCount();
            for (int j = 0; j < n; j++) {
                MolAtom atom = product.getAtom(j);
                int map = atom.getAtomMap();
                if (map == 0)
                    continue;
                mp[map] = i; //remember molecule index for this mapping
                mpa[map] = j; //remember atom index for this mapping
                if (!rmapped[map]) {
                    atom = atom.clone();
                    atom.clearQProps();
                    vpa.add(atom); // atom to be added to the target
                }
            }
        }
        // nmb is taken from k before k is reused below as an atom index; mb holds (map1, map2,
        // bond type) triples.
        nmb = k;

        rxnStereo = false;
        Arrays.fill(mr, 0);
        Arrays.fill(mflags, 0L);
        // Visits reactants first and products second; setMapFlags relies on this order to record
        // the charge change.
        for (Molecule[] structures = rxnReactants; structures != null;
                     structures = (structures == rxnReactants ? rxnProducts :
                                   null)) {
            for (int i = 0; i < structures.length; i++) {
                Molecule structure = structures[i];
                int n = structure.getAtomCount();
                for (int j = 0; j < n; j++) {
                    MolAtom atom = structure.getAtom(j);
                    int map = atom.getAtomMap();
                    if (map != 0)
                        setMapFlags(map, atom);
                    int stereo = atom.getReactionStereo();
                    if (stereo != 0) {
                        if (map == 0) {
                            throw new RxnException(
                                    "Unmapped reaction center found: " +
                                    atom.getSymbol() + ":" + (j + 1));
                        }
                        mr[map] = stereo;
                        rxnStereo = true;
                    }
                }
            }
        }
        // reaction can contain such parity info, which is not in stereoflags,
        // so we must handle that beside the reaction stereo flags too.
        for (int i = 0; i < rxnReactants.length; i++) {
            Molecule reactant = rxnReactants[i];
            for (int j = reactant.getAtomCount() - 1; j >= 0; j--) {
                MolAtom atom1 = reactant.getAtom(j);
                int map = atom1.getAtomMap();
                // Only maps that reach a product and have no explicit reaction stereo get a stereo
                // type derived from parity.
                if (map == 0 || mp[map] == -1 || mr[map] != 0)
                    continue;
                int parity1 = reactant.getParity(j);
                Molecule product = rxnProducts[mp[map]];
                for (k = product.getAtomCount() - 1; k >= 0; k--) {
                    if (product.getAtom(k).getAtomMap() == map)
                        break;
                }
                MolAtom atom2 = product.getAtom(k);
                int parity2 = product.getParity(k);
                // Skips the atom unless at least one side carries parity 16 or 32.
                if (parity1 != 16 && parity1 != 32 &&
                    parity2 != 16 && parity2 != 32) {
                    continue;
                }
                // Only one stereo type may be derived from parity, and none when reaction stereo
                // flags are already present.
                if (rxnStereo) {
                    throw new RxnException(
                            "cannot determine multiple reaction stereo info" +
                            " from parity");
                }
                ReactionSearch rs = new ReactionSearch();
                rs.setTarget(rxn);
                // In reverse mode the product atom is passed first, as the roles are swapped.
                if (reverse) {
                    mr[map] = rs.reactionStereoType(rxn.indexOf(atom2), 
                                                    rxn.indexOf(atom1));
                }
                else mr[map] = rs.reactionStereoType(rxn.indexOf(atom1), 
                                                     rxn.indexOf(atom2));
                rxnStereo = true;
            }
        }
        sp.setQueries(getRxnReactants());
    }


    private void fillRMapInfo() {
        Arrays.fill(rmapped, false);
        for (int i = 0; i < rxnReactants.length; i++) {
            Molecule reactant = rxnReactants[i];
            for (int j = reactant.getAtomCount() - 1; j >= 0; j--) {
                int map = reactant.getAtom(j).getAtomMap();
                if (map != 0)
                    rmapped[map] = true;
            }
        }
    }

    private String getMapInfo(int[] am, int[] ma, int[][] malist) {
        StringBuffer s = new StringBuffer();
        s.append("Atom index -> atom map:\n");
        for (int i = 0; i < am.length; i++) {
            // Atom indices are printed 1-based, map keys as they are.
            if (am[i] != -1)
                s.append((i + 1) + "->" + am[i] + " ");
        }
        if (ma != null) {
            s.append("\nAtom map -> atom index:\n");
            for (int i = 0; i < ma.length; i++) {
                if (ma[i] != -1)
                    s.append(i + "->" + (ma[i] + 1) + " ");
            }
        }
        else {
            s.append("\nAtom map -> atom index list:\n");
            for (int i = 0; i < malist.length; i++) {
                if (malist[i] != null) {
                    s.append(i + "-> ");
                    for (int j = 0; j < malist[i].length; j++)
                        s.append((malist[i][j] + 1) + " ");
                }
            }
            s.append("\n");
        }
        s.append("\n");
        return new String(s);
    }

    private String getMolInfo(Molecule mol) {
        StringBuffer s = new StringBuffer();
        s.append(mol.getFormula() + "\n");
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            s.append(atom.getSymbol() + ":" + i + "(" + atom.getX() + "," +
                     atom.getY() + "," + atom.getZ() + ") ");
        }
        s.append("\n");
        for (int i = 0; i < mol.getBondCount(); i++) {
            s.append(mol.indexOf(mol.getBond(i).getAtom1()) + "-" + 
                     mol.indexOf(mol.getBond(i).getAtom2()) + " ");
        }
        s.append("\n");
        return new String(s);
    }

    // swaps parity 16 <-> 32 when the stereo type requires inversion
    private int getParity(int parity, boolean same, int stereo) {
        if ((same && stereo == 1) ||
            (!same && stereo == 2)) {
            if (parity == 16)
                return 32;
            if (parity == 32)
                return 16;
        }
        return parity;
    }

    /**
     * Fill ligands array with atom indices of target molecule in mol.
     * End result is used by <code>MolAtom.isSameParityClass</code>.
     * If missing ligands are there (atom has less than 4 ligands),
     * Integer.MAX_VALUE is inserted. Hydrogens are also stored as
     * Integer.MAX_VALUE.
     * @return false if atom has more than 4 ligands else true
     */
    private boolean fillLigands(int[] ligands, MolAtom atom, Molecule mol,
                                ArrayList rm) {
        int count = atom.getEdgeCount();
        int k = 0;
        for (int j = 0; j < count; j++) {
            MolAtom l = atom.getLigand(j);
            // Ligands listed in rm are left out, as those atoms are removed from the product.
            if (rm == null || !rm.contains(l)) {
                if (k >= 4)
                    // atom with more than 4 ligands not supported
                    return false;
                if (l.getAtno() == 1)
                    // just whether it is hydrogen
                    ligands[k++] = Integer.MAX_VALUE;
                else ligands[k++] = mol.indexOf(l);
            }
        }
        for (; k < 4; k++)
            ligands[k] = Integer.MAX_VALUE;
        return true;
    }

    /**
     * Order ligands according reaction ligands array.
     * This function modifies <code>ligandsP</code> array: it will contain
     * the elements of <code>ligandsT</code> in the order of the matching
     * ligands in <code>ligandsR</code>. A single ligand of
     * <code>ligandsR</code> without match gets the remaining position.
     * @throws RxnException if more than one ligand changed around
     * same atom.
     */
    private void orderLigands(int[] ligandsP, int[] ligandsR, int[] ligandsT,
                              int offset) throws RxnException {
        // ordering ligands of ligT in same order as ligR.
        // special case, if a ligand of an atom changed
        int unmatched = -1;
        for (int i = 0; i < 4; i++) {
            int x = ligandsR[i] != Integer.MAX_VALUE ? ligandsR[i] + offset :
                    Integer.MAX_VALUE;
            int j;
            for (j = 0; j < 4; j++) {
                if (ligandsT[j] != x)
                    continue;
                if (x != Integer.MAX_VALUE) { //!* -> !*
                    ligandsP[i] = j;
                    break;
                }
                // check whether it has been already assigned
                int t;
                // A MAX_VALUE slot matches any free MAX_VALUE slot of ligandsT not yet taken by an
                // earlier position.
                for (t = 0; t < i && ligandsP[t] != j; t++) {}
                if (t == i) { // *      -> *
                    ligandsP[i] = j;
                    break;
                }
            }
            if (j == 4) {
                if (unmatched != -1)
                    throw new RxnException("More than one atom has changed" +
                                           " around stereo center.");
                unmatched = i;
                ligandsP[i] = -1;
            }
        }
        if (unmatched != -1) {
            int s = 0;
            for (int i = 0; i < 4; i++) {
                if (i != unmatched)
                    s += ligandsP[i];
            }
            // The four positions 0..3 sum to 6, so the single unmatched slot takes the position
            // left over; with the others at 0, 1 and 3 it gets 6 - 4 = 2.
            ligandsP[unmatched] = 6 - s;
        }
        // ligandsP contains ordering of ligandsT in same order as ligandsR
        // so we reorder ligandsT.
        for (int i = 0; i < 4; i++)
            ligandsP[i] = ligandsT[ligandsP[i]];
    }

    /**
     * Removes isolated hydrogen atoms and performs valence check.
     *
     * @return the given molecule
     */
    private Molecule makeProduct(Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
            MolAtom a = mol.getAtom(i);
            if (a.getAtno() == 1 && a.getBondCount() == 0)
                mol.removeNode(i);
        }
        mol.valenceCheck();
        return mol;
    }

    /**
     * Applies the reaction to the matched reactant in place.
     */
    private Molecule react(Molecule reactant, int[] ap, int[] am, 
                           int[][] malist)
        throws SearchException, LicenseException {
        Molecule product = reactant;
        int n = product.getAtomCount();
        // store original parities
        for (int i = n - 1; i >= 0; i--) {
            // Parities and the connection table are read before any bond or atom changes, because
            // processStereo compares the new ligands with these original ones.
            ap[i] = product.getParity(i);
        }
        int[][] ctab = product.getCtab();
        // transfer changed charges to the mapped atoms
        for (int i = 0; i < n; i++) {
            if (am[i] != -1)
                setAtomFlags(am[i] % MAXMAPS, product.getAtom(i));
        }
        // number of matched reactant groups
        int g = 0;
        for (int i = 0; i < n; i++) {
            if (am[i] != -1)
                g = Math.max(am[i] / MAXMAPS, g);
        }
        // add the product-only atoms once for every group
        g++;
        int size = vpa.size();
        // The added atoms carry no usable coordinates, so the product is marked 0D.
        if (size > 0)
            product.setDim(0);
        for (int i = 0; i < size; i++) {
            MolAtom atom = (MolAtom) vpa.get(i);
            int map = atom.getAtomMap();
            // malist[map] holds one product atom index per group followed by a -1 terminator; with
            // g = 2 it reads [a0, a1, -1].
            if (malist[map] == null || malist[map].length < g + 1)
                malist[map] = new int[g + 1];
            for (int j = 0; j < g; j++) {
                MolAtom atom1 = atom.clone();
                // Map 0 keeps the added atoms from being matched as reaction atoms.
                atom1.setAtomMap(0); // never react with themself => 0 maped
                product.add(atom1);
                malist[map][j] = product.indexOf(atom1);
            }
            malist[map][g] = -1;
        }

        // collect atoms whose maps are missing from the product;
        // they are removed at the end
        ArrayList rm = new ArrayList(n);
        for (int i = 0; i < n; i++) {
            if (am[i] != -1) {
                int map = am[i] % MAXMAPS;
                // A map present in the reactants but absent from every product marks its atoms, in
                // every group, for removal.
                if (mp[map] == -1 && malist[map] != null) {
                    int[] list = malist[map];
                    for (int k = 0; list[k] != -1; k++)
                        rm.add(product.getAtom(list[k]));
                }
            }
        }

        // add bonds to product (mapped position only)
        int bcount = product.getBondCount();
        ArrayList blist = new ArrayList(bcount);
        for (int j = 0; j < nmb; j += 3) {
            int[] a1 = malist[mb[j]];
            int[] a2 = malist[mb[j + 1]];
            if (a1 == null || a2 == null)
                continue;
            int type = mb[j + 2];
            // The k-th entries of both lists belong to the same group, so new bonds never join
            // atoms of different matches; the walk stops at the shorter list.
            for (int k = 0; a1[k] != -1 && a2[k] != -1; k++) {
                MolAtom atom1 = product.getAtom(a1[k]);
                MolAtom atom2 = product.getAtom(a2[k]);
                MolBond bond = getBond(product, atom1, atom2);
                if (bond == null) {
                    bond = new MolBond(atom1, atom2);
                    bond.setType(type);
                    product.add(bond);
                }
                else { // bond exists between these atoms
                    if (!Search.areMatchingBondTypes(type, bond.getType()))
                        bond.setType(type);
                    // Bonds kept by the product are recorded here so that the removal pass below
                    // spares them.
                    blist.add(bond);
                }
                if (bond.isQuery()) {
                    throw new SearchException(
                            "Query bond should not be added to target" +
                            " - correct reaction: " +
                            rxn.toFormat("smarts"));
                }
            }
        }
        // remove original bonds that are not kept by the product:
        // hydrogen bonds of mapped atoms and bonds within the same group
        for (int j = bcount - 1; j >= 0; j--) {
            MolBond bond = reactant.getBond(j);
            MolAtom atom1 = bond.getAtom1();
            MolAtom atom2 = bond.getAtom2();
            int index1 = reactant.indexOf(atom1);
            int index2 = reactant.indexOf(atom2);
            // Bonds from an unmapped hydrogen to a mapped atom go, as do bonds between two mapped
            // atoms of one group; the product bonds re-add or keep the ones the reaction wants.
            if ((atom1.getAtno() == 1 && am[index2] != -1 && 
                 am[index1] == -1) || (atom2.getAtno() == 1 && 
                                       am[index1] != -1 && am[index2] == -1)) {
                if (blist.contains(bond))
                    continue;
                product.removeEdge(j);
            }
            else if (am[index1] != -1 && am[index2] != -1 && 
                     am[index1] / MAXMAPS == am[index2] / MAXMAPS) {
                if (blist.contains(bond))
                    continue;
                product.removeEdge(j);
            }
        }
        processStereo(ctab, n, ap, product, am, rm);
        // mpa holds atom indices inside the product structure; modifyReaction fuses all products
        // into one, which this element stands for.
        Molecule rxnProduct = getRxnProducts()[0];
        // set hydrogen counts of mapped atoms from the reaction product
        for (int i = 0; i < n; i++) {
            if (am[i] == -1)
                continue;
            int map = am[i] % MAXMAPS;
            if (mp[map] == -1)
                // no product mapping
                continue;
            MolAtom patom = rxnProduct.getAtom(mpa[map]);
            int hcount = patom.getImplicitHcount() + 
                patom.getExplicitHcount();
            product.getAtom(i).setImplicitHcount(hcount);
        }
        // delete removable product atoms from last to first
        for (int i = rm.size() - 1; i >= 0; i--) {
            product.removeNode((MolAtom) rm.get(i));
        }
        return product;
    }


    // returns the bond between the two atoms or null if there is none
    private static MolBond getBond(Molecule mol, MolAtom atom1, MolAtom atom2) {
        for (int i = atom1.getEdgeCount() - 1; i >= 0; i--) {
            if (atom1.getLigand(i) == atom2)
                return (MolBond) atom1.getEdge(i);
        }
        return null;
    }

    private void processStereo(int[][] ctab, int n, int[] ap, Molecule product,
                               int[] am, ArrayList rm)
        throws SearchException {
        int[] ligandsR = new int[4]; //ligands of reactant atoms
        int[] ligandsP = new int[4]; //new ligand order
        int[] ligandsT = new int[4]; //ligands of the transformed atom
        // hydrogens and missing ligands are stored as Integer.MAX_VALUE

        // new parities, set at once at the end
        int[] parities = new int[product.getAtomCount()];
        for (int j = 0; j < n; j++) {
            MolAtom atomP = product.getAtom(j);
            int parity = ap[j];
            if (rm.contains(atomP))
                parities[j] = parity;
            else {
                // If reaction stereo info, this overwrites parity info of target atom
                int map = am[j] % MAXMAPS;
                int stereo = 0;
                if (map > 0)
                    stereo = mr[map];
                else if (parity == 16 || 
                         parity == 32)
                    stereo = 2;
                if (stereo != 0) {
                    // set ligands to reactant's ligands
                    for (int i = 0; i < 4; i++) {
                        // Neighbours from the original connection table; hydrogens and absent
                        // slots become Integer.MAX_VALUE, as in fillLigands.
                        if (i < ctab[j].length && 
                            product.getAtom(ctab[j][i]).getAtno() != 1)
                            ligandsR[i] = ctab[j][i];
                        else ligandsR[i] = Integer.MAX_VALUE;
                    }
                    if (fillLigands(ligandsT, atomP, product, rm)) {
                        orderLigands(ligandsP, ligandsR, ligandsT, 0);
                        boolean same =
                                MolAtom.isSameParityClass(ligandsR[0], ligandsR[1],
                                ligandsR[2], ligandsR[3],
                                ligandsP[0], ligandsP[1],
                                ligandsP[2], ligandsP[3]);
                        parities[j] = getParity(parity, same, stereo);
                    } else parities[j] = parity;
                } else if (map > 0 && 
                           (parity == 16 || 
                            parity == 32))
                    parities[j] = 48;
                else parities[j] = parity;
            }
        }
        // Atoms added by the reaction lie beyond n and keep their own parity.
        for (int j = n; j < parities.length; j++) {
            product.getAtom(j);
            parities[j] = product.getParity(j);
        }
        product.setParity(parities);
    }

    /**
     * Remove substructure from target molecule.
     */
    private Molecule remove(Molecule reactant, int[] am) {
        Molecule product = reactant;
        // remove mapped atoms
        for (int i = am.length - 1; i >= 0; i--) {
            if (am[i] != -1)
                product.removeNode(i);
        }
        return product;
    }

    /**
     * Set target reactant for transformation. The reaction must be set by
     * calling {@link #setReaction(Molecule)} method before.
     *
     * @param reactant   a molecule with one or more reactants
     *
     * @throws RxnException if there is no reaction set
     */
    public void setReactant(Molecule reactant) throws SearchException {
        if (getRxnReactants() == null)
            throw new RxnException("the reaction is not set: call setReaction()");
        sp.setTarget(reactant);
    }

    /**
     * @exclude not included into API Documentation
     */
    public void setReactants(Molecule[] reactants) throws SearchException {
        if (getRxnReactants() == null)
            throw new RxnException("the reaction is not set: call setReaction()");
        sp.setTargets(reactants);
    }

    /**
     * Transform the set Molecule according to the set reaction:
     * search the next product only if there is a product structure in the
     * reaction definition, otherwise remove the found parts from target.
     *
     * @return the result of the reaction found in <code>target</code>
     *
     * @see #setReaction(Molecule)
     * @see #setReactant(Molecule)
     */
    public Molecule transform()
        throws SearchException, LicenseException {
        sp.setExact(exact);
        Molecule reactant = sp.getTarget();
        Molecule product = reactant;
        if (getRxnProductCount() > 0) {
            // react mode
            if (sp.findMultiple()) {
                product = react(reactant, sp.getAtom2Parity(),
                                sp.getAtom2Map(), sp.getMap2AtomList());
            }
        }
        else {
            // delete mode
            if (sp.findAll())
                product = remove(reactant, sp.getAtom2Map());
        }

        // Both modes finish here, so stray hydrogens are dropped and valences checked on every
        // result.
        return makeProduct(product);
    }

    /**
     * @exclude not included into API Documentation
     */
    public Molecule[] transformAll(Molecule[] result)
        throws SearchException, LicenseException {
        int n = sp.getTargetCount();
        // The given array is reused only when it can hold one result per target.
        if (result == null || result.length < n)
            result = new Molecule[n];
        int i = 0;
        // One transform per target that next() advances to.
        while (sp.next())
            result[i++] = transform();
        return result;
    }

    /**
     * @exclude not included into API Documentation
     */
    public Molecule[] transformAll() throws SearchException {
        return transformAll(null);
    }
}
