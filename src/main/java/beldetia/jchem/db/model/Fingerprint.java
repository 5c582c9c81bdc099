package beldetia.jchem.db.model;

/**
 * A fingerprint: a fixed number of ints.
 */
public interface Fingerprint {

    int size();

    int get(int index);
}
