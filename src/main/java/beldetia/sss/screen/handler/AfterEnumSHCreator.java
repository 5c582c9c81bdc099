package beldetia.sss.screen.handler;

/**
 * Service that makes the screen handler applied after enumeration; found through
 * META-INF/services.
 */
public interface AfterEnumSHCreator {

    ScreenHandler constructScreenHandler();
}
