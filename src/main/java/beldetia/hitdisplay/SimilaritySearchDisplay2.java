package beldetia.hitdisplay;

import beldetia.calculations.clean.Cleaner;
import beldetia.descriptors.DescriptorGenerator;
import beldetia.descriptors.MDGeneratorException;
import beldetia.descriptors.SimilarityCalculator;
import beldetia.descriptors.SimilarityCalculatorFactory;
import beldetia.descriptors.SimilarityException;
import beldetia.jchem.db.TableTypeConstants;
import beldetia.reaction.Standardizer;
import beldetia.sss.search.SearchException;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.HitColoringAndAlignmentOptions;
import beldetia.util.HitDisplayUtil;
import beldetia.util.MolHandler2;

import java.awt.Color;
import java.text.ParseException;

/**
 * Takes two molecules to do similarity search on, sorts out and colors
 * exact hit parts and displays the similarity score.
 */
public final class SimilaritySearchDisplay2 {

    private static final double RATIO = 0.5d;
    static final int QUERY_HIT_BOND = 4;
    static final int QUERY_NON_HIT_BOND = 3;
    static final int QUERY_HIT_ATOM = 4;
    static final int QUERY_NON_HIT_ATOM = 3;
    private Standardizer standardizer;
    private MolDocOperator tdoc;

    /**
     * Bond set 0 becomes QUERY_HIT_BOND and set 1 becomes QUERY_NON_HIT_BOND in renumberBondSets.
     * So a bond stays in set 0 only when both its end atoms are in atom set 1; otherwise it is
     * moved to set 1.
     */
    private void colorBonds(Molecule qcol) {
        MolBond[] bonds = qcol.getBondArray();
        int bondCount = bonds.length;
        for (int bondIndex = 0; bondIndex < bondCount; ++bondIndex) {
            if (bonds[bondIndex].getSetSeq() == 0) {
                MolAtom atom1 = bonds[bondIndex].getAtom1();
                MolAtom atom2 = bonds[bondIndex].getAtom2();
                if (atom1.getSetSeq() != 1 || atom2.getSetSeq() != 1) {
                    bonds[bondIndex].setSetSeq(1);
                }
            }
        }
    }

    /**
     * The fingerprint shape comes from the first entry of each default table. Length is given in
     * bits, so it is 32 times the int count: for example, 16 ints give a length of 512.
     */
    private float getDissimilarityValue(Molecule q, Molecule t)
            throws MDGeneratorException, SimilarityException {
        DescriptorGenerator gen = new DescriptorGenerator("CF");
        gen.setParameter("Length", Integer
                .toString(32 * TableTypeConstants.FP_DEFAULT_LENGTH_IN_INTS[0]));
        gen.setParameter("BondCount", Integer
                .toString(TableTypeConstants.FP_DEFAULT_PATTERN_LENGTH[0]));
        gen.setParameter("BitCount", Integer
                .toString(TableTypeConstants.FP_DEFAULT_BITS_PER_PATTERN[0]));
        // This reads the standardizer field, so callers must set it before calling this method.
        gen.setStandardizer(standardizer);

        // One generator serves both molecules, so each fingerprint is fetched right after its own
        // generate call, before the next one runs.
        gen.generate(q);
        int[] fpQuery = gen.getAsIntArray();
        gen.generate(t);
        int[] fpTarget = gen.getAsIntArray();
        try {
            SimilarityCalculator<int[]> calc =
                    SimilarityCalculatorFactory.create("Tanimoto");

            calc.setQueryFingerprint(fpQuery);
            return calc.getDissimilarity(fpTarget);
        } catch (ParseException e) {
            throw new RuntimeException("Invalid similarity metric!");
        }
    }

    /**
     * Empty molecules are rejected. Coordinates are recomputed when the molecule is flat in 3D and
     * dim is 3, or when it is flat in 2D whatever dim is.
     */
    private void cleanIfNeeded(Molecule m, int dim) {
        if (m.getAtomCount() < 1) {
            throw new IllegalArgumentException(
                    "The molecule should contain at least one atom");
        }
        BoundingBox2 box = new BoundingBox2(m);
        if ((dim == 3 && box.isDegenerateIn3D()) || box.isDegenerateIn2D()) {
            Cleaner.clean(m, dim, "");
            box = new BoundingBox2(m);
        }
    }

    /**
     * Setting 1 shows nothing, 2 shows the raw dissimilarity, and 3 shows 1 - dissim (dissim 0.25
     * shows 0.75). Any other setting throws. This method needs tdoc to be assigned first.
     */
    private void displayValue(HitColoringAndAlignmentOptions options, float dissim) {
        // 1: no score, 2: dissimilarity, 3: similarity
        if (options.getSimilarityScoreDisplay() == 1) {
            return;
        }
        float value = Float.NaN;
        String type = "SIMILARITY";
        if (options.getSimilarityScoreDisplay() == 3) {
            value = 1.0f - dissim;
        } else if (options.getSimilarityScoreDisplay() == 2) {
            value = dissim;
            type = "DISSIMILARITY";
        } else {
            throw new IllegalArgumentException("Type should be either similarity or dissimilarity");
        }
        tdoc.attachValueAsText(options.isQueryDisplay(), options.isDisplayLabelsAndBoxes(), value, type);
    }

