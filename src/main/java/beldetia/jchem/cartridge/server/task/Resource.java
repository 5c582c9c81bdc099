package beldetia.jchem.cartridge.server.task;

/**
 * A server-side resource that holds something until it is disposed.
 */
public interface Resource {

    /**
     * Releases the resource.
     */
    public void dispose() throws Exception;
}
