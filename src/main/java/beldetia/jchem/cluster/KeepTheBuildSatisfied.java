package beldetia.jchem.cluster;

/**
 * This class does nothing.
 * */
public class KeepTheBuildSatisfied {}
