/*
 * Reads a dictionary of tab-separated class names and SMARTS queries once, importing each query as
 * a molecule, and then tests molecules against every class in order. The constructor fills the
 * class list. findChemicalClasses reuses one MolSearch: it sets an aromatized copy of the molecule
 * as the target and swaps in each query, so the caller's molecule is never changed.
 */
package beldetia.reaction.util;

import beldetia.formats.MolImporter;
import beldetia.sss.search.MolSearch;
import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the chemical classes of a molecule from a dictionary of "name&lt;TAB&gt;SMARTS" lines; the
 * default one is the resource beldetia/reaction/util/chemical_classes.txt.
 */
public class ChemicalClassFinder {

    /** A chemical class: its name and its SMARTS query. */
    public static class ChemicalClass {
        private final String name;
        private final String query;
        /**
         * The query is imported once, when the dictionary is loaded, so each search reuses it
         * instead of parsing the SMARTS again.
         */
        private final Molecule queryMol;

        ChemicalClass(String name, String query, Molecule queryMol) {
            this.name = name;
            this.query = query;
            this.queryMol = queryMol;
        }

        public String getName() {
            return name;
        }

        public String getQuery() {
            return query;
        }
    }

    private final List<ChemicalClass> classes = new ArrayList<ChemicalClass>();

    public ChemicalClassFinder() throws IOException {
        // A missing resource gives a null stream, which the next constructor turns into an
        // IOException.
        this(ChemicalClassFinder.class.getResourceAsStream("chemical_classes.txt"));
    }

    public ChemicalClassFinder(InputStream dictionary) throws IOException {
        if (dictionary == null) {
            throw new IOException("No chemical class dictionary.");
        }
        BufferedReader r = new BufferedReader(new InputStreamReader(dictionary, "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                // Lines that do not split into exactly two tab-separated fields are skipped, and
                // so are lines starting with '#'. Spaces around either field are trimmed.
                String[] f = line.split("\t");
                if (f.length == 2 && !line.startsWith("#")) {
                    classes.add(new ChemicalClass(f[0].trim(), f[1].trim(),
                        MolImporter.importMol(f[1].trim(), "smarts")));
                }
            }
        } finally {
            r.close();
        }
    }

    /** The classes whose query matches the molecule (aromatized), in dictionary order. */
    public List<ChemicalClass> findChemicalClasses(Molecule mol) {
        // The copy is aromatized, so the caller's molecule stays as given.
        Molecule target = mol.cloneMolecule();
        target.aromatize();
        List<ChemicalClass> found = new ArrayList<ChemicalClass>();
        MolSearch search = new MolSearch();
        search.setTarget(target);
        for (ChemicalClass c : classes) {
            search.setQuery(c.queryMol);
            try {
                if (search.isMatching()) {
                    found.add(c);
                }
            } catch (SearchException ex) {
                // A search failure is rethrown unchecked, which ends the scan without returning a
                // partial list.
                throw new IllegalStateException(ex);
            }
        }
        return found;
    }
}
