package beldetia.reaction;

import beldetia.sss.search.SearchException;
import beldetia.struc.Molecule;
import beldetia.util.MolHandler2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings structures to a standard form by a configured list of actions. The configuration is a
 * file name or the text itself: action names separated by ".." or line breaks. The actions known
 * here: aromatize, clean (2D coordinates), addexplicith, removeexplicith.
 */
public class Standardizer {

    private final List<String> actions = new ArrayList<String>();

    /**
     * @throws IllegalArgumentException for an unreadable file or an unknown action
     */
    public Standardizer(String config) {
        String text = config;
        if (new File(config).isFile()) {
            try {
                text = new String(Files.readAllBytes(new File(config).toPath()), "UTF-8");
            } catch (IOException ex) {
                throw new IllegalArgumentException("Cannot read " + config + ": " + ex.getMessage(), ex);
            }
        }
        for (String item : text.split("\\.\\.|\\r?\\n")) {
            String a = item.trim().toLowerCase();
            if (a.length() == 0) {
                continue;
            }
            if (!a.equals("aromatize") && !a.equals("clean") && !a.equals("addexplicith")
                    && !a.equals("removeexplicith")) {
                throw new IllegalArgumentException("Unknown standardizer action: " + item.trim());
            }
            actions.add(a);
        }
    }

    /** Applies the actions to the molecule, in order, and returns it. */
    public Molecule standardize(Molecule mol) throws SearchException {
        try {
            for (String a : actions) {
                if (a.equals("aromatize")) {
                    mol.aromatize();
                } else if (a.equals("clean")) {
                    mol.clean(2, null);
                } else if (a.equals("addexplicith")) {
                    new MolHandler2(mol).addHydrogens();
                } else {
                    new MolHandler2(mol).removeHydrogens();
                }
            }
        } catch (RuntimeException ex) {
            throw new SearchException("Standardization failed: " + ex.getMessage(), ex);
        }
        return mol;
    }
}
