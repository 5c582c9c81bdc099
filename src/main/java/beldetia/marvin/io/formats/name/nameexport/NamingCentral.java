package beldetia.marvin.io.formats.name.nameexport;

import beldetia.formats.MolImporter;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.marvin.syng.IUPACDict;
import beldetia.marvin.syng.SyNG;
import beldetia.marvin.syng.SyNGPlugin;
import beldetia.struc.Molecule;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Hands a naming on to the name generator's calculator plug-in (SyNGPlugin: setMolecule, run,
 * the "Name" result); its refusal or failure becomes an IUPACNamer.Error.
 */
class NamingCentral {

    String getName(Molecule m, State state) throws IUPACNamer.Error {
        CalculatorPlugin plugin = new SyNGPlugin();
        try {
            plugin.checkMolecule(m);
            plugin.setMolecule(m);
            if (!plugin.run()) {
                throw new IUPACNamer.Error("No name: " + m.toFormat("smiles"));
            }
            Object type = plugin.getResultTypes()[0];
            return plugin.getResultAsString(type, 0, plugin.getResult(type, 0));
        } catch (PluginException e) {
            throw new IUPACNamer.Error(e.getMessage(), e);
        }
    }

    /**
     * The ring parent name of the molecule when it is one ring of the dictionary (HYDROCARBON_ and
     * HETEROCYCLIC_PARENTS), else null.
     */
    static String nameFromSmiles(Molecule m) {
        int[][] sssr = m.getSSSR();
        if (sssr.length != 1 || sssr[0].length != m.getAtomCount()) {
            return null;
        }
        String key = unique(m);
        if (key == null) {
            return null;
        }
        IUPACDict dict = new SyNG().getDict();
        Hashtable[] tables = {dict.getHCRingParentNames(), dict.hetRingParentNames};
        for (int t = 0; t < tables.length; t++) {
            for (Iterator it = tables[t].entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                try {
                    String s = e.getKey().toString().split("\\s")[0];
                    if (key.equals(unique(MolImporter.importMol(s, "smiles")))) {
                        return e.getValue().toString();
                    }
                } catch (java.io.IOException ex) {
                    // a SMARTS key that is no SMILES is not a ring to compare
                }
            }
        }
        return null;
    }

    private static String unique(Molecule m) {
        try {
            return new SmilesGenerator(SmiFlavor.Unique).create(beldetia.formats.CdkConverter.toKekuleCdk(m));
        } catch (CDKException e) {
            return null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
