package beldetia.sss.screen.handler;

/**
 * A screen applied after the fingerprint screen of a substructure search: it gives the handler
 * that works on byte descriptors.
 */
public interface ScreenHandler {

    ScreenHandlerBytes getBytesHandler();
}
