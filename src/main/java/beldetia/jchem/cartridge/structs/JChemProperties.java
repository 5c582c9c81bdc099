/*
 * Caches settings lazily. Each getter calls its protected init hook only while its field still
 * holds the unread marker, then keeps the result for later calls. Here the hooks return defaults,
 * and a subclass overrides them to read real values. An exception from a hook propagates and
 * leaves the field unread, so the next call tries the hook again.
 */
package beldetia.jchem.cartridge.structs;

import beldetia.jchem.cartridge.dbsession.DbSession;
import beldetia.jchem.cartridge.oresident.JccConfigConstants;
import beldetia.jchem.cartridge.tunnel.MdMetaData;
import beldetia.util.CxOptions;

/**
 * The settings that structures of a table are searched and stored with. Each one is read once
 * through its init method; here the init methods give the defaults, a table's descriptor reads
 * them from its property table.
 */
public abstract class JChemProperties {

    public static final boolean ABSOLUTE_STEREO_DEFAULT = false;

    public static final boolean PROTECT_TAUTOMER_CHIRALITY_DEFAULT = false;

    public static final boolean SWITCH_OFF_ALL_TAUTOMER_PROTECTIONS_DEFAULT = false;

    /**
     * This marker is checked by reference identity. An empty array that a hook returns is a
     * different object, so it counts as read and is not fetched again.
     */
    protected static final MdMetaData[] UNINITIALIZED_MDDATA = new MdMetaData[0];

    protected DbSession dbSession;

    protected Boolean absoluteStereo;

    /**
     * This marker is compared with ==, so only that very object means unread. Any other value a
     * hook returns, even an equal string, is kept.
     */
    protected String standardizerConfig = JccConfigConstants.UNINITIALIZED_STRING;

    protected MdMetaData[] mdMetaData = UNINITIALIZED_MDDATA;

    protected int[] fingerPrintProps;

    protected String validityTimestamp;

    protected Boolean tautomerDuplicateFiltering;

    private Boolean protectTautomerChirality;

    private Boolean switchOffAllProtections;

    private Integer structuralFpColCount;

    protected JChemProperties(DbSession dbSession) {
        this.dbSession = dbSession;
    }

    public DbSession getDbSession() {
        return dbSession;
    }

    public String getStandardizerConfig() throws Exception {
        if (standardizerConfig == JccConfigConstants.UNINITIALIZED_STRING) {
            standardizerConfig = initStandardizerConfig();
        }
        return standardizerConfig;
    }

    /** The absolute stereo setting; the option "absoluteStereo:y" or ":n" overrides it. */
    public boolean isAbsoluteStereo(CxOptions cxOptions) throws Exception {
        // A null from the hook falls back to the default. Any other text goes through
        // Boolean.valueOf, so only "true" in any case gives true: "yes" gives false.
        if (absoluteStereo == null) {
            String v = initAbsoluteStereo();
            absoluteStereo = v == null ? ABSOLUTE_STEREO_DEFAULT : Boolean.valueOf(v);
        }
        // Only the option's first letter counts, in any case: "Yes" gives true and "no" gives
        // false. An empty value or another letter falls back to the stored setting. The override
        // is applied per call and is never cached.
        String opt = cxOptions == null ? null : cxOptions.getStringValue("absoluteStereo");
        if (opt != null && opt.length() > 0) {
            char c = Character.toLowerCase(opt.charAt(0));
            if (c == 'y') {
                return true;
            }
            if (c == 'n') {
                return false;
            }
        }
        return absoluteStereo.booleanValue();
    }

    /**
     * This getter caches nothing itself. The public init method keeps the value in its field, so
     * callers can also reach it through the init method.
     */
    public boolean isTautomerDuplicateFiltering() throws Exception {
        return initTautomerDuplicateFiltering().booleanValue();
    }

    public boolean isProtectTautomerChirality() throws Exception {
        if (protectTautomerChirality == null) {
            protectTautomerChirality = initProtectTautomerChirality();
        }
        return protectTautomerChirality.booleanValue();
    }

    public boolean isSwitchOffAllProtectionsTdf() throws Exception {
        if (switchOffAllProtections == null) {
            switchOffAllProtections = initSwitchOffAllTautomerProtections();
        }
        return switchOffAllProtections.booleanValue();
    }

    public int[] getFingerPrintProps() throws Exception {
        // The base hook returns null, so without an override the field stays null and the hook
        // runs on every call. A subclass hook that returns an array is read only once.
        if (fingerPrintProps == null) {
            fingerPrintProps = initFingerPrintProps();
        }
        return fingerPrintProps;
    }

    public int getStructuralFpColCount() throws Exception {
        // The value is boxed so that null can mean unread. The base default is 0.
        if (structuralFpColCount == null) {
            structuralFpColCount = initStructuralFpColCount();
        }
        return structuralFpColCount.intValue();
    }

    public MdMetaData[] getAllMdMetaData() throws Exception {
        if (mdMetaData == UNINITIALIZED_MDDATA) {
            mdMetaData = initMdMetaData();
        }
        return mdMetaData;
    }

    public String getValidityTimestamp() {
        return validityTimestamp;
    }

    /** A property given as "true" or "false"; unset is false. */
    public boolean getBooleanJChemProperty(String name) throws Exception {
        // The comparison ignores case, so "TRUE" counts as true. An unset (null) value or any
        // other text gives false.
        return "true".equalsIgnoreCase(initJChemProperty(name));
    }

    protected String initStandardizerConfig() throws Exception {
        return null;
    }

    protected String initJChemProperty(String name) throws Exception {
        return null;
    }

    protected String initAbsoluteStereo() throws Exception {
        return null;
    }

    protected Boolean initProtectTautomerChirality() throws Exception {
        return Boolean.valueOf(PROTECT_TAUTOMER_CHIRALITY_DEFAULT);
    }

    protected Boolean initSwitchOffAllTautomerProtections() throws Exception {
        return Boolean.valueOf(SWITCH_OFF_ALL_TAUTOMER_PROTECTIONS_DEFAULT);
    }

    public Boolean initTautomerDuplicateFiltering() throws Exception {
        // If a subclass filled the field before this call, its value is kept. Otherwise false is
        // stored and returned from then on.
        if (tautomerDuplicateFiltering == null) {
            tautomerDuplicateFiltering = Boolean.FALSE;
        }
        return tautomerDuplicateFiltering;
    }

    protected int[] initFingerPrintProps() throws Exception {
        return null;
    }

    protected Integer initStructuralFpColCount() throws Exception {
        return Integer.valueOf(0);
    }

    /**
     * This returns a fresh empty array, not the marker object, so the getter treats it as read.
     */
    protected MdMetaData[] initMdMetaData() throws Exception {
        return new MdMetaData[0];
    }
}
