/*
 * Keeps a fixed registry of three bond decorators and, for a given bond, returns those whose
 * applicability test passes, in registration order.
 */
package beldetia.marvin.paint.internal.graphicselement.bond.decorator;

import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.List;

public class BondDecoratorFactory {

    private static final List<BondDecorator> bondDecorators;

    static {
        synchronized (BondDecoratorFactory.class) {
            bondDecorators = new ArrayList<BondDecorator>();
            bondDecorators.add(new LinkNodeDecorator());
            bondDecorators.add(new ReactingCenterDecoration());
            bondDecorators.add(new StereoCenterDecoration());
        }
    }

    public synchronized static List<BondDecorator> getDecoratorsFor(MolBond bond) {
        // A fresh list is built on each call, so callers may change it without touching the shared
        // registry.
        final List<BondDecorator> ret = new ArrayList<BondDecorator>();
        for (BondDecorator d : bondDecorators) {
            if (d.isApplicableTo(bond)) {
                ret.add(d);
            }
        }
        return ret;
    }

}
