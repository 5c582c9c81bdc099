/*
 * Collects compounds from a document model into the structure list. process() first sets up the
 * duplicate and substructure filters and chooses which references to visit. It sorts those
 * references with ReferenceComparator and runs each referenced molecule through mass, duplicate
 * and substructure checks while reporting progress. The molecules that pass are fetched with their
 * reference property and handed to startBulkImport, which subclasses may override.
 */
package com.beldetia.markush.components.structurelist;

import beldetia.sss.SearchConstants;
import beldetia.sss.search.MolSearchOptions;
import beldetia.sss.search.SearchException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.markush.docviewer.DocumentModel;
import com.beldetia.markush.docviewer.ReferenceComparator;
import com.beldetia.markush.monitoring.ProgressMonitorSupport;
import com.beldetia.markush.util.RgMoleculeUtils;
import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcher;
import com.beldetia.search.SimpleSearcherFactory;
import com.beldetia.search.sss.SubstructureSearch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extractor fills the StructureList panel from compounds of the DocumentViewer
 * according to {@link ExtractorOptions}. New structures are inserted to the
 * end of DataModel.
 */
public class Extractor extends ProgressMonitorSupport {

    private static final Logger LOGGER = Logger.getLogger(Extractor.class.getName());
    protected final DocumentModel documentModel;
    protected final DataModel dataModel;
    protected final ExtractorOptions options;
    /**
     * Seeded with the list's current molecules and extended with every candidate that passes the
     * mass and duplicate checks. A structure is therefore skipped when it repeats a listed one or
     * an earlier candidate.
     */
    private List<Molecule> filterList;
    private SimpleSearcher searcher;

    public Extractor(DocumentModel documentModel, DataModel dataModel, ExtractorOptions options) {
        this.documentModel = documentModel;
        this.dataModel = dataModel;
        this.options = options;
    }

    @Override
    public void process() {
        Map<String, Molecule> refMap = documentModel.getRefMap();
        Map<Molecule, List<String>> structureMap = documentModel.getStructureMap();

        initDuplicateFiltering();
        initSubstructureFiltering();
        List<Molecule> importList = new ArrayList<Molecule>();

        List<String> keys;
        // With duplicate filtering, only the first reference recorded for each distinct structure
        // is visited; otherwise every reference is visited.
        if (options.isDuplicateFilteringEnabled()) {
            keys = new ArrayList<String>();
            for (Map.Entry<Molecule, List<String>> entry : structureMap.entrySet()) {
                keys.add(entry.getValue().get(0));
            }
        } else {
            keys = new ArrayList<String>(refMap.keySet());
        }
        Collections.sort(keys, new ReferenceComparator());

        progressMonitor.startPhase("Processing document", keys.size());
        for (String ref : keys) {

            // The plain molecule from refMap is filtered, but the imported copy comes from
            // getMoleculeWithReferenceProperty so the row keeps its link to the document.
            Molecule mol = refMap.get(ref);
            if (filter(mol)) {
                importList.add(documentModel.getMoleculeWithReferenceProperty(ref));
            }
            progressMonitor.nextStep();
        }

        startBulkImport(importList);
    }

    private void initDuplicateFiltering() {
        filterList = new ArrayList<Molecule>();
        if (options.isDuplicateFilteringEnabled()) {
            for (int i = 0; i < dataModel.size(); i++) {
                filterList.add(dataModel.getElementAt(i));
            }
        }
    }

    private void initSubstructureFiltering() {
        if (options.isSubstructureFilteringEnabled()) {
            MolSearchOptions searchOptions = new MolSearchOptions(SearchConstants.SUBSTRUCTURE);
            searcher = SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL, searchOptions);
            Molecule preparedQuery = prepareQuery(options.getSubstructureFilterQuery());
            searcher.setQuery(preparedQuery);
        }
    }

    private static Molecule prepareQuery(Molecule origQuery) {
        // The query is cloned so the options' molecule stays untouched. It is aromatized to suit
        // the aromatized searcher, and its R atoms are removed before it becomes the search query.
        Molecule query = origQuery.clone();
        query.aromatize();
        List<MolAtom> rAtoms = RgMoleculeUtils.collectRAtoms(query);
        for (MolAtom rAtom : rAtoms) {
            query.removeAtom(rAtom);
        }
        return query;
    }

    private boolean filter(Molecule mol) {
        // Mass bounds are inclusive: with min 100 and max 300, masses 100 and 300 pass but 300.5
        // does not.
        double mass = mol.getMass();
        if (options.getMaximumMass() < mass || mass < options.getMinimumMass()) {
            return false;
        }

        if (options.isDuplicateFilteringEnabled()) {
            for (Molecule prevMol : filterList) {
                // Each candidate is compared with every earlier one, so the work grows with the
                // square of the number of compounds.
                if (SubstructureSearch.areDuplicates(mol, prevMol)) {
                    return false;
                }
            }
            filterList.add(mol);
        }
        if (options.isSubstructureFilteringEnabled()) {
            searcher.setTarget(mol);
            try {
                // A search error rejects the molecule instead of stopping the extraction.
                return searcher.isMatching();
            } catch (SearchException e) {
                LOGGER.log(Level.INFO, "Unexpected search exception occurred during substructure filtering.", e);
                return false;
            }
        }

        return true;
    }

    /**
     * Method to call during {@link Extractor#process() process()}. Imports
     * molecules to the {@link DataModel}.
     * @param importList
     */
    protected void startBulkImport(List<Molecule> importList) {
        dataModel.bulkImport(importList);
    }
}
