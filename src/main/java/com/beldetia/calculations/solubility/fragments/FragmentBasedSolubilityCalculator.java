/*
 * Estimates logS as a sum over atoms plus whole-molecule correction terms. The default constructor
 * turns a table of SMARTS patterns and a parallel table of values into LogSFragment queries,
 * searched with general aromatization, and gets its corrections from
 * CorrectionFunctions.buildCorrectionList. calculateLogS first checks the license, then types
 * every atom through the atomtypizer, adds the value of each typed atom, and finally adds each
 * correction applied to the molecule. The license environment set through setLicenseEnvironment is
 * used by both the check and isLicensed.
 */
package com.beldetia.calculations.solubility.fragments;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;

import com.beldetia.search.AromatizationMethod;
import com.beldetia.search.SimpleSearcherFactory;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Fragment-based logS calculator: sums atom type contributions and correction terms.
 */
public class FragmentBasedSolubilityCalculator implements Licensable {

    /**
     * These three values are handed to CorrectionFunctions.buildCorrectionList by the default
     * constructor; how each one enters logS depends on the functions that call builds.
     */
    private static final double DEFAULT_CONSTANT = 0.3899;
    private static final double DEFAULT_SQRT_MOL_MASS_CONTR = 4.64e-6;
    private static final double DEFAULT_HIDROPHOBIC_C_CONTR = -0.2316;

    /**
     * Order matters here, because a later pattern that matches an atom replaces an earlier one, so
     * general patterns come before more specific ones. For ethane, each methyl matches [CX4;H3],
     * then [CX4;H3][#6], then [CX4;H3][CX4,c,F,Cl,Br,I], and keeps the last. That gives -0.3804
     * per carbon and -0.7608 before corrections. The typed atom is written first in each pattern,
     * because only that hit atom is typed.
     */
    private static final String[] DEFAULT_LOGS_ATOMTYPES = {
        // Aliphatic sp3 carbon atom types
        "[CX4;H4]",
        "[CX4;H3]",
        "[CX4;H3][#6]",
        "[CX4;H3][CX4,c,F,Cl,Br,I]",
        "[CX4;H3][CX3,c,F,Cl,Br,I]=[#8,#7]",
        "[CX4;H3][CX4,c,F,Cl,Br,I]~[#8,#7]",
        "[CX4;H2]",
        "[CX4;H2][#6]",
        "[CX4;H2]([#6])[#6]",
        "[CX4;H2]([#6X4,c,F,Cl,Br,I])[#6X4,c,F,Cl,Br,I]",
        "[CX4;H2][#6]=[#8,#7]",
        "[CX4;H2][CX4,c,F,Cl,Br,I]~[#8,#7]",
        "[CX4;H2]([CX4,c,F,Cl,Br,I])[CX4,c,F,Cl,Br,I]~[#8,#7]",
        "[CX4;H2]-[OH,NH2,NH]",
        "[CX4;H]",
        "[CX4;H]([#6])[#6]",
        "[CX4;H]([#6])([#6])[#6]",
        "[CX4;H]([#6X4,c,F,Cl,Br,I])([#6X4,c,F,Cl,Br,I])[#6X4,c,F,Cl,Br,I]",
        "[CX4;H1]-[OH,NH2,NH]",
        "[CX4;H0]",
        "[CX4;H0][#6]",
        "[CX4;H0]([#6])[#6]",
        "[CX4;H0]([#6])([#6])[#6]",
        "[CX4;H0]([#6])([#6])([#6])[#6]",
        "[CX4;H0]([#6X4,c])([#6X4,c])([#6X4,c])[#6]",
        "[CX4;H0]([#6X4,c])([#6X4,c])([#6X4,c])[#6X4,c]",
        // Non-aromatic unsaturated carbon atom types
        "[C;H2]=*",
        "[C;H1]=*",
        "[C;H0]=*",
        "[C;H1]=O",
        "[C;H0]=O",
        "[C;r]=O",
        "C(=C)=C",
        "C#*",
        // Aromatic carbon atom types
        "[c;H1](~c)~c",
        "[c;H1;r6](~c)~c",
        "[c;H1](~c)~[a;!c]",
        "[c;H1](~[a;!c])~[a;!c]",
        "[c;H0](~[a;!c])~[a;!c]",
        "[c;H0](~[!#6])(~[a;!c])~[a;!c]",
        "[c;H0](~*)(~c)~c",
        "[c;H0](~C)(~c)~[a;!c]",
        "[c;H0](~[CX4,F,Cl,Br,I])(~c)~c",
        "[c;H0](~[CX4,F,Cl,Br,I])(~c)~[a;!c]",
        "[c;H0](~c)(~[c])~c",
        "[c;H0](~[!#6;!F;!Cl])(~c)~c",
        "[c;H0](~[!#6])(~c)~[a;!c]",
        // Hetero atom types
        "[#8;H1]",
        "[#8;H1]C",
        "[#8;H0]",
        "[#8;H0]C=O",
        "[#8;H0]([#6X4])[#6X4]",
        "[#8]=C",
        "[#8]=c",
        "[#8]=C([#6])[#6]",
        "[#8]=c([#6])[#6]",
        "[o]",
        "[OX1]~S",
        "[OX1]~P",
        "[OX2](*)[P]",
        "[N;H2]",
        "[N;H2][C]",
        "[N;H1]",
        "[N;H1]([#6X4])",
        "[N;H1]([#6X4])[#6X4]",
        "[N;H1;r]",
        "[N;H0]",
        "[N;H0]([#6X4])",
        "[N;H0]([#6X4])[#6X4]",
        "[N;H0]([#6X4])([#6X4])[#6X4]",
        "[N;H0;r]([#6X4])([#6X4])[#6X4]",
        "[n]",
        "[n]~[n]",
        "[n]~[*]~[n]",
        "[nH]",
        "[N]=*",
        "N#*",
        "N(=*)=*",
        "[NX3](O)=O",
        "[NX3](O)-O",
        "[S;H1]",
        "[S;H0]",
        "s",
        "[S;H0]1*=**=*1",
        "[S;H0]1*:**:*1",
        "[S;H0]1*=**:*1",
        "[S;H0]1*=*~*~*=*1",
        "[S;H0]1*:*~*~*:*1",
        "[S;H0]1*=*~*~*:*1",
        "[SX3]=[OX1]",
        "[SX4](=[OX1])=[OX1]",
        "[SX3]-[OX1]",
        "[SX4](-[OX1])-[OX1]",
        "[PX3]",
        "[PX4]",
        // Halogen atom type
        "[F]",
        "[Cl]",
        "[Br]",
        "[I]",
        "[F]c",
        "[Cl]c",
        "[Br]c",
        "[I]c"
    };

