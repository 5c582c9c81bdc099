/*
 * Remote calls that evaluate chemical terms or options on a target structure given as bytes. Each
 * takes a standardizer configuration and a decimal separator. Further calls run a user function by
 * name or compute a value for a query with given parameters and method.
 */
package beldetia.jchem.cartridge.rmi;

/**
 * Cartridge server calls evaluating chemical terms and user functions.
 */
public interface Evaluator extends java.rmi.Remote {

    Double evaluateToNumeric(byte[] target, String standardizerConfig, String chemTerms, String decimalSeparator)
            throws Exception;

    String evaluate(byte[] target, String standardizerConfig, String options, String decimalSeparator)
            throws Exception;

    String[] evaluateToArray(byte[] target, String standardizerConfig, String options, String decimalSeparator)
            throws Exception;

    String sendUserFunc(String name, String delim, String params) throws Exception;

    String calcValue(String query, String params, String method) throws Exception;
}
