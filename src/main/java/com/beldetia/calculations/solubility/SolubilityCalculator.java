/*
 * Predicts aqueous solubility as a logS value for a structure, either the intrinsic value or
 * values at given pH. calculateIntrinsicSolubility validates a cloned molecule, ungroups its
 * S-groups and passes it to the fragment-based calculator. The pH methods start from that
 * intrinsic value, add log10 of an ionization factor taken from the pKa plugin's microspecies
 * distribution, and then cap the rise. Both helper objects are fields reused on every call, so the
 * pKa plugin is reconfigured each time.
 */
package com.beldetia.calculations.solubility;

import beldetia.calculator.CalculatorInputValidator;
import beldetia.calculator.CalculatorInputValidator.CalculatorError;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.solubility.fragments.FragmentBasedSolubilityCalculator;
import com.beldetia.calculations.solubility.impl.SolubilityResultImpl;

import java.util.ArrayList;
import java.util.List;

public class SolubilityCalculator {

    private final FragmentBasedSolubilityCalculator calculator = new FragmentBasedSolubilityCalculator();
    private final pKaPlugin pkaPlugin = new pKaPlugin();

    /**
     * Returns the validator's errors for the eight structure problems listed; an empty list means
     * the molecule is accepted.
     */
    public List<CalculatorError> check(Molecule data) {
        List<CalculatorError> checkList = new ArrayList<CalculatorError>();
        checkList.add(CalculatorError.NOINPUT);
        checkList.add(CalculatorError.QUERY);
        checkList.add(CalculatorError.MULTICENTER);
        checkList.add(CalculatorError.SRUSGROUP);
        checkList.add(CalculatorError.PSEUDOATOM);
        checkList.add(CalculatorError.REACTION);
        checkList.add(CalculatorError.RGROUP);
        checkList.add(CalculatorError.VALENCE);
        return CalculatorInputValidator.getErrorList(data, checkList);
    }

    public SolubilityResult calculateIntrinsicSolubility(Molecule data) throws IllegalArgumentException {
        Molecule mol = data.clone();
        
        List<CalculatorError> checkResults = check(mol);
        // Any failed check aborts before calculation, with all messages joined into one exception
        // text.
        if (!checkResults.isEmpty()) {
            throw new IllegalArgumentException(getErrorMessage(checkResults));
        }
        // Ungrouping happens only after validation, and it is applied to the clone rather than to
        // data.
        mol.ungroupSgroups();
        
        double intrSol = calculator.calculateLogS(mol);
        return new SolubilityResultImpl(mol, intrSol);
    }
    
    public SolubilityResult calculatePhDependentSolubility(Molecule data, double pH) throws IllegalArgumentException {
        return calculatePhDependentSolubility(data, new double[]{pH})[0];
    }
    
    public SolubilityResult[] calculatePhDependentSolubility(Molecule data, double[] pH) throws IllegalArgumentException {
        SolubilityResult intrSolResult = calculateIntrinsicSolubility(data);
        double intrinsicSolubility = intrSolResult.getSolubility();
        
        SolubilityResult[] results = new SolubilityResult[pH.length];
        for (int i=0; i<pH.length; i++) {
            // Uses the ungrouped molecule stored in the intrinsic result, so every pH value reuses
            // the same prepared structure.
            double alphaH = this.computeAlphaH(intrSolResult.getMolecule(), pH[i]);
            double value = intrinsicSolubility + Math.log10(alphaH);
            // Caps the pH gain. When intrinsic logS is below -2 the value may not exceed 0;
            // otherwise it may rise at most 2 units. For example, intrinsic -3 with
            // log10(alphaH)=4 gives 1, which is clamped to 0, and intrinsic -1 with a gain of 3
            // gives 2, which is clamped to 1.
            if(intrinsicSolubility < -2) {
                if(value>0) {
                    value = 0;
                }
            }
            else if(value > intrinsicSolubility + 2) {
                value = intrinsicSolubility + 2;
            }
            results[i] = new SolubilityResultImpl(intrSolResult.getMolecule(), value);
        }
        return results;
    }

    /**
     * Returns 1 plus the ratio of charged to neutral microspecies at this pH. A quarter neutral
     * and three quarters charged gives 1+3=4, which is a logS gain of about 0.60. Species are
     * split only by whether their total formal charge is zero.
     */
    private double computeAlphaH(Molecule mol, double pH) {
        double neutralSum = 0, chargedSum = 0;
        try {
            pkaPlugin.setMolecule(mol);
            pkaPlugin.setAcidicpKaUpperLimit(14.0);
            pkaPlugin.setBasicpKaLowerLimit(0.0);
            pkaPlugin.setpH(pH);
            pkaPlugin.run();
            
            for (int i=0; i<pkaPlugin.getMsCount(); i++) {
                if(pkaPlugin.getMsMolecule(i).getFormalCharge()==0) {
                    neutralSum += pkaPlugin.getSingleMsDistribution(i);
                }
                else {
                    chargedSum += pkaPlugin.getSingleMsDistribution(i);
                }
            }
        } catch (PluginException e) {
            // A plugin failure yields 1, whose log10 is 0, so the intrinsic value passes through
            // unchanged.
            return 1;
        }
        return 1 + chargedSum/neutralSum;
    }

    private String getErrorMessage(List<CalculatorError> checkResults) {
        StringBuilder builder = new StringBuilder();
        for (int i=0; i<checkResults.size(); i++) {
            builder.append(checkResults.get(i).getMessage()).append('\n');
        }
        // trim removes the newline left after the last message.
        return builder.toString().trim();
    }

}
