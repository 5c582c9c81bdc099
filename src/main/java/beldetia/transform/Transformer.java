package beldetia.transform;

import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.search.sss.SubstructureSearch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The transformer is responsible to execute reaction on
 * molecule.
 *
 * @cxlici.internal
 */
public class Transformer extends ReactionPerformer {

    /**
     * The reaction is applied to the aromatized copy tMol, which is what this method returns.
     */
    public Molecule transform (Molecule target) throws Exception {

        SubstructureSearch search = new SubstructureSearch ();
        Molecule qMol = getReactant().cloneMoleculeWithDocument();
        qMol.aromatize();

        Molecule tMol = target.cloneMoleculeWithDocument();
        tMol.aromatize();

        search.setQuery(qMol);
        search.setTarget(tMol);

        Set<MolAtom> unreacted = new HashSet<MolAtom>(Arrays.asList(tMol.getAtomArray()));
        while (search.hasNextHit()) {
            int [] result = search.nextHit();
            boolean fresh = false;
            for (int i : result) {
                fresh |= unreacted.remove(tMol.getAtom(i));
            }
            if (!fresh) {
                continue;
            }
            performReaction(tMol, result);
            // The search restarts on the edited molecule so hit indices match its current atoms.
            // Hits on no atom of the target that is still unreacted are skipped, so a product that
            // still matches the query ends the loop once no new hit is left.
            search.setTarget(tMol); // reset the search database!
        }
        return tMol;
    }

    ////////////////////////////////////////// TEST CODE ////////////////////////////////////////////////

    public static void main (String [] args) throws Exception {
        Transformer transformer = new Transformer();
        InputStream stream = new ByteArrayInputStream("[O-:2][N+:1]=O>>[O:2]=[N:1]=O".getBytes());
        MolImporter importer = new MolImporter(stream);
        // The schema is read in query mode. The loop then times 50000 transforms of the same input
        // and prints the elapsed milliseconds.
        importer.setQueryMode(true);
        RxnMolecule rxn = RxnMolecule.getReaction(importer.read());
        transformer.setSchema(rxn);
        long time = System.currentTimeMillis();
        for (int i = 0; i < 50000; ++i) {
            transformer.transform(MolImporter.importMol("[O-][N+](=O)c1ccccc1"));
        }
        System.out.println(System.currentTimeMillis() - time);
    }

}