    // Contributions in the same order as DEFAULT_LOGS_ATOMTYPES
    private static final double[] DEFAULT_CONTRIBUTIONS = {
        0.2896,
        0.2896,
        -0.1064,
        -0.3804,
        0.212,
        -0.0251,
        0.0697,
        -0.0541,
        -0.194,
        -0.315,
        0.2022,
        0.0607,
        -0.0795,
        0.0652,
        0.1878,
        -0.2123,
        0.0739,
        -0.1664,
        -0.2601,
        -0.4031,
        -0.4031,
        -0.4031,
        -0.5134,
        0.2601,
        0.2601,
        0.2601,
        -0.062,
        -0.4438,
        -0.1859,
        -0.2268,
        -0.7243,
        -0.6998,
        -0.6974,
        -0.6974,
        -0.3693,
        -0.2901,
        -0.0356,
        -0.4255,
        -0.1317,
        -1.0256,
        -0.4525,
        -0.4525,
        -0.2139,
        -0.2139,
        -0.7033,
        -0.3394,
        -0.633,
        0.4168,
        0.251,
        -0.322,
        -0.2388,
        -0.2576,
        0.4141,
        0.4141,
        0.2254,
        0.2254,
        -0.0389,
        -0.1644,
        -0.1644,
        -0.8126,
        0.1963,
        0.1963,
        -0.1108,
        -0.173,
        -0.047,
        0.1674,
        0.1474,
        -0.5073,
        -0.5073,
        -0.5073,
        0.0096,
        0.339,
        -0.0639,
        -0.0639,
        -0.0866,
        -0.1838,
        0.5064,
        0.5064,
        -0.116,
        -0.116,
        -0.6403,
        -1.113,
        -0.6799,
        -0.6799,
        -0.6799,
        -0.6799,
        -0.6799,
        -0.6799,
        -0.6799,
        0.0866,
        0.0866,
        0.0866,
        0.0866,
        1.0396,
        1.0396,
        -0.289,
        -0.695,
        -0.8977,
        -1.644,
        -0.3969,
        -0.8973,
        -1.2205,
        -1.1923
    };

