/*
 * Compares molecules read from files, treated as conformers, by 3D overlay through
 * ConformationOverlay. With a query file given by -q, main measures each conformer's best RMSD to
 * the query, and with -o also to an MMFF94-optimized copy of it, then prints the closest one.
 * Without -q, it compares all loaded molecules pairwise and prints a vector derived from the
 * metric matrix. Both getDiversity methods run the hydrogen conversion and aromatize on the passed
 * molecules themselves, not on clones. Progress and tables go to standard error; only the summary
 * lines starting with ==== go to standard output.
 */
package beldetia.marvin.modelling.struc;

import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolImporter;
import beldetia.marvin.modelling.debug.ErrPrint;
import beldetia.marvin.modelling.gui.MoleculeLoader;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.JQuatFit;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.Vector;

/**
 *  A class to filter the diversity from a set of molecules given by Filename.
 */
public class Diversity {

    private ConformationOverlay co = null;

    /**
     * Set by main from the -n, -o and -d flags. -o enables force-field optimization of the query,
     * and -d enables the per-conformer tab-separated lines.
     */
    private boolean numbered = false;
    private boolean detailed = false;
    private boolean optimize = false;
    private int confCount = 0;

    /**
     * Printed after the optimized-query summary line, with whatever values they hold at that
     * point, starting from 0.0 and -1.
     */
    public static double maxTestDiff = 0.0;
    public static int idxMaxTestDiff = -1;

