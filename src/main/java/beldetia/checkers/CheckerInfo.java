package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a structure checker: its texts, its severity and the token that names it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {
    String name();

    String localMenuName();

    String description();

    String noErrorMessage();

    String oneErrorMessage();

    String moreErrorMessage();

    CheckerSeverity severity();

    String actionStringToken();

    String editorClassName() default "";

    String helpText() default "";
}
