/*
 * Draws a molecule or a whole document into a caller-supplied AWT Graphics area of a given size.
 * The drawMolecule overloads fill in an origin of 0,0 or turn width and height into a Dimension,
 * and all of them reach the MolPrinter overload. A molecule with no coordinates is cleaned first.
 * Display options come from the shared MolPaintingPropeties instance, and the scale is fitted to
 * the target size.
 */
package beldetia.alchemist.markushview.components.viewers;

import beldetia.alchemist.markushview.components.MolPaintingPropeties;
import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.MolPrinter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class MoleculePainter {

	static {
		MolPrinter printer = new MolPrinter();
		printer.setImplicitH("hetero");
		printer.setDispopts(printer.getDispopts() | 0x1000);
		printer = new MolPrinter();
		printer.setImplicitH("off");
		printer.setDispopts(printer.getDispopts() | 0x1000);
	}
	public static void drawMolecule(Molecule molecule, Graphics g, int width, int height) {
		drawMolecule(0,0,molecule, g, width, height);
	}
	
	public static void drawMolecule(int x, int y, Molecule molecule, Graphics g, int width, int height) {
		drawMolecule(x,y,molecule,g,new Dimension(width,height));
	}
	
	public static void drawMolecule(Molecule molecule, Graphics g, Dimension size) {
		drawMolecule(0,0,molecule,g,size);
	}
	
	/**
	 * When getDim() is 0, Cleaner.clean runs on the result of cloneMolecule, so the passed
	 * molecule itself is not cleaned here.
	 */
	public static void drawMolecule(int x, int y, Molecule molecule, Graphics g, Dimension size) {
		MolPaintingPropeties common = MolPaintingPropeties.getInstance();
		int dispOpts = common.getDispopts();
		int dispOptsExt = common.getDispoptsExt();
		Molecule mol = molecule;
		if(mol.getDim() == 0) {
			mol = molecule.cloneMolecule();
			Cleaner.clean(mol, 2);
		}
		MolPrinter mPrinter = new MolPrinter(mol);
		// maxScale(size) picks the largest scale that fits the structure into the target
		// rectangle.
		mPrinter.setScale(mPrinter.maxScale(size));
		mPrinter.setDispopts(dispOpts); 
		mPrinter.setDispoptsExt(dispOptsExt);
		drawMolecule(x,y,mPrinter,g,size);
	}
	
	/**
	 * Translating a Graphics from g.create() keeps the caller's g at its own origin, and the copy
	 * is disposed after painting.
	 */
	public static void drawMolecule(int x, int y, MolPrinter printer, Graphics g, Dimension size) {
		Graphics2D g2 = (Graphics2D)g.create();
		g2.translate(x, y);
		printer.paint(g2, new Rectangle(size));
		g2.dispose();
	}
	
	/**
	 * Unlike drawMolecule, this cleans the document's main molecule graph in place. Checker marks
	 * are read before the clean and then added back to the document.
	 */
	public static void drawDocument(MDocument doc, Graphics g, Dimension size) {
		if (doc.getMainMoleculeGraph().getDim() == 0) {
			MDocument.CheckerMark[] marks = doc.getCheckerMarks();
			Cleaner.clean(doc.getMainMoleculeGraph(), 2);
            if (marks != null) {
                for (int i = 0; i < marks.length; i++) {
                    doc.addCheckerMark(marks[i]);
                }
            }
		}
		Graphics2D g2 = (Graphics2D)g.create();
		MolPainterCommon common = MolPaintingPropeties.getInstance();
		MolPainter painter = new MolPainter(common);
		painter.setBackground(Color.WHITE);
		painter.setCentralized(true);
		// Screen and bounds are set before maxScale is called, because the scale is computed
		// against them.
		painter.setScreen(size);
		painter.setBoundsFor(doc);
		painter.setScale(painter.maxScale(size));
		painter.paintDocument(g2, doc, null);
		g2.dispose();
	}
}