    public static void main(String[] args){
        Diversity d = new Diversity();

        MolImporter qmi = null;
        if(args.length < 1){
            System.err.println("Usage:");
            System.err.println("diversity [-q referencemolecule_file] filename(s)");
            System.exit(1);
        }
        Vector<String> argV = new Vector<String>();
        for(int i=0;i<args.length;i++){
            String arg = args[i];
            // -q consumes the following argument as the query file. If -q is the last argument,
            // args[i] throws, and the catch prints the trace and exits with status 1.
            if(arg.equals("-q")){
                try{
                    i++;
                    qmi = new MolImporter(args[i]);
                    System.err.println("Query molecule(s) will be read from "
                        + args[i]);
                }catch(Exception e){
                    e.printStackTrace();
                    System.exit(1);
                }
            }else if(arg.equals("-n")){
                d.numbered = true;
            }else if(arg.equals("-o")){
                d.optimize = true;
            }else if(arg.equals("-d")){
                d.detailed = true;
            }else{
                argV.addElement(args[i]);
            }
        }
        // Only the non-flag arguments remain and are passed to the loader as file names; args[0]
        // is the first of them.
        args = new String[argV.size()];
        argV.toArray(args);
        MoleculeLoader mL =new MoleculeLoader(args);
        mL.setCyclicMode(false);
        System.err.println("Molecule loader is ready for " + args[0]);
        Vector<Molecule> mVec = new Vector<Molecule>();
        while(mL.hasNext()){
            mVec.addElement(mL.next());
        }
        Molecule qMol = null;
        while(mL.hasNext()){
            Molecule m = mL.next();
            if(MoleculeLoader.sameMolecules(mVec.elementAt(0),m)){
                mVec.addElement(m);
            }else{
                try{
                    qMol = qmi.read();
                }catch(Exception e){
                    e.printStackTrace();
                }
                Molecule[] mols = new Molecule[mVec.size()];
                mVec.toArray(mols);
                d.confCount = mols.length;
                System.err.println("Loading finished for "
                    +mols.length+" molecules.");
                if(qmi != null){
                    double[]div = Diversity.getDiversity(qMol,mols);
                    String line = "";
                    if(d.detailed){
                        for(int i=0;i<mols.length;i++){
                            line = "";
                            if(mols[i].getProperty("Forcefield energy") != null){
                                line += "\t" + (i+1);
                                line += "\t" + mols[i].getProperty("Forcefield energy");
                                line += "\t" + mols[i].getProperty("TimeStamp");
                                line += "\t" + mols[i].getProperty("Step count");
                                line += "\t" + div[i];
                            }
                            System.err.println(">" + line);
                        }
                    }
                    System.err.println("Closest RMSD is "
                        +JLinAlg.VectMinComponent(div,true));
                }else{
                    ErrPrint.errPrint("Diversity is:",
                        Diversity.getDiversity(mols));
                }
            }
        }
        // Without -q, qmi is null and this call throws a NullPointerException. The catch then
        // skips the exit and only prints the notice, so the run continues into the pairwise
        // branch. With -q, any read failure ends the program.
        try{
            qMol = qmi.read();
        }catch(Exception e){
            if(qmi != null){
                e.printStackTrace();
                System.exit(1);
            }
            System.err.println("No query molecule is given.");
        }
        Molecule[] mols = new Molecule[mVec.size()];
        mVec.toArray(mols);
        System.err.println("Loading finished for "
            +mols.length+" molecules.");
        if(qmi != null){
            Molecule qoMol = null;
            MMFF94 ff = null;
            GradientOptimization o = null;
            // The optimization works on a clone with explicit hydrogens, so qMol keeps its own
            // coordinates and hydrogen form. The value 1.0e-6 is the gradient RMS limit handed to
            // the optimizer.
            if(d.optimize){
                qoMol = qMol.cloneMolecule();
                Hydrogenize.convertImplicitHToExplicit(qoMol);
                qoMol.aromatize();
                ff = new MMFF94();
                ff.init(qoMol);
                o = new GradientOptimization(ff);
                o.setGradientRMSLimit(1.0e-6);
            }
            if(d.detailed&&d.optimize)o.setVerboseLevel(3);
            try{
                // e0 is the energy of the starting geometry and is read before run(), so the later
                // energy balance compares before with after. When run() returns false, detailed
                // output is switched off for the rest of main.
                double e0 = 0.0;
                if(ff != null)e0 = ff.getEnergy();
                if(d.optimize && !o.run()){
                    System.err.println("Optimization failed, no detailed output.");
                    d.detailed = false;
                }else{
                    if(d.optimize){
                        // qoMol is replaced by the force field's molecule with its last
                        // coordinates. Its RMSD against the original query shows how far the
                        // optimization moved the structure.
                        qoMol = ff.getMoleculeWithLastUsedCoordinates();
                        double energy = ff.getEnergy();
                        Molecule qdMol = qMol.cloneMolecule();
                        Hydrogenize.convertExplicitHToImplicit(qdMol,0);
                        Molecule[] ms = new Molecule[]{qoMol};
                        double[]dd = Diversity.getDiversity(qMol,ms);
                        ErrPrint.errPrint("Optimization produced an RMSD of:",dd);
                        System.err.println("Energy balance is: "
                            +e0 + " -> " + energy + " = " + (energy-e0));
                    }
                }
            }catch(GradientOptimization.GradientOptimizationException e){
                e.printStackTrace();
            }
            // div[i] is the best RMSD of mols[i] to the query, and divo[i] is the best RMSD to
            // qoMol. Both are indexed like mols, so index i names the same conformer in every
            // column. If the optimization failed, qoMol is still the unoptimized clone.
            double[]div = Diversity.getDiversity(qMol,mols);
            double[]divo = null;
            Diversity d2 = new Diversity();
            if(d.optimize)divo = d2.getDiversity(qoMol,mols);

            String line = "";
            // The energy key is chosen once, from the first conformer. For example, if mols[0]
            // lacks "Forcefield energy" but has "Forcefield_energy", the underscore form is used
            // for every row. Without -d the loop never runs, and the key stays "Forcefield Energy"
            // for the summary lines.
            String epKey = "Forcefield Energy";
            if(d.detailed){
                for(int i=0;i<mols.length;i++){
                    line = "";
                    if(i==0){
                        epKey = "Forcefield energy";
                        if(mols[i].getProperty(epKey) == null){
                            epKey = "Forcefield_energy";
                        }
                    }
                    // Row numbers are 1-based, so mols[0] is printed as 1.
                    line += "\t" + (i+1);
                    line += "\t" + mols[i].getProperty(epKey);
                    line += "\t" + mols[i].getProperty("TimeStamp");
                    line += "\t" + mols[i].getProperty("Step count");
                    line += "\t" + div[i];
                    if(d.optimize){
                        line += "\t" + divo[i];
                    }
                    String reason = mols[i].getProperty("Reason");
                    if(reason != null)
                        line += "\t" + reason;
                    System.err.println("div["+i+"]: "+div[i]);
                    System.err.println(">"
                        + line);
                }
            }
            ErrPrint.errPrint("Diversity is:",div);
            System.err.println("Closest qRMSD is "
                +JLinAlg.VectMinComponent(div,true));
            // ic is taken as the position of the smallest RMSD in div. For div {0.8, 0.3, 0.5},
            // the line starts with the count 3 and the 1-based index 2, then shows that
            // conformer's properties and 0.3.
            int ic = JLinAlg.VectMinIndex(div.length,div,0,false);
            line = "";
            line += "\t" + (div.length);
            line += "\t" + (ic+1);
            line += "\t" + mols[ic].getProperty(epKey);
            line += "\t" + mols[ic].getProperty("TimeStamp");
            line += "\t" + mols[ic].getProperty("Step count");
            line += "\t" + div[ic];
            String reason = mols[ic].getProperty("Reason");
            if(reason != null)
                line += "\t" + reason;
            System.out.println("====" + line);
            // ico stays 0 without -o, but its summary line is printed only with -o.
            int ico = 0;
            if(d.optimize)
                ico = JLinAlg.VectMinIndex(divo.length,divo,0,false);
            line = "";
            if(d.optimize){

                line += "\t" + (ico+1);
                line += "\t" + mols[ico].getProperty(epKey);
                line += "\t" + mols[ico].getProperty("TimeStamp");
                line += "\t" + mols[ico].getProperty("Step count");
                line += "\t" + divo[ico];
                String reason1 = mols[ico].getProperty("Reason");
                if(reason1 != null)
                    line += "\t" + reason1;
                System.out.println("====" + line + " T: " + idxMaxTestDiff
                    + "\t" + maxTestDiff);
            }
        }else{
            ErrPrint.errPrint("Diversity is:",Diversity.getDiversity(mols));
        }
        System.err.println("Molecule loader finished.");
    }
    /**
     * Compares each unordered pair once: for each i, only j < i, and the overlay's best metric is
     * stored at (i, j) of a matrix flagged symmetric and square. For three molecules the pairs are
     * (1,0), (2,0) and (2,1). The coordinate buffers are sized from mols[0] after its hydrogen
     * conversion, so every molecule is read into arrays of that atom count, and mols must hold at
     * least one molecule.
     */
    public static double[] getDiversity(Molecule[] mols){
        double minRMSD = Double.POSITIVE_INFINITY;
        int[]minIndx = new int[2];
        int[]maxIndx = new int[2];
        double maxRMSD = 0;
        ConformationOverlay co = new ConformationOverlay();
        Hydrogenize.convertExplicitHToImplicit(mols[0],0);
        double[][]qc = new double[mols[0].getAtomCount()][3];
        double[][]tc = new double[mols[0].getAtomCount()][3];
        BitSet mType = new BitSet();
        mType.set(JLinAlg.Matrix.SYMMETRIC);
        mType.set(JLinAlg.Matrix.SQUARE);
        JLinAlg.Matrix rmsdM = new JLinAlg.Matrix(mols.length,mols.length,mType);
        for(int i=0;i<mols.length;i++){
            System.err.println("Processing: " + i + ".");
            // Molecule i's coordinates become the query once, before the inner loop swaps in each
            // earlier molecule as the target, so every pair aligns i onto j.
            Hydrogenize.convertExplicitHToImplicit(mols[i],0);
            mols[i].aromatize();
            co.setMol(mols[i]);
            ConformationOverlay.getAtomicCoordinates(mols[i],qc);
            co.setQueryCoordinates(qc);
            for(int j=0;j<i;j++){
                System.err.println("Processing " + i + "-" + j);
                ConformationOverlay.getAtomicCoordinates(mols[j],tc);
                co.setTargetCoordinates(tc);
                double met = co.getBestMetrid();
                double rms = co.getBestRMS();
                co.getMatch();
                ErrPrint.errPrint("Match for " + i + " " + j
                    + " is: ",co.getMatch());
                rmsdM.setElement(i,j,met);
                if(rms < minRMSD){
                    minRMSD = rms;
                    minIndx[0] = i;
                    minIndx[1] = j;
                }
                if(rms > maxRMSD){
                    maxRMSD = rms;
                    maxIndx[0] = i;
                    maxIndx[1] = j;
                }
            }
        }
        // After printing, the matrix is rediagonalized with 0.0, and the vector held in its aEVa
        // field is returned.
        rmsdM.Print("The metrid matrix is:");
        rmsdM.reDiagonalize(0.0);
        return rmsdM.aEVa.aVec;
    }
    /**
     * Measures each molecule's best RMSD against one fixed query. The query's coordinates are read
     * and set on the overlay before the loop, and each molecule in turn fills a target buffer of
     * the query's atom count. The result is indexed like mols, so an empty mols gives an empty
     * array.
     */
    public static double[] getDiversity(Molecule qmol, Molecule[] mols){
        Hydrogenize.convertExplicitHToImplicit(qmol,16383);
        qmol.aromatize();
        ConformationOverlay co = new ConformationOverlay();
        double[][]qc = new double[qmol.getAtomCount()][3];
        ConformationOverlay.getAtomicCoordinates(qmol,qc);
        JQuatFit qf = new JQuatFit(qc);
        int[][]pairs = new int[2][qc.length];
        for(int i=0;i<pairs[0].length;i++){
            pairs[0][i] = i;
            pairs[1][i] = i;
        }
        double[][]tc = new double[qc.length][3];
        double[]dVec = new double[mols.length];
        ConformationOverlay.getAtomicCoordinates(qmol,qc);
        co.setMol(qmol);
        co.setQueryCoordinates(qc);
        boolean dualMode = false;
        for(int i=0;i<mols.length;i++){
            Hydrogenize.convertExplicitHToImplicit(mols[i],16383);
            mols[i].aromatize();
            // The first molecule that differs from the query switches on dual mode, and
            // SelfMatch's result for the query is handed to the overlay only then. Those matches
            // stay in effect for every later molecule, including ones that do match the query.
            if(!MoleculeLoader.sameMolecules(qmol,mols[i])){
                if(!dualMode){
                    System.err.println("Molecule dismatch error, corrected here");
                    dualMode = true;
                    SelfMatchInterface sm = new SelfMatch();
                    sm.setMol(qmol);
                    co.setMatches(sm.getResult());
                }
            }
            ConformationOverlay.getAtomicCoordinates(mols[i],tc);
            co.setTargetCoordinates(tc);
            dVec[i] = co.getBestRMS();
        }
        return dVec;
    }

}
