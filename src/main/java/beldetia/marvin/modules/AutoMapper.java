package beldetia.marvin.modules;

import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.Mapper;

/**
 * Reaction atom mapping by mode: 1 matching (every atom numbered), 2 partial. Hands on to
 * {@link com.beldetia.mapper.AutoMapper}.
 */
public class AutoMapper {

    private final com.beldetia.mapper.AutoMapper mapper = new com.beldetia.mapper.AutoMapper();

    public void setMappingMode(int mode) {
        mapper.setMappingStyle(mode == 2 ? Mapper.MappingStyle.PARTIAL : Mapper.MappingStyle.COMPLETE);
    }

    public void map(RxnMolecule rxn) throws AutoMapperException {
        if (rxn == null) {
            throw new AutoMapperException("Not a reaction.");
        }
        mapper.map(rxn);
    }
}
