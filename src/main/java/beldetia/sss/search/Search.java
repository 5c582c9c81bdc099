package beldetia.sss.search;

import beldetia.formats.CdkConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.isomorphism.VentoFoggia;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.smarts.Smarts;

/**
 * Base of the structure searches: a query and a target molecule. Matching hands on to CDK
 * (VentoFoggia): a query atom with a SMARTS expression (query property "smarts") matches through
 * it, any other by element, charge, isotope and aromaticity; bonds match by their SMARTS expression
 * (query string) or by type as given.
 */
public class Search {

    protected Molecule query;
    protected Molecule target;

    public void setQuery(Molecule query) {
        this.query = query;
    }

    public Molecule getQuery() {
        return query;
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

    public Molecule getTarget() {
        return target;
    }

    /**
     * Whether a query bond type matches a target bond type: equal types, "any" (8), single or
     * double (5), single or aromatic (6), double or aromatic (7).
     */
    public static boolean areMatchingBondTypes(int queryType, int targetType) {
        queryType &= MolBond.TYPE_MASK;
        targetType &= MolBond.TYPE_MASK;
        switch (queryType) {
            case 5:
                return targetType == MolBond.SINGLE || targetType == MolBond.DOUBLE;
            case 6:
                return targetType == MolBond.SINGLE || targetType == MolBond.AROMATIC;
            case 7:
                return targetType == MolBond.DOUBLE || targetType == MolBond.AROMATIC;
            case 8:
                return true;
            default:
                return queryType == targetType;
        }
    }

    /** The CDK pattern of a query molecule, in the query's atom order. */
    Pattern createPattern(Molecule q) {
        QueryAtomContainer c = new QueryAtomContainer(null);
        int n = q.getAtomCount();
        for (int i = 0; i < n; i++) {
            c.addAtom(queryAtom(i, atomExpr(q.getAtom(i))));
        }
        for (int k = 0; k < q.getBondCount(); k++) {
            MolBond b = q.getBond(k);
            c.addBond(new QueryBond(c.getAtom(q.indexOf(b.getAtom1())), c.getAtom(q.indexOf(b.getAtom2())),
                b.getQuerystr() != null ? CdkConverter.smartsBond(b.getQuerystr()) : bondExpr(b.getType())));
        }
        return VentoFoggia.findSubstructure(c);
    }

    /** The CDK query atom of query atom index with the expression. */
    QueryAtom queryAtom(int index, Expr e) {
        return new QueryAtom(e);
    }

    private static Expr atomExpr(MolAtom a) {
        Object smarts = a.getQProp("smarts");
        if (smarts != null) {
            QueryAtomContainer tmp = new QueryAtomContainer(null);
            if (Smarts.parse(tmp, smarts.toString()) && tmp.getAtomCount() == 1) {
                return ((QueryAtom) AtomRef.deref(tmp.getAtom(0))).getExpression();
            }
        }
        int atno = a.getAtno();
        if (atno < 1 || atno > 118) {
            return new Expr(Expr.Type.TRUE);
        }
        Expr e = new Expr(Expr.Type.ELEMENT, atno);
        e.and(new Expr(Expr.Type.FORMAL_CHARGE, a.getCharge()));
        if (a.getMassno() != 0) {
            e.and(new Expr(Expr.Type.ISOTOPE, a.getMassno()));
        }
        boolean aromatic = false;
        for (int i = 0; i < a.getBondCount(); i++) {
            aromatic |= a.getBond(i).getType() == MolBond.AROMATIC;
        }
        e.and(new Expr(aromatic ? Expr.Type.IS_AROMATIC : Expr.Type.IS_ALIPHATIC));
        return e;
    }

    private static Expr bondExpr(int type) {
        switch (type & MolBond.TYPE_MASK) {
            case MolBond.SINGLE:
            case MolBond.DOUBLE:
            case MolBond.TRIPLE:
                return new Expr(Expr.Type.ALIPHATIC_ORDER, type & MolBond.TYPE_MASK);
            case MolBond.AROMATIC:
                return new Expr(Expr.Type.IS_AROMATIC);
            case 5:
                return new Expr(Expr.Type.ALIPHATIC_ORDER, 1).or(new Expr(Expr.Type.ALIPHATIC_ORDER, 2));
            case 6:
                return new Expr(Expr.Type.SINGLE_OR_AROMATIC);
            case 7:
                return new Expr(Expr.Type.DOUBLE_OR_AROMATIC);
            default:
                return new Expr(Expr.Type.TRUE);
        }
    }

    /** The target as a CDK container, same atom order, with ring membership marked. */
    static IAtomContainer prepareTarget(Molecule t) {
        IAtomContainer c = CdkConverter.toCdk(t);
        Cycles.markRingAtomsAndBonds(c);
        return c;
    }

    /**
     * All hits of the query in the target: for each, the target atom index of each query atom.
     * In exact mode (subgraph false) the query must cover the whole target.
     */
    static Iterable<int[]> match(Pattern p, Molecule q, Molecule t, boolean subgraph) {
        if (q.getAtomCount() == 0 || t.getAtomCount() == 0) {
            return java.util.Collections.<int[]>emptyList();
        }
        if (!subgraph && (q.getAtomCount() != t.getAtomCount() || q.getBondCount() != t.getBondCount())) {
            return java.util.Collections.<int[]>emptyList();
        }
        return p.matchAll(prepareTarget(t));
    }
}