    /**
     * Supplies the per-atom types; the fragments it returns carry the values summed in
     * calculateLogS.
     */
    private final FragmentBasedAtomtypizer<LogSFragment> atomtypizer;

    /**
     * Each function maps the whole molecule to a term added after the atom contributions; with an
     * empty list, logS is the atom sum alone.
     */
    private final List<Function<Molecule, Double>> corrections;

    /**
     * Lets callers supply their own typing and corrections; both arguments are stored as given,
     * with no checks.
     */
    public FragmentBasedSolubilityCalculator(FragmentBasedAtomtypizer<LogSFragment> atomtypizer,
                                             List<Function<Molecule, Double>> corrections) {
        this.atomtypizer = atomtypizer;
        this.corrections = corrections;
    }

    /**
     * Building the default tables parses every SMARTS pattern at construction, so a malformed
     * pattern or a length mismatch fails here rather than during calculation.
     */
    public FragmentBasedSolubilityCalculator() {
        this(
                constructAtomtypizer(DEFAULT_LOGS_ATOMTYPES, DEFAULT_CONTRIBUTIONS),
                CorrectionFunctions.buildCorrectionList(
                        DEFAULT_CONSTANT,
                        DEFAULT_SQRT_MOL_MASS_CONTR,
                        DEFAULT_HIDROPHOBIC_C_CONTR));
    }

    public double calculateLogS(Molecule mol) throws LicenseException {
        // The license is checked before any search, so an unlicensed call throws LicenseException
        // without typing any atoms.
        checkLicense();
        
        List<Optional<LogSFragment>> atomtypes = atomtypizer.calculateAtomtypes(mol);
        double logS = 0;
        // Atoms left without a type add nothing.
        for (Optional<LogSFragment> q : atomtypes) {
            if (q.isPresent()) {
                logS += q.get().contribution();
            }
        }
        for (Function<Molecule, Double> cf : corrections) {
            logS += cf.apply(mol);
        }
        return logS;
    }

    private static FragmentBasedAtomtypizer<LogSFragment> constructAtomtypizer(String[] atomtypes,
            double[] contributions) {
        // The two arrays are paired by index, so differing lengths are rejected before any
        // fragment is built.
        if (atomtypes.length != contributions.length) {
            throw new IllegalArgumentException("LogS atomtypes and contributions length mismatch!");
        }
        ImmutableList.Builder<LogSFragment> builder = new ImmutableList.Builder<LogSFragment>();
        for (int i = 0; i < atomtypes.length; i++) {
            // The array index becomes the fragment id.
            builder.add(new LogSFragment(i, atomtypes[i], contributions[i]));
        }

        return new FragmentBasedAtomtypizer<LogSFragment>(
                SimpleSearcherFactory.createAromatizedSearcher(AromatizationMethod.GENERAL),
                builder.build()
        );
    }

    
    ////////////
    // Code for license handling
    ////////////
    
    private String licenseEnvironment = "";
    
    @Override
    public boolean isLicensed() {
        // Reports whether the Solubility Plugin license holds for the current environment as a
        // boolean, whereas checkLicense throws instead.
        return LicenseHandler.getInstance().isLicensed("Solubility Plugin", licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        // Must be set before calculateLogS for the license check to use it.
        licenseEnvironment = env;
    }

    private void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense("Solubility Plugin", licenseEnvironment);
    }
    
}
