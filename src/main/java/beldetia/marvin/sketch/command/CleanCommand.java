/*
 * Cleans or fixes the coordinates of a copy of the edited molecule and hands the result to a
 * SketchCommandWorker. Fixer2D is used when fixing is allowed, the clean is 2D, the molecule is
 * 2D, and there is no partial selection, no extra clean option, no R-group and no amino acid
 * S-group. Otherwise Cleaner runs; for 2D it tries a partial clean of the selection, then template
 * alignment, then a full clean. The finished molecule is applied on the Swing event thread, and
 * the worker also receives the clean dimension before the command historizes and returns it.
 */
package beldetia.marvin.sketch.command;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.clean.fixers.Fixer2D;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.swing.actions.structure.parameters.CleanCommandParameters;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMoleculeGraphIface;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AminoAcidSgroup;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.swing.SwingUtilities;

public class CleanCommand extends DefaultCallableSketchCommand {

    private final CleanCommandParameters parameters;
    /**
     * One worker per command; the result-setting methods may run later on the event thread and
     * write to this same instance.
     */
    private final SketchCommandWorker worker = new SketchCommandWorker();

    public CleanCommand(CleanCommandParameters parameters) {
        this.parameters = parameters;
    }

    @Override
    public SketchCommandWorker call(EditorContext context) {
        // Works on a clone with its document, so the editor's molecule is untouched until the
        // worker applies the result.
        Molecule mol = context.getContainedMolecule().cloneMoleculeWithDocument();

        if (parameters.isFixable() && parameters.getCleanDim() == 2
            && isMoleculeFixableInsteadOfClean(mol, context)) {
            fixStructure(mol);
        } else {
            cleanStructure(mol, context);
        }

        worker.setCleanDim(parameters.getCleanDim());
        doHistorize(context);
        return worker;
    }


