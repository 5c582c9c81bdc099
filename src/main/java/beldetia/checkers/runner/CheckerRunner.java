package beldetia.checkers.runner;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.registry.CheckerFixerRegistry;
import beldetia.checkers.registry.configuration.reader.DefaultConfigurationReader;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Runs a checker configuration on a molecule and applies the registered fixers to its results.
 * The molecule is checked as an R-group molecule (a plain one becomes the root of one).
 */
public class CheckerRunner {

    private final List<StructureChecker> configuration;
    private final CheckerFixerRegistry registry = new CheckerFixerRegistry(new DefaultConfigurationReader());
    private RgMolecule molecule;
    private List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();

    public CheckerRunner(List<StructureChecker> configuration) {
        this.configuration = new ArrayList<StructureChecker>(configuration);
    }

    /**
     * Reads a checker configuration: each element with an {@code actionStringToken} attribute names a
     * registered checker, its other attributes are the checker's parameters; a token that names no
     * checker gives an {@link InvalidChecker}.
     */
    public static List<StructureChecker> readConfiguration(URL url) {
        List<StructureChecker> checkers = new ArrayList<StructureChecker>();
        try (InputStream in = url.openStream()) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("*");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (!e.hasAttribute("actionStringToken")) {
                    continue;
                }
                Map<String, String> params = new HashMap<String, String>();
                NamedNodeMap attributes = e.getAttributes();
                for (int k = 0; k < attributes.getLength(); k++) {
                    params.put(attributes.item(k).getNodeName(), attributes.item(k).getNodeValue());
                }
                String token = params.remove("actionStringToken");
                StructureChecker c = CheckerFixerFactory.getInstance().createChecker(token, params.isEmpty() ? null : params);
                checkers.add(c != null ? c : new InvalidChecker(token));
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot read the checker configuration " + url + ": " + ex, ex);
        }
        return checkers;
    }

    public List<StructureChecker> getCheckerConfiguration() {
        return Collections.unmodifiableList(configuration);
    }

    public void setMolecule(Molecule molecule) {
        if (molecule instanceof RgMolecule || molecule == null) {
            this.molecule = (RgMolecule) molecule;
        } else {
            this.molecule = new RgMolecule();
            this.molecule.setRoot(molecule);
        }
        results = new ArrayList<StructureCheckerResult>();
    }

    public RgMolecule getMolecule() {
        return molecule;
    }

    /** Checks the molecule with each checker of the configuration; the problems found. */
    public List<StructureCheckerResult> checkAndWait() {
        List<StructureCheckerResult> found = new ArrayList<StructureCheckerResult>();
        for (StructureChecker checker : configuration) {
            StructureCheckerResult r = molecule == null ? null : checker.check(molecule);
            if (r != null) {
                found.add(r);
            }
        }
        results = found;
        return getResultList();
    }

    /** The problems of the last check. */
    public List<StructureCheckerResult> getResultList() {
        return Collections.unmodifiableList(results);
    }

    /** The registered fixers of the result's problem: by its error code, else by its error type. */
    public List<StructureFixer> getFixers(StructureCheckerResult result) {
        return result.getErrorCode() != null ? registry.getExternalFixer(result.getErrorCode())
            : registry.getFixer(result.getErrorType());
    }

    public List<StructureFixer> getFixers(CheckerResultWrapper wrapper) {
        return getFixers(wrapper.getResult());
    }

    /** Applies the result's fixers to the molecule, then checks it again; whether one fixed it. */
    public boolean fix(StructureCheckerResult result) {
        boolean fixed = false;
        for (StructureFixer fixer : getFixers(result)) {
            fixed |= fixer.fix(result);
        }
        checkAndWait();
        return fixed;
    }

    /** Applies the fixers of every problem, then checks the molecule again. */
    public void fix() {
        for (StructureCheckerResult result : new ArrayList<StructureCheckerResult>(results)) {
            for (StructureFixer fixer : getFixers(result)) {
                fixer.fix(result);
            }
        }
        checkAndWait();
    }
}