    /**
     * Bond sets map 0 to 4 and 1 to 3, which is the reverse of the atom mapping. Any other set
     * value throws.
     */
    private void renumberBondSets(Molecule m) {
        for (int i = 0; i < m.getBondCount(); ++i) {
            MolBond b = m.getBond(i);
            int seq = b.getSetSeq();
            int newSeq = -1;
            if (seq == 0) {
                newSeq = QUERY_HIT_BOND;
            } else if (seq == 1) {
                newSeq = QUERY_NON_HIT_BOND;
            } else {
                // shouldnt get in here!
                throw new RuntimeException("Unexpected bond set value!");
            }
            b.setSetSeq(newSeq);
        }
    }

    /**
     * Atom sets map 1 to 4 and 0 to 3. Any other set value throws.
     */
    private void renumberAtomSets(Molecule m) {
        for (int i = 0; i < m.getAtomCount(); ++i) {
            MolAtom a = m.getAtom(i);
            int seq = a.getSetSeq();
            int newSeq = -1;
            if (seq == 1) {
                newSeq = QUERY_HIT_ATOM;
            } else if (seq == 0) {
                newSeq = QUERY_NON_HIT_ATOM;
            } else {
                // shouldnt get in here!
                throw new RuntimeException("Unexpected atom set value!");
            }
            a.setSetSeq(newSeq);
        }
    }

    /**
     * Computes the dissimilarity of the query and the target and returns
     * a copy of the target molecule <code>t</code> in which:
     * <ol>
     * <li>Part of the target that has exact similarity with the query
     * ("hit part") is colored by HitColoringAndAlignmentOptions.hitColor.</li>
     * <li>Part of the target that doesn't have exact similarity with the
     * query ("non hit part") is colored by
     * HitColoringAndAlignmentOptions.nonHitColor.</li>
     * <li>If <code>HitColoringAndAlignmentOptions.queryDisplay</code> is set
     * true the query is displayed near the target.</li>
     * <li>If <code>HitColoringAndAlignmentOptions.alignmentMode</code> is set
     * to <code>ALIGNED</code> the target is aligned to the query so their
     * hit parts occupy the same space.</li>
     * <li>If <code>HitColoringAndAlignmentOptions.displayLabelsAndBoxes</code>
     * is set the query and the target are displayed in a box with
     * label.</li>
     * </ol>
     *
     * @param q The query molecule.
     * @param t The target molecule. Its copy is returned.
     * @param opts The HitColoringAndAlignmentOptions to use.
     * @param standardizerToUse Standardizer which is used to prepare molecule
     * for searching.
     * @return The target molecule with colored and aligned fragments
     * according to <code>opts</code>.
     * @throws MDGeneratorException, SearchException, SimilarityException
     */
    public Molecule getTargetWithQuery(Molecule q, Molecule t,
            HitColoringAndAlignmentOptions opts, Standardizer standardizerToUse)
            throws MDGeneratorException, SearchException, SimilarityException {
        // Stored before computing the score, because getDissimilarityValue reads the field.
        standardizer = standardizerToUse;
        float dissim = getDissimilarityValue(q, t);
        return getTargetWithQuery(q, t, opts, standardizerToUse, dissim);
    }

