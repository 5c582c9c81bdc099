package beldetia.jchem.cartridge.sharedorajcsrv.costestim.calibra;

public interface TuningDataTester {

    /**
     * Computes the result for the data's parameter and stores it in the data.
     */
    void test(TuningData tuningData) throws Exception;
}