    private void cleanStructure(Molecule mol, EditorContext context) {

        if (parameters.getCleanDim() == 2) {
            // The H flag is appended only for 2D; other dimensions get the options unchanged.
            String options = parameters.getSettings().isCleanHOptionEnabled() ?
                parameters.getCleanOpts() + "H" :
                parameters.getCleanOpts();
            // Short-circuit order: templates are tried only if partial cleaning returns false, and
            // the full clean runs only if both return false.
            if (!partialClean(mol, options, context) // partial cleaning was not possible
                && !templateBasedClean(mol, options) // no template based cleaning was done
            ) {

                Cleaner.clean(mol, 2, options, parameters.getProgressMonitor());
            }
        } else {
            Cleaner.clean(mol, parameters.getCleanDim(), parameters.getCleanOpts(), parameters.getProgressMonitor());
        }

        final Molecule m = mol;
        // Off the event thread the result is queued with invokeLater, so the worker may receive it
        // after call has returned.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setCleanedMolecule(m);
                }
            });
        } else {
            setCleanedMolecule(mol);
        }
    }

    /**
     * Package-private; sets the molecule on the worker, then its scroll position.
     */
    void setCleanedMolecule(Molecule molecule) {
        setMolAfterClean(molecule);
        worker.setScrollPosition();
    }

    /**
     * Cleans only the selected atoms by passing every other atom as fixed, e.g. 10 atoms with 3
     * selected give 7 fixed indices. Returns false without cleaning when the selection is empty or
     * holds every atom. The indices are positions in the graph union and are used as they are on
     * the cloned molecule.
     */
    private boolean partialClean(Molecule mol, String cleanOptions, EditorContext context) {
        MoleculeGraph origMol = context.getDocument().getMainMoleculeGraph().getGraphUnion();
        MoleculeGraph selectedPart = context.getSelection().getMainMoleculeGraph();

        if (!selectedPart.isEmpty() && selectedPart.getAtomCount() != origMol.getAtomCount()) {
            int[] fixed = new int[origMol.getAtomCount() - selectedPart.getAtomCount()];
            int j = 0;
            for (int i = 0; i < origMol.getAtomCount(); i++) {
                if (selectedPart.indexOf(origMol.getAtom(i)) == -1)
                    fixed[j++] = i;
            }

            // Parity flags are written on the clone first, then the stereo-aware partial clean
            // runs on it.
            calculateAllAtomParities(mol, selectedPart);

            return Cleaner.partialCleanWithStereo(mol, 2, fixed, cleanOptions);
        }
        return false;
    }

    /**
     * Walks depth first from the neighbours of each selected atom through all reachable atoms,
     * with s marking atoms already pushed so each is handled once. For each one, its index in its
     * own parent picks the clone atom at that position, and the clone's parity is written with
     * setFlags(p, 7).
     */
    private void calculateAllAtomParities(Molecule mol, MoleculeGraph selectedPart) {
        Stack<MolAtom> q = new Stack();
        Set<MolAtom> s = new HashSet();
        for (MolAtom x: selectedPart.getAtomArray()) {
            for (MolAtom y: x.getLigands()) {
                if (!s.contains(y)) {
                    s.add(y);
                    q.push(y);
                }
                // The stack is drained for each ligand, so the walk from one start finishes before
                // the next ligand is tried.
                while (!q.empty()) {
                    MolAtom z = q.pop();
                    int idx = z.getParent().indexOf(z);
                    MolAtom a = mol.getAtom(idx);
                    int p = mol.getParity(idx);
                    a.setFlags(p, 7);
                    for (MolAtom l: z.getLigands()) {
                        if (!s.contains(l)) {
                            s.add(l);
                            q.push(l);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when the handler gives null or no templates, which lets the full clean run.
     */
    private boolean templateBasedClean(Molecule mol, String cleanOptions) {
        Molecule[] clean2DTemplates = parameters.getTemplateHandler().getClean2DTemplates();

        if (clean2DTemplates != null && clean2DTemplates.length > 0) {
            // use the templates for alignment in clean
            return Cleaner.partialClean(mol, clean2DTemplates, cleanOptions);
        }

        return false;
    }

    /**
     * Fixer2D changes mol in place; the result is applied on the event thread like a cleaned one,
     * but without a scroll position update.
     */
    private void fixStructure(Molecule mol) {
        Fixer2D.fixStructure(mol);
        final Molecule m = mol;
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setFixedMolecule(m);
                }
            });
        } else {
            setFixedMolecule(mol);
        }
    }
    private void setFixedMolecule(Molecule m) {
        setMolAfterClean(m);
    }

    private void setMolAfterClean(Molecule molecule) {
        Molecule mol = molecule;

        // A null result becomes an empty Molecule, and a molecule without a document has an
        // MDocument constructed around it before the worker receives it.
        if (mol == null) {
            mol = new Molecule();
        }
        if (mol.getDocument() == null) {
            new MDocument(mol);
        }

        // After the molecule is set, the tool is reset and the document is marked edited.
        worker.setMolecule(mol);
        worker.resetTool();
        worker.setDocumentEdited();
    }

    /**
     * Fixing is chosen only when all five checks agree; any single failing check sends the
     * molecule to cleaning instead.
     */
    private boolean isMoleculeFixableInsteadOfClean(Molecule mol, EditorContext context) {

        boolean isOnlySomePartsOfMoleculeIsSelected = isOnlySomePartsOfMoleculeIsSelected(context);
        boolean isThereAnyCleanOption = isAnyCleanOptionIsSet();
        boolean is2dMolShouldBeCleanedIn2D = is2DMolShouldBeCleanedIn2D(mol);
        boolean moleculeDoesNotHavAnyRGroupDefinitions = moleculeDoesNotHaveAnyRGroupDefinitions(mol);
        boolean isThereAminoAcids = containsAnyAminoAcids(mol);

        return
            !isOnlySomePartsOfMoleculeIsSelected &&
                !isThereAnyCleanOption &&
                is2dMolShouldBeCleanedIn2D &&
                moleculeDoesNotHavAnyRGroupDefinitions
                && !isThereAminoAcids;
    }

    private boolean isOnlySomePartsOfMoleculeIsSelected(EditorContext context) {
        return context.hasSelection() && !context.isAllSelected();
    }

    /**
     * True when the options differ from the stored default clean2dOpts and are not empty, or when
     * the H option is on; e.g. options equal to the default leave the H setting to decide alone.
     */
    private boolean isAnyCleanOptionIsSet() {
        UserSettings settings = parameters.getSettings();
        String cleanOpts = parameters.getCleanOpts();
        String defaultCleanOpts = settings.asProperties("default").getProperty("clean2dOpts");
        return (!defaultCleanOpts.equals(cleanOpts)
            && !"".equals(cleanOpts))
            || settings.isCleanHOptionEnabled();
    }

    private boolean is2DMolShouldBeCleanedIn2D(Molecule mol) {
        return mol.getDim() == 2 && parameters.getCleanDim() == 2;
    }

    private boolean moleculeDoesNotHaveAnyRGroupDefinitions(Molecule mol) {
        // Only a molecule implementing RgMoleculeGraphIface is counted; any other molecule passes.
        if (mol instanceof RgMoleculeGraphIface) {
            RgMoleculeGraphIface rg = (RgMoleculeGraphIface) mol;
            return rg.getRgroupCount() == 0;
        }
        return true;
    }

    /**
     * True as soon as one S-group is an AminoAcidSgroup.
     */
    private boolean containsAnyAminoAcids(Molecule mol) {
        if (mol.getSgroupCount() == 0) {
            return false;
        }
        for (int i = 0; i < mol.getSgroupCount(); ++i) {
            Sgroup sg = mol.getSgroup(i);
            if (sg instanceof AminoAcidSgroup) {
                return true;
            }
        }
        return false;
    }

}
