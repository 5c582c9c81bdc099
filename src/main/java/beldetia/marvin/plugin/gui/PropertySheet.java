package beldetia.marvin.plugin.gui;

import beldetia.marvin.plugin.ParamTable;

import java.util.Properties;

/**
 * Interface for property sheets.
 */

public interface PropertySheet {
    /**
     * Sets property types.
     */
    public void init(ParamTable paramTypes);


    /**
     * Do the validity checking of input parameters.
     *
     * @return true if the parameters are valid
     */
    public boolean verifyParameters();


    /**
     * Updates parameters from dialog entities.
     */
    public void updateParameters();


    /**
     * Reloads parameters into dialog entities.
     */
    public void reloadParameters();


    /**
     * Returns all parameters.
     *
     * @return a Properties instance containing all parameters.
     */
    public Properties getParameters();


    /**
     * Sheets handed out by Factory.getPropertySheet have already had init called before any of
     * these methods can be reached.
     */
    public Properties getTemporaryParameters();
}
