/*
 * Holds three cost numbers for one operator evaluation as plain doubles. The constructor sets them
 * together and getters read them back, with no check on their sign or range.
 */
package beldetia.jchem.cartridge.sharedorajcsrv.costestim;

/**
 * The cost factors of an operator's evaluation: cpu, io and network.
 */
public class CostFactors {

    private double cpuCost;
    private double ioCost;
    private double networkCost;

    public CostFactors(double cpuCost, double ioCost, double networkCost) {
        this.cpuCost = cpuCost;
        this.ioCost = ioCost;
        this.networkCost = networkCost;
    }

    public double getCpuCost() {
        return cpuCost;
    }

    /**
     * Only the cpu cost has a setter, so the io and network costs keep the values given to the
     * constructor.
     */
    public void setCpuCost(double cpuCost) {
        this.cpuCost = cpuCost;
    }

    public double getIoCost() {
        return ioCost;
    }

    public double getNetworkCost() {
        return networkCost;
    }
}
