package beldetia.jchem.cartridge.tunnel;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.search.PredicateInfo;

import java.sql.SQLException;

/**
 * Carries the data to execute a user defined function by the tunnel process.
 */
public class UserDefFuncInfo extends TableScanInfo {

    /**
     * The name of the user defined class.
     */
    private String userDefClassName;

    /**
     * User given parameters of the function.
     */
    private String parameters;

    /**
     * Delimiter for the parameter string.
     */
    private String paramDelimiter;

    public UserDefFuncInfo(long scanId, JCartIndexDescriptor idxDesc, SessionInfo userInfo,
                           String userAssignedOpId, PredicateInfo predicateInfo,
                           String userDefClassName, String parameters, String paramDelimiter) throws SQLException {
        // A user-defined function always starts with a thread count of 0 and no scan options.
        // setOptions can still add options later.
        super(scanId, idxDesc, userInfo, userAssignedOpId, 0, predicateInfo, null);
        // The class name, parameters and delimiter are stored exactly as given. Nothing here
        // checks them or splits the parameter string.
        this.userDefClassName = userDefClassName;
        this.parameters = parameters;
        this.paramDelimiter = paramDelimiter;
    }

    public String getUserDefClassName() {
        return userDefClassName;
    }

    public void setUserDefClassName(String userDefClassName) {
        this.userDefClassName = userDefClassName;
    }

    public String getParameters() {
        return parameters;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    public String getParamDelimiter() {
        return paramDelimiter;
    }

    public void setParamDelimiter(String paramDelimiter) {
        this.paramDelimiter = paramDelimiter;
    }

}
