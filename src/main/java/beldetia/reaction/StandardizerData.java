package beldetia.reaction;

/**
 * One record of a standardizer configuration. Types: 0 reaction, 1 action, 2 fragment removal,
 * 3 clean, 4 implicit hydrogens, 5 S-groups.
 */
public class StandardizerData {

    public static final int REACTION = 0;
    public static final int ACTION = 1;
    public static final int REMOVAL = 2;
    public static final int CLEAN = 3;
    public static final int IMPLH = 4;
    public static final int SGROUPS = 5;

    private final int type;
    private final String id;
    private final boolean optional;
    private String action;
    private Transformator transformator;
    private int method;
    private int measure;
    private boolean always;
    private int flags;

    /** An action record: "aromatize", "aromatize:d", "dearomatize", "hydrogenize", "dehydrogenize". */
    public StandardizerData(int type, String id, String action, boolean optional) {
        this(type, id, optional);
        this.action = action;
    }

    /** A removal record: method 1 removes the smallest fragment, 2 keeps the largest; measure 1 atom count, 2 mass. */
    public StandardizerData(int type, String id, int method, int measure, boolean optional) {
        this(type, id, optional);
        this.method = method;
        this.measure = measure;
    }

    /** A clean record: always, or only structures without coordinates. */
    public StandardizerData(int type, String id, boolean always, boolean optional) {
        this(type, id, optional);
        this.always = always;
    }

    /** An implicit hydrogen or S-group record with its flags. */
    public StandardizerData(int type, String id, int flags, boolean optional) {
        this(type, id, optional);
        this.flags = flags;
    }

    /** A reaction record. */
    public StandardizerData(int type, String id, Transformator transformator, boolean optional) {
        this(type, id, optional);
        this.transformator = transformator;
    }

    private StandardizerData(int type, String id, boolean optional) {
        this.type = type;
        this.id = id;
        this.optional = optional;
    }

    public int getType() {
        return type;
    }

    public String getID() {
        return id;
    }

    public boolean isOptional() {
        return optional;
    }

    public String getAction() {
        return action;
    }

    public Transformator getTransformator() {
        return transformator;
    }

    public int getMethod() {
        return method;
    }

    public int getMeasure() {
        return measure;
    }

    public boolean isAlways() {
        return always;
    }

    public int getFlags() {
        return flags;
    }
}
