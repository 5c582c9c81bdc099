package com.beldetia.markush.docviewer;

import beldetia.struc.Molecule;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultListModel;

import org.apache.commons.lang.reflect.FieldUtils;

/**
 * Extended DefaultListModel, which has an optimized addAll method.
 */
class SelectionListModel extends DefaultListModel {

    private Vector vector;

    SelectionListModel() {
        try {
            // the backing vector is read so that many elements can be added with a single event
            Field field = FieldUtils.getDeclaredField(DefaultListModel.class, "delegate", true);
            // The private delegate vector is read by reflection; if it cannot be read,
            // construction fails with a RuntimeException.
            vector = (Vector) FieldUtils.readField(field, this, true);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    void addAll(Collection<Molecule> list) {
        int oldSize = vector.size();
        for (Molecule mol : list) {
            vector.addElement(mol);
        }
        // An empty collection fires nothing; otherwise one event covers the appended range, e.g.
        // size 3 plus 2 molecules fires the interval 3 to 4.
        if (vector.size() > oldSize) {
            fireIntervalAdded(this, oldSize, vector.size() - 1);
        }
    }
}