    /**
     * Returns a copy of the target molecule <code>t</code> in which:
     * <ol>
     * <li>Part of the target that has exact similarity with the query
     * ("hit part") is colored by HitColoringAndAlignmentOptions.hitColor.</li>
     * <li>Part of the target that doesn't have exact similarity with the
     * query ("non hit part") is colored by
     * HitColoringAndAlignmentOptions.nonHitColor.</li>
     * <li>If <code>HitColoringAndAlignmentOptions.queryDisplay</code> is set
     * true the query is displayed near the target.</li>
     * <li>If <code>HitColoringAndAlignmentOptions.alignmentMode</code> is set
     * to <code>ALIGNED</code> the target is aligned to the query so their
     * hit parts occupy the same space.</li>
     * <li>If <code>HitColoringAndAlignmentOptions.displayLabelsAndBoxes</code>
     * is set the query and the target are displayed in a box with
     * label.</li>
     * </ol>
     *
     * @param q The query molecule.
     * @param t The target molecule. Its copy is returned.
     * @param opts The HitColoringAndAlignmentOptions to use.
     * @param standardizerToUse Standardizer which is used to prepare molecule
     * for searching.
     * @param dissim Measure of dissimilarity between <code>q</code> parameter
     * and <code>t</code> parameter.
     * @return The target molecule with colored and aligned fragments
     * according to <code>opts</code>.
     * @throws SearchException, SimilarityException, MDGeneratorException
     */
    public Molecule getTargetWithQuery(Molecule q, Molecule t,
            HitColoringAndAlignmentOptions opts, Standardizer standardizerToUse,
            float dissim)
            throws SearchException, SimilarityException, MDGeneratorException {
        // Works on a clone so the caller's options are never changed. When coloring is off, every
        // color is set to black and coloring is switched on, so the coloring path below still runs
        // but draws in black.
        HitColoringAndAlignmentOptions localOpts =
                (HitColoringAndAlignmentOptions) opts.clone();
        if (!localOpts.isColoringEnabled()) {
            localOpts.setHitColor(Color.BLACK);
            localOpts.setHitHomologyColor(Color.BLACK);
            localOpts.setNonHitColor(Color.BLACK);
            localOpts.setNonHitColor3D(Color.BLACK);
            localOpts.setColoringEnabled(true);
        }
        standardizer = standardizerToUse;
        // Copies that keep their documents are edited and returned, so q and t stay untouched.
        Molecule qcol = q.cloneMoleculeWithDocument();
        Molecule tcol = t.cloneMoleculeWithDocument();
        // If either molecule is 3D, both are cleaned in 3D so they share one dimension.
        int dim = 2;
        if (qcol.getDim() == 3 || tcol.getDim() == 3) {
            dim = 3;
        }
        cleanIfNeeded(qcol, dim);
        cleanIfNeeded(tcol, dim);
        SimilarityStandardizer standardQ = new SimilarityStandardizer(qcol, standardizer);
        SimilarityStandardizer standardT = new SimilarityStandardizer(tcol, standardizer);
        boolean colored = false;
        SimilarityMapper mapper = null;
        // The q-in-t substructure mapping is tried only on an exact zero score. Without a hit map,
        // the reverse direction is tried on the standardized molecules. MCES is the fallback, so
        // mapper is never null after these steps.
        if (dissim == 0f) {
            mapper = new SimilarityMapper.SSS(standardQ, standardT);
            mapper.run();
            colored = (mapper.getHitMap() != null);
        }
        if (!colored
                && getDissimilarityValue(standardT.getStandardMol(),
                standardQ.getStandardMol()) == 0f) {
            mapper = new SimilarityMapper.SSS(standardT, standardQ);
            mapper.run();
            colored = (mapper.getHitMap() != null);
        }
        if (!colored) {
            mapper = new SimilarityMapper.MCESMapper(standardQ, standardT);
            mapper.run();
        }
        // alignment mode 1: aligned
        if (localOpts.getAlignmentMode() == HitColoringAndAlignmentOptions.ALIGNMENT_ON) {
            new MolHandler2(qcol).align(tcol, mapper.getHitMap());
        }
        if (localOpts.isColoringEnabled()) {
            HitDisplayUtil.color(mapper.getSubstructureQ(),
                    mapper.getQuery().getOrigMol(), mapper.getQueryMap(), localOpts);
            HitDisplayUtil.color(mapper.getSubstructureT(),
                    mapper.getTarget().getOrigMol(), mapper.getTargetMap(), localOpts);
            colorBonds(qcol);
            colorBonds(tcol);
        }
        // Must be assigned before displayValue, which writes through tdoc.
        tdoc = new MolDocOperator(tcol);
        if (localOpts.isDisplayLabelsAndBoxes()) {
            tdoc.drawLabelAndBox("Target");
        }
        displayValue(localOpts, dissim);
        if (localOpts.isQueryDisplay()) {
            // The query copy is shrunk by RATIO (0.5) before being placed next to the target.
            // resizeSmallQueryFonts uses the same ratio.
            CTransform3D transform = new CTransform3D();
            transform.setScale(RATIO);
            qcol.transform(transform);
            MolDocOperator qdoc = new MolDocOperator(qcol);
            if (localOpts.isDisplayLabelsAndBoxes()) {
                qdoc.drawLabelAndBox("Query");
            }
            MolDocOperator.alignMolecule(qdoc, tdoc);
            // Query atoms and bonds are moved to sets 3 and 4 before fusing, so they stay apart
            // from the target's sets 0 and 1.
            renumberAtomSets(qcol);
            renumberBondSets(qcol);
            fuseMolecules(tcol, qcol);
            tdoc.setColors(localOpts.getHitColor().getRGB(),
                    localOpts.getNonHitColor().getRGB());
            tdoc.resizeSmallQueryFonts(RATIO);
        }
        return tcol;
    }

    /**
     * Document objects from the last index down to 1 are copied into the target document. Object 0
     * is not copied; the query atoms and bonds are joined by fuse instead.
     */
    private void fuseMolecules(Molecule tcol, Molecule qcol) {
        MDocument tdoc = tcol.getDocument();
        MDocument qdoc = qcol.getDocument();
        for (int docIndex = qdoc.getObjectCount() - 1; docIndex > 0; --docIndex) {
            tdoc.addObject(qdoc.getObject(docIndex));
        }
        tcol.fuse(qcol);
    }
}
