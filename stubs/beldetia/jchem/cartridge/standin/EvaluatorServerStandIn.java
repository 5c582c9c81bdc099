/*
 * Every Evaluator call throws an EvaluationException built by refuse, which names one argument;
 * the other arguments are never read.
 */
package beldetia.jchem.cartridge.standin;

import beldetia.jchem.cartridge.rmi.EvaluationException;
import beldetia.jchem.cartridge.rmi.Evaluator;

/**
 * Stand-in for the cartridge server's "EvaluatorServer": chemical terms, calculator values and
 * user functions are not in the code base, so every evaluation ends in an EvaluationException.
 */
public class EvaluatorServerStandIn implements Evaluator {

    public Double evaluateToNumeric(byte[] target, String standardizerConfig, String chemTerms,
            String decimalSeparator) throws EvaluationException {
        throw refuse(chemTerms);
    }

    public String evaluate(byte[] target, String standardizerConfig, String options, String decimalSeparator)
            throws EvaluationException {
        throw refuse(options);
    }

    public String[] evaluateToArray(byte[] target, String standardizerConfig, String options,
            String decimalSeparator) throws EvaluationException {
        throw refuse(options);
    }

    public String sendUserFunc(String name, String delim, String params) throws EvaluationException {
        throw refuse(name);
    }

    public String calcValue(String query, String params, String method) throws EvaluationException {
        throw refuse(method);
    }

    private static EvaluationException refuse(String what) {
        return new EvaluationException("Chemical terms and user functions are not available: " + what);
    }
}
