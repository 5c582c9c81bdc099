package beldetia.marvin.paint.internal.graphics;

import beldetia.struc.MolAtom;

import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents an image to be drawn over a molecule atom.
 */
public class MolAtomGraphics implements MGraphics {

	/**
	 * The decorators to be painted by this image.
	 */
	private final List<MGraphics> decorators = new LinkedList<MGraphics>();
	
	/**
	 * The atom this image belongs to.
	 */
	private final MolAtom molAtom;
	
	/**
	 * Constructs a MolAtomGraphics for the given molAtom.
	 * 
	 * @param molAtom The atom this image belongs to.
	 */
	public MolAtomGraphics(final MolAtom molAtom) {
		this.molAtom= molAtom;
	}

	@Override
	public void paint(final Graphics2D graphics) {
		// Decorators are painted in insertion order, so later ones are drawn over earlier ones.
		// Adding or removing a decorator during painting makes the LinkedList iterator throw
		// ConcurrentModificationException.
		for (final MGraphics decorator : decorators) {
			decorator.paint(graphics);
		}
	}
	
	/**
	 * Adds a decorator to this image.
	 * 
	 * @param decorator The decorator to be added.
	 */
	public void addDecorator(final MGraphics decorator) {
		// The same decorator can be added twice and is then painted twice.
		decorators.add(decorator);
	}
	
	/**
	 * Removes a decorator from this MolAtomGraphics.
	 * 
	 * @param decorator The decorator to be removed.
	 */
	public void removeDecorator(final MGraphics decorator) {
		// Removes only the first occurrence.
		decorators.remove(decorator);
	}
	
	/**
	 * Clears all decorators from this MolAtomGraphics.
	 */
	public void clearDecorators() {
		decorators.clear();
	}

}
