package com.beldetia.markush.docviewer;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import com.beldetia.markush.monitoring.ProgressMonitorSupport;
import com.beldetia.markush.util.DocumentReferenceUtils;
import com.beldetia.search.sss.SubstructureSearch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * This class represents a model object, associated with the whole document.
 * It holds all structures of the document and tracks the selection
 * through {@link DocumentSelectionEvent} changes.
 *
 */
public class DocumentModel
        extends ProgressMonitorSupport
        implements ChangeListener {

    private static final Logger LOGGER =
            Logger.getLogger(DocumentModel.class.getName());

    /**
     * References to the document to process.
     */
    private final File file;

    /**
     * Context key of the document.
     */
    private String contextKey = "";

    /**
     * Structure map from unique molecules to their reference ids, e.g.
     * D1, D2, D3...
     */
    private final Map<Molecule, List<String>> structureMap = new HashMap<>();

    /**
     * Reference map from references, e.g. D1, D2, D3... to molecules.
     */
    private final Map<String, Molecule> refMap = new HashMap<>();

    /**
     * Selected references, updated by DocumentSelectionEvent changes.
     * It is encapsulated, do not use directly.
     */
    private final Set<String> selectedRefs = new TreeSet<>(new ReferenceComparator());

    /**
     * The List model that holds a list of currently selected molecules,
     * without redundancy.
     */
    private final SelectionListModel selectionListModel = new SelectionListModel();

    public DocumentModel(File file) {
        this.file = file;
    }

    /**
     * Adds a structure to the model.
     * <p/>
     * If an identical structure was not previously added, the structure is added
     * as a new entry to the map.
     * Otherwise the reference to the molecule is added to the list of references.
     *
     * @param structure the stored structure
     * @param ref       the corresponding reference id
     */
    public void addStructure(Molecule structure, String ref) {
        Molecule storedStructure = null;
        // Only the root of an R-group molecule is stored and compared.
        if (structure instanceof RgMolecule) {
            structure = ((RgMolecule) structure).getRoot();
        }
        // Linear scan with a structural duplicate test, so each add costs one check per distinct
        // stored structure; the first match takes the ref.
        for (Molecule molecule : structureMap.keySet()) {
            if (SubstructureSearch.areDuplicates(structure, molecule)) {
                storedStructure = molecule;
                break;
            }
        }
        if (storedStructure == null) {
            storedStructure = structure;
            // The name is computed once, for the first occurrence; later duplicates share this
            // molecule and its name.
            setNameProperty(storedStructure);
            structureMap.put(storedStructure, new ArrayList<String>());
        }
        structureMap.get(storedStructure).add(ref);
        refMap.put(ref, storedStructure);
    }

    /**
     * Provides a molecule with reference property set to the given reference id.
     *
     * @param ref reference id
     * @return the matching structure, with reference property set
     */
    public Molecule getMoleculeWithReferenceProperty(String ref) {
        // A clone is returned so the reference property never lands on the shared stored molecule,
        // which several refs may point to.
        Molecule molecule = refMap.get(ref).clone();
        DocumentReferenceUtils.setReferenceProperty(molecule, ref);
        return molecule;
    }

    @Override
    public void process() {
        Document doc;
        try {
            // Structures come from elements of class d2sCS; each holds its ref in uid and its
            // structure as SMILES or a name.
            doc = Jsoup.parse(file, "UTF-8");
            Elements d2sCS = doc.getElementsByClass("d2sCS");
            progressMonitor.startPhase("Collecting chemical structures from the document", d2sCS.size());
            for (Element element : d2sCS) {
                try {
                    // A structure that fails to parse is logged and skipped; the finally still
                    // advances the monitor, so the phase counts up to the element total.
                    processElement(element);
                } catch (MolFormatException ex) {
                    LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
                } finally {
                    progressMonitor.nextStep();
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    private void processElement(Element element) throws MolFormatException {
        String ref = element.attr("uid");
        String smiles = element.attr("smiles");
        String name = element.attr("name");
        Molecule structure;
        // SMILES takes precedence over name; with neither, an empty molecule is stored so the ref
        // still resolves.
        if (StringUtils.isNotEmpty(smiles)) {
            structure = MolImporter.importMol(smiles, "cxsmiles");
        } else if (StringUtils.isNotEmpty(name)) {
            structure = MolImporter.importMol(name, "name:rgroups,ocr");
        } else {
            structure = new Molecule();
        }

        // Structures without coordinates get 2D cleaning so they can be drawn.
        if (structure.getDim() == 0) {
            Cleaner.clean(structure, 2);
        }

        addStructure(structure, ref);
    }

    private static void setNameProperty(Molecule mol) {
        try {
            // If naming fails the molecule is labelled N/A and the add still goes ahead.
            String upacName = MolExporter.exportToFormat(mol, "name:t");
            mol.setName(upacName);
        } catch (IOException e) {
            LOGGER.log(Level.FINEST, e.getMessage(), e);
            mol.setName("N/A");
        }
    }

    /**
     * Updates the list model with the given selections, coming from the document.
     *
     * @param e change event
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // SELECT and DESELECT only edit the ref set; the list is rebuilt on STOP or DESELECT_ALL,
        // so a whole batch of changes produces one update.
        DocumentSelectionEvent docEvent = (DocumentSelectionEvent) e;
        switch (docEvent.getType()) {
            case SELECT:
                selectedRefs.add(docEvent.getRef());
                break;
            case DESELECT:
                selectedRefs.remove(docEvent.getRef());
                break;
            case STOP:
                updateListModel();
                break;
            case DESELECT_ALL:
                selectedRefs.clear();
                updateListModel();
                break;
            default:
                throw new AssertionError("Should not happen.");
        }
    }

    /**
     * Transforms the encapsulated reference-based {@link #selectedRefs} selection
     * set to a molecule-based list model, and fills up the {@link #selectionListModel}
     * with those molecules. Molecules are converted to their reference id-specific
     * versions.
     */
    private void updateListModel() {
        // Refs are visited in ReferenceComparator order; when several selected refs share one
        // molecule, a single entry appears, tagged with the ref that sorts first.
        List<Molecule> list = new ArrayList<>();
        Set<Molecule> set = new HashSet<>();
        for (String ref : selectedRefs) {
            Molecule mol = refMap.get(ref);
            if (mol != null && !set.contains(mol)) {
                set.add(mol);
                list.add(getMoleculeWithReferenceProperty(ref));
            }
        }
        // Cleared and refilled with one interval event instead of one event per molecule.
        selectionListModel.clear();
        selectionListModel.addAll(list);
    }

    /**
     * The molecule list model that holds a list of currently selected chemical
     * structures, corresponding to the selection coming from the document.
     *
     * @return molecule list model
     */
    public ListModel getListModel() {
        return selectionListModel;
    }

    public String getFileURL() {
        return file.toURI().toString();
    }

    /**
     * Returns a map where is assigned to each reference id the corresponding
     * structure. Multiple references may correspond to the same structure.
     *
     * @return the reference map
     */
    public Map<String, Molecule> getRefMap() {
        // Live map, not a copy; changes made through it bypass the pairing that addStructure and
        // removeReferences keep between the two maps.
        return refMap;
    }

    /**
     * Returns a map where is assigned to each structure every reference, that
     * corresponds to it.
     *
     * @return the structure map
     */
    public Map<Molecule, List<String>> getStructureMap() {
        return structureMap;
    }

    /**
     * Removes the given list of references from both the structure and reference
     * maps.
     *
     * @param refs list of references to remove
     */
    public void removeReferences(List<String> refs) {
        // A molecule leaves the structure map when its last ref is removed, keeping both maps in
        // step.
        for (String ref : refs) {
            Molecule mol = refMap.remove(ref);
            List<String> references = structureMap.get(mol);
            if (references.size() == 1) {
                structureMap.remove(mol);
            } else {
                references.remove(ref);
            }
        }
    }

    /**
     * Sets the context key of the document.
     *
     * @param contextKey context key unique for denoting this document
     */
    public void setContextKey(String contextKey) {
        // Null is rejected so getContextKey never returns null.
        if (contextKey == null) {
            throw new IllegalArgumentException("Context key can't be null.");
        }
        this.contextKey = contextKey;
    }

    public String getContextKey() {
        return contextKey;
    }
}
