package beldetia.reaction;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.sss.search.SearchException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.Expandable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Standardizes molecules by a configuration read through {@link StandardizerConfig} (XML or an
 * item list such as "aromatize..keepone..clean"): the records are applied in order.
 */
public class Standardizer {

    private final StandardizerData[] data;
    private boolean atomIndexQuery;
    private String activeGroup;
    private final List<String> inactiveTasks = new ArrayList<String>();
    private int[] oldToNew;
    private int[] newToOld;

    public Standardizer(String config) throws StandardizerException {
        StandardizerConfig c = new StandardizerConfig();
        c.read(config);
        data = c.getData();
    }

    /** Reads the XML configuration of a file (structure files that it names are found beside it). */
    public Standardizer(java.io.File config) throws StandardizerException {
        StandardizerConfig c = new StandardizerConfig();
        c.read(config);
        data = c.getData();
    }

    /** Whether standardize records the atom index maps (getOldToNew, getNewToOld). */
    public void setAtomIndexQuery(boolean b) {
        atomIndexQuery = b;
    }

    /**
     * Selects the task group ("target" or "query") of the database searches. The configurations
     * read here hold one group of tasks, which serves both.
     */
    public void setActiveGroup(String group) {
        activeGroup = group;
    }

    /** Tasks by ID (e.g. "removeexplicith") that standardize skips until they are removed again. */
    public void addInactiveTasks(String tasks) {
        for (String t : tasks.toLowerCase().split("\\.\\.|,")) {
            if (!inactiveTasks.contains(t)) {
                inactiveTasks.add(t);
            }
        }
    }

    public void removeInactiveTasks(String tasks) {
        inactiveTasks.removeAll(Arrays.asList(tasks.toLowerCase().split("\\.\\.|,")));
    }

    public void clearInactiveTasks() {
        inactiveTasks.clear();
    }

    /** The index of the last task with the ID (e.g. "aromatize:b"), or -1. */
    public int getLastIndexOfTask(String id) {
        for (int i = data.length - 1; i >= 0; i--) {
            if (id.equalsIgnoreCase(data[i].getID())) {
                return i;
            }
        }
        return -1;
    }

    /** Old atom index to new after the last standardize; -1 for removed atoms. */
    public int[] getOldToNew() {
        return oldToNew;
    }

    /** New atom index to old after the last standardize; -1 for added atoms. */
    public int[] getNewToOld() {
        return newToOld;
    }

    /**
     * Standardizes the molecule in place and returns it. An optional record that fails is skipped.
     */
    public Molecule standardize(Molecule mol) throws SearchException {
        MolAtom[] old = mol.getAtomArray();
        for (StandardizerData d : data) {
            if (d.getID() != null && inactiveTasks.contains(d.getID().toLowerCase())) {
                continue;
            }
            try {
                apply(d, mol);
            } catch (SearchException | RuntimeException ex) {
                if (!d.isOptional()) {
                    throw ex;
                }
            }
        }
        if (atomIndexQuery) {
            List<MolAtom> oldList = Arrays.asList(old);
            oldToNew = new int[old.length];
            for (int i = 0; i < old.length; i++) {
                oldToNew[i] = mol.indexOf(old[i]);
            }
            newToOld = new int[mol.getAtomCount()];
            for (int i = 0; i < newToOld.length; i++) {
                newToOld[i] = oldList.indexOf(mol.getAtom(i));
            }
        }
        return mol;
    }

    private void apply(StandardizerData d, Molecule mol) throws SearchException {
        switch (d.getType()) {
            case StandardizerData.REACTION:
                Transformator t = d.getTransformator();
                t.setReactant(mol);
                t.transform();
                break;
            case StandardizerData.ACTION:
                act(d.getAction(), mol);
                break;
            case StandardizerData.REMOVAL:
                removeFragments(mol, d.getMethod(), d.getMeasure());
                break;
            case StandardizerData.CLEAN:
                if (d.isAlways() || mol.getDim() == 0) {
                    Cleaner.clean(mol, 2, "");
                }
                break;
            case StandardizerData.IMPLH:
                implicitizeHydrogens(mol, d.getFlags());
                break;
            default:
                sgroups(mol, d.getFlags());
        }
    }

    private static void act(String action, Molecule mol) {
        String a = action.toLowerCase();
        if (a.startsWith("aromatize")) {
            mol.aromatize();
        } else if (a.equals("dearomatize")) {
            mol.dearomatize();
        } else if (a.equals("hydrogenize")) {
            Hydrogenize.convertImplicitHToExplicit(mol);
        } else if (a.equals("dehydrogenize")) {
            Hydrogenize.convertExplicitHToImplicit(mol);
        }
    }

    /**
     * Method 1 removes the smallest fragment, else the largest is kept; measure 2 is mass, else atom count. A
     * reaction stays whole.
     */
    private static void removeFragments(Molecule mol, int method, int measure) {
        int[][] frags = mol.findFragIndexes();
        if (frags.length < 2 || mol.isReaction()) {
            return;
        }
        double[] size = new double[frags.length];
        int min = 0, max = 0;
        for (int f = 0; f < frags.length; f++) {
            size[f] = measure == 2 ? fragMass(mol, frags[f]) : frags[f].length;
            min = size[f] < size[min] ? f : min;
            max = size[f] > size[max] ? f : max;
        }
        List<MolAtom> remove = new ArrayList<MolAtom>();
        for (int f = 0; f < frags.length; f++) {
            if (method == 1 ? f == min : f != max) {
                for (int i : frags[f]) {
                    remove.add(mol.getAtom(i));
                }
            }
        }
        for (MolAtom a : remove) {
            mol.removeAtom(a);
        }
    }

    private static double fragMass(Molecule mol, int[] atoms) {
        Molecule m = new Molecule();
        Molecule c = mol.cloneMolecule();
        for (int i : atoms) {
            m.add(c.getAtom(i));
        }
        return m.getMass();
    }

    /**
     * Explicit hydrogens become implicit. Lonely (1), isotope (2), charged (4), radical (8) and
     * mapped (0x10) hydrogens are kept unless their flag is set.
     */
    private static void implicitizeHydrogens(Molecule mol, int flags) {
        for (MolAtom h : mol.getAtomArray()) {
            if (h.getAtno() != 1
                    || (h.getBondCount() == 0 && (flags & 1) == 0)
                    || (h.getMassno() != 0 && (flags & 2) == 0)
                    || (h.getCharge() != 0 && (flags & 4) == 0)
                    || (h.getRadical() != 0 && (flags & 8) == 0)
                    || (h.getAtomMap() != 0 && (flags & 0x10) == 0)
                    || h.getBondCount() > 1) {
                continue;
            }
            if (h.getBondCount() == 1) {
                Hydrogenize.removeHydrogen(mol, h);
            } else {
                mol.removeAtom(h);
            }
        }
    }

    /** 1 contracts the S-groups that can be contracted, 2 expands them, 3 removes them (the atoms stay). */
    private static void sgroups(Molecule mol, int flags) {
        if (flags == 1) {
            for (Sgroup sg : mol.getSgroupArray()) {
                if (sg instanceof Expandable) {
                    ((Expandable) sg).contract(0);
                }
            }
        } else if (flags == 2) {
            mol.expandSgroups();
        } else if (flags == 3) {
            mol.ungroupSgroups();
        }
    }
}
