package beldetia.formats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An option field of an import options class: its string in the format string and its place
 * (order) there. See {@link GeneralImportOptions#toString()} for how the string is filled.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ImportOption {

    String name();

    String description();

    String string();

    int order();
}
