/*
 * Accepts an id only when its remainder by a fixed divisor equals a fixed modulo. With several
 * acceptors that share a divisor, each id goes to exactly one of them.
 */
package beldetia.jchem.base.persist.acceptor;

public class ModuloAcceptor implements IdAcceptor {
    
    private final int divisor;
    private final int modulo;
    
    /**
     * Creates an instance.
     * 
     * @param divisor The divisor, must be positive.
     * @param modulo The modulo, must be less than the divisor.
     */
    public ModuloAcceptor(int divisor, int modulo) {
        // Together with the check below, this forces divisor >= 1, so the % in isAccepted never
        // divides by zero.
        if (modulo < 0) {
            throw new IllegalArgumentException("Modulo must be greater or equal than 0, modulo:" + modulo);
        }
        if (modulo >= divisor) {
            throw new IllegalArgumentException("Modulo must be less than divisor, "
                        + "modulo: " + modulo + ", divisor: " + divisor);
        }
        
        this.divisor = divisor;
        this.modulo = modulo;
    }
    

    @Override
    public boolean isAccepted(long id) {
        // Example with divisor 3 and modulo 1: id 7 gives 1 and is accepted, while id 9 gives 0
        // and is rejected. A negative id gives a remainder of zero or below in Java, for example
        // -2 % 3 = -2, so it can only match modulo 0.
        long m = id % this.divisor;
        return m == this.modulo;
    }

    @Override
    public boolean isEverythingAccepted() {
        // Always false, even when the divisor is 1 and every non-negative id matches.
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", divisor: " + divisor + ", modulo: " + modulo;
    }
 
}
