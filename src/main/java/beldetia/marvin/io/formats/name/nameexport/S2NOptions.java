package beldetia.marvin.io.formats.name.nameexport;

/**
 * The options of one structure-to-name run.
 */
public class S2NOptions extends Options {

    /** Traditional full names (format option "t"). */
    public boolean traditionalFullNames = false;
}
