package beldetia.standardizer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a standardizer action class: its name and the tokens that name it in action strings
 * and in XML configurations.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StandardizerActionInfo {
    String name();

    String description();

    String actionStringToken();

    String xmlToken();

    String helpText();
}
