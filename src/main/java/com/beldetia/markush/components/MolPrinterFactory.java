package com.beldetia.markush.components;

import beldetia.marvin.MolPrinter;

/**
 * Factory for MolPrinters. 
 * All molPrinter instances have the same display options and display extra options.
 * 
 */
public class MolPrinterFactory {

    /**
     * Template holding the shared display options. newInstance reads them at each call, so changes
     * made through getCommonOptions reach printers created afterwards.
     */
    private static final MolPrinter PRINTER = new MolPrinter();

    public static MolPrinter getCommonOptions() {
        return PRINTER;
    }

    /**
     * Creates a new MolPrinter instance with the common display options.
     */
    public static MolPrinter newInstance() {
        MolPrinter printer = new MolPrinter();
        printer.setDispopts(PRINTER.getDispopts());
        printer.setDispoptsExt(PRINTER.getDispoptsExt());
        return printer;
    }
}
