/*
 * Combines partial QADExtStatStorage results for AdditivePropertyAssembler by calling the
 * storage's two-argument and/or on the first operand.
 */
package beldetia.sss.screen.extstatcheck;

import beldetia.markush.PropertyAggregator;

public class ExtStatPropertyAggregator implements PropertyAggregator<QADExtStatStorage> {

    @Override
    public QADExtStatStorage and(QADExtStatStorage t1, QADExtStatStorage t2) {
        return t1.and(t1, t2);
    }

    @Override
    public QADExtStatStorage or(QADExtStatStorage t1, QADExtStatStorage t2) {
        return t1.or(t1, t2);
    }
}
