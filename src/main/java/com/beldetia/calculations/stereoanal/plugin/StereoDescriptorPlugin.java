/*
 * Exposes the stereo descriptor calculator as a calculator plugin. Callers set the input molecule,
 * call run, which stores the calculator's list of stereo centers, and then ask for a result by
 * type. "allStereo" returns every center. One of the four names in TYPES returns only the centers
 * kept by the matching filter, and any other type throws. The result is text with one center per
 * line, or "NONE" when the list is empty.
 */
package com.beldetia.calculations.stereoanal.plugin;

import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.stereoanal.core.StereoDescriptorCalculator;
import com.beldetia.calculations.stereoanal.filters.atrop.AtropFilter;
import com.beldetia.calculations.stereoanal.filters.axial.AxialFilter;
import com.beldetia.calculations.stereoanal.filters.cistrans.CisTransDoubleBondFilter;
import com.beldetia.calculations.stereoanal.filters.tetrahedral.TetrahedralFilter;
import com.beldetia.calculations.stereoanal.stereocenters.StereoCenter;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Wrapper class around the {@link StereoDescriptorCalculator}.
 *
 * <pre>
 * {@code
 * <macro>
 *   <CalculatorPluginAction>
 *    <field name="PluginClassName">
 *        <string>com.beldetia.calculations.stereoanal.plugin.StereoDescriptorPlugin</string>
 *    </field>
 *    <field name="parameter">
 *      <string>type=allStereo</string>
 *    </field>
 *  </CalculatorPluginAction>
 *  <InputFileAction>
 *    <field name="mode">
 *      <string>Open As</string>
 *    </field>
 *    <field name="format">
 *      <string>(auto)</string>
 *    </field>
 *    <field name="url">
 *      <string>(Unsaved sketch)</string>
 *    </field>
 *  </InputFileAction>
 *  <MsgBoxAction>
 *    <field name="text">
 *      <string>$CalculationResult</string>
 *    </field>
 *  </MsgBoxAction>
 *</macro>
 * }
 * </pre>
 */
public class StereoDescriptorPlugin extends CalculatorPlugin {

    /**
     * getResult checks membership in this list case-sensitively, so only these lowercase spellings
     * reach filterResult, while "allStereo" is matched ignoring case.
     */
    private static final String[] TYPES = {"atrop", "axial", "cistrans", "tetrahedral"};

    /**
     * A single calculator with the builder's default settings serves every run of this plugin
     * instance.
     */
    private final StereoDescriptorCalculator calculator = new StereoDescriptorCalculator.Builder().build();

    private Object[] types;
    private Molecule inputMol;
    private List<StereoCenter> result;


    @Override
    protected void setInputMolecule(Molecule mol) throws PluginException {
        this.inputMol = mol;
    }

    @Override
    public boolean run() throws PluginException {
        result = calculator.calculate(inputMol);
        return true;
    }

    @Override
    public void setParameters(Properties params) throws PluginException {
        // Only the "type" property is read and wrapped in a one-element array; if it is absent,
        // that element is null.
        this.types = new Object[]{params.getProperty("type")};
    }

    @Override
    public Object[] getResultTypes() {
        return this.types;
    }

    @Override
    public Object getResult(Object type, int index) throws PluginException {
        String typestr = type.toString();
        if (typestr.equalsIgnoreCase("allStereo")) {
            return convertResult(result);
        }
        // Filtering works on the list stored by the last run, so run must be called before a
        // result is requested.
        if (Arrays.asList(TYPES).contains(typestr)) {
            return convertResult(filterResult(result, typestr));
        }
        throw new PluginException("Invalid stereo descriptor type! Types: " + Arrays.toString(TYPES));
    }

    @Override
    public String getProductName() {
        return "Isomers Plugin Group";
    }

    private String convertResult(List<? extends StereoCenter> result) {
        if (result.isEmpty()) {
            // The trailing newline matches the non-empty output, where every line ends with one.
            return "NONE\n";
        }
        // Each center's text is followed by a newline, so two centers c1 and c2 give "c1\nc2\n".
        StringBuffer sb = new StringBuffer();
        for (StereoCenter sc : result) {
            sb.append(sc);
            sb.append("\n");
        }
        return sb.toString();
    }

    private List<? extends StereoCenter> filterResult(List<StereoCenter> result, String type) {
        if (type.equalsIgnoreCase("atrop")) {
            return new AtropFilter().filter(result);
        } else if (type.equalsIgnoreCase("axial")) {
            return new AxialFilter().filter(result);
        } else if (type.equalsIgnoreCase("cistrans")) {
            return new CisTransDoubleBondFilter().filter(result);
        }
        // Only names from TYPES reach this method, so falling through here means "tetrahedral".
        return new TetrahedralFilter().filter(result);
    }
}
