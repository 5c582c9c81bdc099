package beldetia.marvin.sketch.util.debug.modules.atomlocation;

import beldetia.marvin.sketch.util.debug.AbstractDebugInformationPainter;
import beldetia.struc.MoleculeGraph;

import java.awt.Graphics2D;
import java.lang.reflect.Field;

/**
 * Abstract class for debug painters that draw at atom locations of the structures shown in the editor.
 */
public abstract class AbstractAtomLocation extends AbstractDebugInformationPainter {
	
	@Override
	protected final void paintDebugImpl(Graphics2D g) {
		// Order of painting: the editor's molecule, then the current fragment's main graph, then
		// the piece.
		drawAtomLocationInStructure(g, editor.getMol());
		drawAtomLocationInStructure(g, editor.getCurfrag().getMainMoleculeGraph());
		drawAtomLocationInStructure(g, getPiece());
	}
	
	/**
	 * Draws at the atom locations of the specified structure by using the specified
	 * Graphics context.
	 * 
	 * @param g Graphics context to be used for drawing.
	 * @param molecule Structure whose atom locations are to be drawn.
	 */
	protected abstract void drawAtomLocationInStructure(final Graphics2D g, final MoleculeGraph molecule);

	// Reads the editor's private show molecule fields reflectively; falls back to the editor's piece.
	private MoleculeGraph getPiece() {
		MoleculeGraph piece = null;

		try {
			// getDeclaredField looks only at the editor's runtime class, not its superclasses. A
			// field declared higher up raises NoSuchFieldException, and the editor's own piece is
			// used instead.
			final Field showMoleculeField = editor.getClass().getDeclaredField("showMolecule");
			showMoleculeField.setAccessible(true);
			final Object showMol = showMoleculeField.get(editor);
			if (showMol != null) {
				final Field paintOnlyShowMoleculeField = editor.getClass().getDeclaredField("paintOnlyShowMolecule");
				paintOnlyShowMoleculeField.setAccessible(true);
				// The show molecule replaces the piece only while paintOnlyShowMolecule is true. A
				// set molecule with the flag off is ignored.
				if (paintOnlyShowMoleculeField.getBoolean(editor)) {
					piece = (MoleculeGraph) showMol;
				}
			}
		} catch (final SecurityException e) {
		} catch (final NoSuchFieldException e) {
		} catch (final IllegalArgumentException e) {
		} catch (final IllegalAccessException e) {
		}

		// Any reflection failure also leaves piece null and lands here.
		if (piece == null) {
			piece = editor.getPiece();
		}
		
		return piece;
	}

}
