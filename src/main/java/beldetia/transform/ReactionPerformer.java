/*
 * Applies a mapped reaction schema to a target molecule in place. setSchema checks the schema and
 * indexes its first product's mapped atoms by atom map. performReaction takes a hit whose entry i
 * is the target index matched to reactant atom i. It converts matched atoms and bonds to product
 * form, adds unmatched product atoms and deletes what the product lacks. setSchema must run first.
 */
package beldetia.transform;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactionPerformer {

    private RxnMolecule schema;
    /**
     * These maps and the list below hold only product atoms with a nonzero atom map, so map 0
     * never finds a product atom.
     */
    private Map<MolAtom, Integer> productAtomAtomMap = new HashMap<MolAtom, Integer>();
    private Map<Integer, MolAtom> atomMapProductAtomMap = new HashMap<Integer, MolAtom>();
    private List<Integer> productAtomMaps = new ArrayList<Integer>();
    private AutoMapper mapper = new AutoMapper();
    private Molecule reactant;

    public void setSchema (RxnMolecule schema) throws IllegalArgumentException {
        if (schema == null || schema.getReactantCount() < 1) {
            throw new IllegalArgumentException("Invalid reaction schema!");
        }
        this.schema = schema;
        initialize();
    }

    private void initialize () {
        mapper.setMappingStyle(Mapper.MappingStyle.COMPLETE);
        mapper.map(schema);
        reactant = schema.getReactant(0);
        Molecule product = schema.getProduct(0);
        productAtomAtomMap.clear();
        atomMapProductAtomMap.clear();
        productAtomMaps.clear();
        for (int i = 0; i < product.getAtomCount(); ++i) {
            int atomMap = product.getAtom(i).getAtomMap();
            if (atomMap != 0) {
                productAtomAtomMap.put(product.getAtom(i), atomMap);
                atomMapProductAtomMap.put(atomMap, product.getAtom(i));
                productAtomMaps.add(atomMap);
            }
        }
    }

    protected Molecule getReactant () {
        return reactant;
    }

    public void performReaction (Molecule target, int [] searchResult) {
        // Working copy: each map is struck off when a reactant atom claims it, and the maps left
        // name the product atoms to create.
        List<Integer> productAtomMaps = new ArrayList<Integer>();
        productAtomMaps.addAll(this.productAtomMaps);
        List<MolAtom> removableAtoms = new ArrayList<MolAtom>();
        List<MolBond> removableBonds = new ArrayList<MolBond>();

        Map<Integer, MolAtom> atomMapTargetAtomMap = new HashMap<Integer, MolAtom>();

        for (int i = 0; i < searchResult.length; ++i) {
            MolAtom reactantAtom = reactant.getAtom(i);
            int atomMap = reactantAtom.getAtomMap();
            MolAtom productAtom = atomMapProductAtomMap.get(atomMap);
            MolAtom targetAtom = target.getAtom(searchResult[i]);
            if (productAtomMaps.contains(atomMap)) {
                // The Integer cast selects remove(Object); remove(int) would read the map as a
                // list index.
                productAtomMaps.remove((Integer) atomMap);

                // Assign AtomMap for post processing
                atomMapTargetAtomMap.put(atomMap, targetAtom);
                targetAtom.setAtomMap(atomMap);
                targetAtom.setAtno(productAtom.getAtno());
                targetAtom.setCharge(productAtom.getCharge());
            } else {
                // Reactant atoms with map 0, with no product partner or with an already claimed
                // map are only queued, so searchResult indices stay valid during this loop.
                removableAtoms.add(targetAtom);
            }
        }
        // A bond whose two ends both map to product atoms takes the product bond type, or is
        // queued if the product has no bond there; other bonds keep their type.
        for (int i = 0; i < target.getBondCount(); ++i) {
            MolBond bond = target.getBond(i);
            MolAtom atom1 = atomMapProductAtomMap.get(bond.getAtom1().getAtomMap());
            MolAtom atom2 = atomMapProductAtomMap.get(bond.getAtom2().getAtomMap());
            if (atom1 != null && atom2 != null) {
                MolBond productBond = atom1.getBondTo(atom2);
                if (productBond != null) {
                    bond.setType(productBond.getType());
                } else {
                    removableBonds.add(bond);
                }
            }
        }
        // For reactant maps 1,2,3 and product maps 1,2,4, only map 4 is created here, while the
        // target atom matched to map 3 was queued above.
        for (Integer productAtomMap : productAtomMaps) {
            MolAtom productAtom = atomMapProductAtomMap.get(productAtomMap);
            MolAtom targetAtom = new MolAtom(productAtom.getAtno());
            targetAtom.setAtomMap(productAtom.getAtomMap());
            atomMapTargetAtomMap.put(targetAtom.getAtomMap(), targetAtom);
            target.add(targetAtom);
        }
        for (Integer productAtomMap : productAtomMaps) {
            MolAtom productAtom = atomMapProductAtomMap.get(productAtomMap);
            for (int i = 0; i < productAtom.getBondCount(); ++i) {
                MolBond bond = productAtom.getBond(i);
                MolAtom atom = bond.getAtom1() == productAtom ? bond.getAtom2() : bond.getAtom1();
                // The neighbour's target atom is either new or matched in the first loop, since
                // both were recorded in atomMapTargetAtomMap.
                int atomMap = productAtomAtomMap.get(atom);
                if (atomMapTargetAtomMap.get(productAtomMap).isBoundTo(atomMapTargetAtomMap.get(atomMap))) {
                    continue; // a bond between two new atoms is met from both ends
                }
                MolBond newBond = new MolBond(atomMapTargetAtomMap.get(productAtomMap), atomMapTargetAtomMap.get(atomMap));
                newBond.setType(bond.getType());
                target.add(newBond);
            }
        }
        // Removal waits until here so the index-based loops above never see the bond or atom lists
        // shift.
        for (MolBond molBond : removableBonds) {
            target.removeBond(molBond);
        }
        for (MolAtom molAtom : removableAtoms) {
            target.removeAtom(molAtom);
        }
    }

}
