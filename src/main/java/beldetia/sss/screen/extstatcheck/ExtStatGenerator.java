/*
 * Builds extended-statistic screen descriptors for query molecules and target Markush structures,
 * and hands out comparators for them. init reads the ExtStatType to pick an atom-filter list for
 * each side and the full-structure-search flag. Both filter lists start with
 * ExcludeSpecialAtomFilter. Each side then gets its own ExtStatPropertyCalculator, wrapped in an
 * AdditivePropertyAssembler together with an ExtStatPropertyAggregator. Every descriptor call
 * first points that side's filters at the whole molecule through setMarkush, and only then runs
 * the assembler over the R-group molecule.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.markush.AdditivePropertyAssembler;
import beldetia.markush.graph.UnsupportedMarkushException;
import beldetia.sss.screen.deprecated.ScreenGenerator;
import beldetia.sss.screen.deprecated.ScreenGeneratorException;
import beldetia.sss.screen.markush.MarkushImpl;
import beldetia.sss.screen.markush.TransformableMarkush;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class ExtStatGenerator implements ScreenGenerator<QADExtStatStorage, ExtStatComparator> {

    /**
     * Query and target keep separate calculator and assembler pairs because their filter lists can
     * differ; ACYCLIC is the only type where they do.
     */
    private AdditivePropertyAssembler<QADExtStatStorage> queryPropAssembler;
    private AdditivePropertyAssembler<QADExtStatStorage> targetPropAssembler;
    private ExtStatPropertyCalculator queryPropCalculator;
    private ExtStatPropertyCalculator targetPropCalculator;
    private String name;
    /**
     * Read only by newComparatorInstance; true for exactly the three *_FSS types.
     */
    private boolean fssMode = false;

    public ExtStatGenerator() {
        // The default gives GLOBAL: only special atoms are excluded and full-structure search is
        // off.
        init(ExtStatType.GLOBAL);
    }

    public ExtStatGenerator(ExtStatType type) {
        init(type);
    }

    private void init(ExtStatType type) {
        ArrayList<CalculatorFilter> queryFilters = new ArrayList<CalculatorFilter>();
        ArrayList<CalculatorFilter> targetFilters = new ArrayList<CalculatorFilter>();
        queryFilters.add(new ExcludeSpecialAtomFilter());
        targetFilters.add(new ExcludeSpecialAtomFilter());
        switch (type) {
            case GLOBAL:
                fssMode = false;
                break;
            case CYCLIC:
                fssMode = false;
                queryFilters.add(new CyclicAtomFilter());
                targetFilters.add(new CyclicAtomFilter());
                break;
            case ACYCLIC:
                fssMode = false;
                queryFilters.add(new AcyclicAtomFilter());
                // In ACYCLIC the target side uses ExcludeCyclicHomologyFilter rather than
                // AcyclicAtomFilter, while ACYCLIC_FSS puts AcyclicAtomFilter on both sides.
                targetFilters.add(new ExcludeCyclicHomologyFilter());
                break;
            case GLOBAL_FSS:
                fssMode = true;
                break;
            case CYCLIC_FSS:
                fssMode = true;
                queryFilters.add(new CyclicAtomFilter());
                targetFilters.add(new CyclicAtomFilter());
                break;
            case ACYCLIC_FSS:
                fssMode = true;
                queryFilters.add(new AcyclicAtomFilter());
                targetFilters.add(new AcyclicAtomFilter());
                break;
            default:
                // Reached only by a constant not listed above; a null type already throws
                // NullPointerException at the switch.
                throw new IllegalArgumentException("Illegal extended statistic type");
        }

        queryPropCalculator = new ExtStatPropertyCalculator(queryFilters);
        queryPropAssembler = new AdditivePropertyAssembler<QADExtStatStorage>(queryPropCalculator, new ExtStatPropertyAggregator());
        targetPropCalculator = new ExtStatPropertyCalculator(targetFilters);
        targetPropAssembler = new AdditivePropertyAssembler<QADExtStatStorage>(targetPropCalculator, new ExtStatPropertyAggregator());
    }

    @Override
    public ExtStatComparator newComparatorInstance() {
        ExtStatComparator esc = new ExtStatComparator(this);
        // Each comparator keeps a reference to this generator and receives the FSS flag that was
        // fixed at construction.
        esc.setFullStructureSearch(fssMode);
        return esc;
    }

    @Override
    public QADExtStatStorage generateQueryDescriptor(Molecule m) throws ScreenGeneratorException {
        try {
            // The plain query molecule is wrapped as a Markush so that query and target share
            // generateDescriptor. A Markush feature the wrapper cannot express comes back as
            // ScreenGeneratorException.
            return generateDescriptor(MarkushImpl.create(m), queryPropCalculator, queryPropAssembler);
        } catch (UnsupportedMarkushException ume) {
            throw new ScreenGeneratorException("Unsupported Markush feature", ume);
        }
    }

    @Override
    public QADExtStatStorage generateTargetDescriptor(TransformableMarkush tm) throws ScreenGeneratorException {
        try {
            return generateDescriptor(tm, targetPropCalculator, targetPropAssembler);
        } catch (UnsupportedMarkushException ume) {
            throw new ScreenGeneratorException("Unsupported Markush feature", ume);
        }
    }

    private QADExtStatStorage generateDescriptor(TransformableMarkush tm, ExtStatPropertyCalculator propCalculator, AdditivePropertyAssembler<QADExtStatStorage> propAssembler) throws UnsupportedMarkushException {
        // Must run before calculate, because the filters judge atoms against the whole molecule
        // that is set here.
        propCalculator.setMarkush(tm);
        // The assembler walks the R-group molecule, calls the calculator for its pieces and merges
        // the partial storages with the aggregator's and/or.
        return propAssembler.calculate(tm.getRgMolecule());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public QADExtStatStorage fromString(String s) {
        // Text parsing is not available; every call throws.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    static BondEnvironmentHandler getEnvironmentHandler() {
        // Returns a new instance on each call; both the storages and HomologyExtStatCalculator
        // obtain their handler here.
        return new BondEnvironmentHandlerImpl();
    }

    static BondEnvironmentProjector getEnvironmentProjector() {
        return new BondEnvironmentProjectorImpl();
    }

    static QADExtStatStorage getStorage() {
        // Every descriptor storage is created here with a fresh environment handler. The same 109
        // is the chemical-atom limit in ExtStatPropertyCalculator, so the two must change
        // together.
        return new QADExtStatStorage(getEnvironmentHandler(), 2, 109);
    }
}
