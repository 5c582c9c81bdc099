package beldetia.jchem.cartridge.tunnel;

import beldetia.jchem.cartridge.structs.JCartIndexDescriptor;
import beldetia.jchem.cartridge.tunnel.search.PredicateInfo;

import java.sql.SQLException;

/**
 * Carries data needed for the evaluation of a chemical term by the tunnel process.
 */
public class EvalChemTermInfo extends TableScanInfo {

    /**
     * Option string that specifies chemical predicate parameters.
     */
    private String evalOptions;

    /**
     * evalOptions is kept apart from options: options goes to TableScanInfo as the general scan
     * options, while evalOptions holds only the chemical predicate parameters.
     */
    public EvalChemTermInfo(long scanId, JCartIndexDescriptor idesc, SessionInfo userInfo, String userAssignedOpId,
                            int threadCount, PredicateInfo predicateInfo, String evalOptions, String options)
            throws SQLException {
        super(scanId, idesc, userInfo, userAssignedOpId, threadCount, predicateInfo, options);
        this.evalOptions = evalOptions;
    }

    /**
     * Returns the option string that specifies chemical predicate parameters.
     *
     * @return option string
     */
    public String getEvalOptions() {
        return evalOptions;
    }

    /**
     * Sets the option string that specifies chemical predicate parameters.
     *
     * @param evalOptions
     */
    public void setEvalOptions(String evalOptions) {
        this.evalOptions = evalOptions;
    }


    @Override
    public String toString() {
        // Prints the fully qualified runtime class name and nests the output of the TableScanInfo
        // and TableOpInfo toString methods.
        return getClass().getName() + "[" + super.toString() + ", evalOptions=" + evalOptions + "]";
    }

}
