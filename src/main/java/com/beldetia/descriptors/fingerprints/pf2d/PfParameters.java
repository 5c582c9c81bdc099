package com.beldetia.descriptors.fingerprints.pf2d;

import com.beldetia.apidiscovery.util.ServiceUtil;
import com.beldetia.descriptors.common.DescriptorParameters;
import com.google.common.base.Optional;

/**
 * Parameters of the 2D pharmacophore fingerprint: the default configuration, or one given as
 * XML. The generator is the provider of the ConstructPfGenerator service.
 */
public class PfParameters implements DescriptorParameters {

    private final String xmlConfig;

    public PfParameters() {
        this(null);
    }

    public PfParameters(String xmlConfig) {
        this.xmlConfig = xmlConfig;
    }

    public Optional<String> getXmlConfig() {
        return Optional.fromNullable(xmlConfig);
    }

    public PfGenerator getDescriptorGenerator() {
        return ServiceUtil.loadService(ConstructPfGenerator.class, true).constructPfGenerator(this);
    }

    /**
     * The service that makes the generator.
     */
    public interface ConstructPfGenerator {
        PfGenerator constructPfGenerator(PfParameters parameters);
    }
}
