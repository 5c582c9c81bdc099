package com.beldetia.markush.datatransfer;

import beldetia.struc.Molecule;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Transferable objects to carry {@link Molecule}s.
 * The molecules are transferred in their own storage object.
 *
 * @see StructureHolder
 * @see FragmentTransferHandler
 * @see FragmentEditor
 */
class FragmentTransferable implements Transferable {

    /**
     * Every flavor check here uses equals, which compares MIME type and representation class; the
     * name is for display only.
     */
    public static final DataFlavor FRAGMENT_FLAVOR =
            new DataFlavor(FragmentTransferable.class,
                    "fragmentObject");

    /**
     * Fragments keep their selection order and are handed out as this live list, not a copy.
     */
    private final List<Molecule> fragments = new ArrayList<>();
    private final String contextKey;

    FragmentTransferable(String contextKey) {
        this.contextKey = contextKey;
    }

    public void addFragment(Molecule fragment) {
        fragments.add(fragment);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{FRAGMENT_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(FRAGMENT_FLAVOR);
    }

    /**
     * Returns the transferable object itself.
     *
     * @param flavor just FRAGMENT_FLAVOR
     * @return the transferable object itself.
     * @throws UnsupportedFlavorException if the flavor is not FRAGMENT_FLAVOR
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(FRAGMENT_FLAVOR)) {
            // The payload is the transferable itself; receivers cast it back to reach both the
            // fragments and the context key.
            return this;
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    public String getContextKey() {
        return contextKey;
    }

    public List<Molecule> getFragments() {
        return fragments;
    }
}
