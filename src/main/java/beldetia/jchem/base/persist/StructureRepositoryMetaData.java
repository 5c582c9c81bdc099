package beldetia.jchem.base.persist;

/**
 * What is known of a repository: its property table.
 */
public interface StructureRepositoryMetaData {
}
