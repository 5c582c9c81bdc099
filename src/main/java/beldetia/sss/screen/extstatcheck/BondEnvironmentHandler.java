package beldetia.sss.screen.extstatcheck;

import beldetia.sss.screen.markush.BondType;

/**
 * Gives environment codes for valid chemical environment 
 */
public interface BondEnvironmentHandler extends java.io.Serializable {

    /**
     * Gets the total number of the acceptable bond environments. It is a valid
     * environment index in the interval [0, count-1].
     *
     * @return the number of the acceptable bond environments.
     */
    public int getEnvironmentCount();

    /**
     * Gets the index of the specified bond environment. If the specified
     * environment is not valid (consists of more than 4 elementary bonds or
     * has total valence more than 5), this method returns
     * the index of the {@code <any>} environment.
     *
     * @param bonds specified bond environment.
     * @return index of the specified bond environment.
     */
    public int getEnvironmentIndex(BondType[] bonds);
    
    /**
     * Gets the '&lt;any&gt;' environment index
     * @return  the '&lt;any&gt;' environment index
     */
    public int getAnyEnvironmentIndex();
    
    /**
     * Collects all lower sub-environments of an environment given by the environment index.
     * @param envIndex  the given environment specified by the environment index. 
     * @return  lower sub-environments of the given environment
     */
    public int[] getAllSubEnvironments(int envIndex);
    
    /**
     * Collects all upper super-environments of an environment given by the environment index.
     * @param envIndex  the given environment specified by the environment index. 
     * @return  upper super-environments of the given environment
     */
    public int[] getAllSuperEnvironments(int envIndex);

    /**
     * Gets the description string of the specified bond environment.
     *
     * @param envIndex index of the specified bond environment.
     * @return description string of the specified bond environment.
     */
    public String toString(int envIndex);
    
    /**
     * Gets the environment specified by an environment index.
     * @param envIndex  the specified environment index
     * @return  specified environment 
     */
    public BondType[] toBondArray(int envIndex);

}
