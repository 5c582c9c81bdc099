/*
 * Computes one extended-statistic storage for a molecule fragment. For each atom the AtomIterator
 * yields, it builds the atom's non-hydrogen bond list, projects that list onto a set of
 * bond-environment indexes, and records the atom under those indexes. Elements, generic query
 * atoms and homology groups are each recorded in their own way. Homology statistics go into a
 * separate storage, which is merged into the result with and at the end. setMarkush must be called
 * before calculate so the filters see the whole molecule.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.enumeration.homology.HomologyConstants;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.markush.CalculatorDataProvider;
import beldetia.markush.MarkushDataProvider;
import beldetia.markush.PropertyCalculator;
import beldetia.sss.screen.markush.AmbiguousBondType;
import beldetia.sss.screen.markush.TransformableMarkush;
import beldetia.sss.screen.util.GenericQueryAtom;
import beldetia.sss.screen.util.GenericQueryAtomHandler;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExtStatPropertyCalculator implements PropertyCalculator<QADExtStatStorage> {

    private final List<CalculatorFilter> filters;
    /**
     * One projector serves all atoms and all calls.
     */
    private final BondEnvironmentProjector<AmbiguousBondType> proj = new BondEnvironmentProjectorImpl();

    ExtStatPropertyCalculator(List<CalculatorFilter> filters) {
        this.filters = filters;
    }

    public void setMarkush(TransformableMarkush markush) {
        // A null filter list is accepted; setMarkush then does nothing.
        if (filters != null) {
            for (CalculatorFilter cf : filters) {
                cf.setWholeMolecule(markush.getMolecule());
            }
        }
    }

    @Override
    public QADExtStatStorage calculate(CalculatorDataProvider cdp, MarkushDataProvider mdp) {
        Molecule mol = cdp.getCalcMolecule();
        int[] atomMap = MarkushDataProvider.getAtomIndexMap(mol);
        QADExtStatStorage stdResult = ExtStatGenerator.getStorage();
        QADExtStatStorage hgResult = ExtStatGenerator.getStorage();
        boolean hasHomology = false;

        AtomIterator atit = new AtomIterator(mol, atomMap, stdResult, filters);
        while (atit.hasNext()) {
            MolAtom atom = atit.next();
            // calculate environment
            List<AmbiguousBondType> bonds = new ArrayList<AmbiguousBondType>();
            for (int j = 0; j < atom.getBondCount(); j++) {
                MarkushDataProvider.IsHAtom isH = MarkushDataProvider.isHAtom(atom.getLigand(j));
                // Ligands that are certainly hydrogen are dropped. Possible hydrogens (MAYBE) are
                // kept, with the ambiguous flag set.
                if (isH != MarkushDataProvider.IsHAtom.YES) {
                    bonds.add(new AmbiguousBondType(atom.getBond(j),
                            isH == MarkushDataProvider.IsHAtom.MAYBE));
                }
            }
            // One atom can map to several environment indexes when its bonds are ambiguous.
            Set<Integer> envIndexes = proj.enumerate(bonds.toArray(new AmbiguousBondType[bonds.size()]));
            // calculate atom stat
            GenericQueryAtom qa = GenericQueryAtomHandler.fromSymbol(atom.getSymbol());
            // Atomic numbers up to 109 count as elements, and this test comes before the
            // query-symbol lookup. qa is computed even when it will not be used.
            if (atom.getAtno() <= 109) {
                addChemicalAtom(stdResult, atom, envIndexes);
            } else if (qa != null) {
                addQueryAtom(stdResult, qa, envIndexes);
            } else if (HomologyConstants.isHandledHomology(atom.getAliasstr())) {
                hasHomology = true;
                // Each homology atom's statistics are folded into hgResult with and, which keeps
                // them apart from the ordinary counts.
                hgResult.and(HomologyExtStatCalculator.calculateStatistics(atom, envIndexes));
            } else if (HomologyConstants.isConvertibleHomology(atom.getAliasstr())
                    && HomologyConversionUtil.hasEqualTranslationProperty(atom)) {
                // convertible homology groups with equal translation property are skipped
                continue;
            } else {
                // Any other atom type aborts the whole calculation.
                throw new IllegalStateException("Unhandled atom type. Atno: " +
                        atom.getAtno() + ", symbol: " + atom.getSymbol() + ", " +
                        "alias: " + atom.getAliasstr());
            }
        }

        if (hasHomology) {
            // The extra and runs only when a homology atom was seen.
            stdResult.and(hgResult);
        }

        return stdResult;
    }

    private void addChemicalAtom(QADExtStatStorage storage,
            MolAtom atom,
            Set<Integer> envIndexes) {
        // An atom is optional whenever more than one environment is possible. For example, a
        // projected set {5, 6} adds the atom twice, once to each, both optional, while a single
        // environment adds one required entry.
        final boolean optional = envIndexes.size() > 1;
        for (Integer env : envIndexes) {
            storage.add(atom.getAtno(), env, optional);
        }
    }

    private void addQueryAtom(QADExtStatStorage storage,
            GenericQueryAtom qatom,
            Set<Integer> envIndexes) {
        // A generic query atom is expanded to every handled atom type it can represent, with an
        // optional entry in each of its environments.
        for (int atno : storage.getHandledAtomTypes()) {
            if (qatom.isRepresentedAtomType(atno)) {
                for (Integer env : envIndexes) {
                    storage.add(atno, env, true);
                }
            }
        }
    }
}
