package beldetia.util;

import beldetia.calculations.clean.Cleaner;
import beldetia.calculations.hydrogenize.Hydrogenize;
import beldetia.formats.MolExporter;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.sss.screen.ScreenMol2;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import com.google.common.primitives.Ints;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MolHandler2 extends MolHandlerBase {
    private static final long serialVersionUID = 1L;
    
    MolAligner molAligner = null;
    
    protected boolean molAlignerSet = false;
    
	public MolHandler2() {
		mol = null;
	}

	public MolHandler2(Molecule mol) {
		this.mol = mol;
	}

	public MolHandler2(String molecule) throws MolFormatException {
		setMolecule(molecule);
	}

	public MolHandler2(String molecule, boolean queryMode) throws MolFormatException {
		setQueryMode(queryMode);
		setMolecule(molecule);
	}

	public MolHandler2(byte[] molecule) throws MolFormatException {
		setMolecule(molecule);
	}

	public MolHandler2(byte[] molecule, boolean queryMode) throws MolFormatException {
		setQueryMode(queryMode);
		setMolecule(molecule);
	}

    public void setMolecule(Molecule molecule) {
        mol = molecule;
        // Clearing the flag makes the next align() hand the new molecule to the aligner as
        // pattern. Every method that alters mol does the same.
        molAlignerSet = false;
    }

    @Override
    public void setMolecule(String molecule) throws MolFormatException {
        super.setMolecule(molecule);
        molAlignerSet = false;
    }

    @Deprecated
    public void setMolecule_SNE(String molecule) {
        try {
            setMolecule(molecule);
        } catch(Throwable e) {
            // Any Throwable, Errors included, is stored in the exception field instead of
            // propagating. Callers must check it.
            exception = e;
        }
    }

    public void setMolecule(byte[] molecule) throws MolFormatException {
        mol = importMol(molecule);
        molAlignerSet = false;
    }

    @Deprecated
	public void setMolecule_BNE(byte[] molecule) {
		try {
			setMolecule(molecule);
		} catch(Throwable e) {
			// Any Throwable, Errors included, is stored in the exception field instead of
			// propagating. Callers must check it.
			exception = e;
		}
	}
	
	/**
	 * Get the number of all atoms in the molecule, including hydrogen atoms.
	 * @return The number of all atoms in the molecule, including hydrogen atoms.
	 */
	public int getAtomCount() {
		return mol.getAtomCount();
	}
	
	/**
	 * Get the number of all the non-hydrogen atoms in the molecule.
	 * @return The number of all the non-hydrogen atoms in the molecule.
	 */
	public int getHeavyAtomCount() {
		final int count = mol.getAtomCount();
		int atCount = 0;
		MolAtom atom;
		for (int i = 0; i < count; i++) {
			atom = mol.getAtom(i);
			// Excludes every atom with atomic number 1, whatever its isotope or charge. Implicit
			// hydrogens are not atoms and never count.
			if (atom.getAtno() != 1) {
				atCount++;
			}
		}
		return atCount;
	}

	public void addHydrogens() {
		Hydrogenize.convertImplicitHToExplicit(mol);
        molAlignerSet = false;
	}

    public void addHydrogensToAromaticHeteroAtoms() {
        final int count = mol.getAtomCount();
        int implicitH, j;
        MolBond bond;
        MolAtom h, atom;
        for (int i = 0; i < count; i++) {
            atom = mol.getAtom(i);
            // Only bonded atoms other than H and C are handled, and aromaticity is judged from the
            // first bond alone (type 4). Added H atoms are appended beyond count, so this loop
            // never visits them.
            if (atom.getAtno() != 1 && atom.getAtno() != 6 && atom.getBondCount() > 0) {
                if (atom.getBond(0).getType() == MolBond.AROMATIC) {
                    implicitH = atom.getImplicitHcount();
                    for (j = 0; j < implicitH; j++) {
                        h = new MolAtom(1);
                        mol.add(h);
                        bond = new MolBond(atom, h);
                        mol.add(bond);
                    }
                    if (implicitH > 0)
                        atom.valenceCheck();
                }
            }
        }
        molAlignerSet = false;
    }

	public void removeHydrogens() {
		Hydrogenize.convertExplicitHToImplicit(mol);
        molAlignerSet = false;
	}
    
    /**
     * Removes all explicit H atoms from C atoms. If a hydrogen has more than one neighbor, it will be kept.
     */
    public void removeHydrogensFromCarbons() {
        final int count = mol.getAtomCount();
        // Atoms are snapshotted first because removeAtom shifts indexes. Iterating the copy visits
        // each original atom exactly once.
        final MolAtom[] a = new MolAtom[count];
        MolAtom atom, neighbor;
        for (int i = 0; i < count; i++) {
            atom = mol.getAtom(i);
            a[i] = atom;
        }
        for (int i = 0; i < count; i++) {
            atom = a[i];
            // Only hydrogens with exactly one bond are candidates. A hydrogen with several
            // neighbours stays.
            if (atom.getAtno() == 1 && atom.getBondCount() == 1) {
                neighbor = atom.getLigand(0);
                if (neighbor.getAtno() == 6) {
                    mol.removeAtom(atom);
                    neighbor.valenceCheck();
                }
            }
        }
        molAlignerSet = false;
    }

	public boolean containsHydrogens() {
		int count = mol.getAtomCount();
		MolAtom a;
		for(int i=0; i<count; i++) {
			a = mol.getAtom(i);
			if(a.getAtno() == 1) return true;
		}
		return false;
	}

	public void aromatize() {
		mol.aromatize();
	}

    public void aromatize(int method) {
        mol.aromatize(method);
    }

	public float calcMolWeight() {
		return (float) calcMolWeightInDouble();
	}

	public double calcMolWeightInDouble() {
		return mol.getMass();
	}

    public String calcMolFormula() {
        return mol.getFormula();
    }

	public void clean(boolean always, String options) {
	
		// Cleans in 2D when forced or when the molecule has no coordinates (dimension 0).
		if(always || mol.getDim() == 0) {
			Cleaner.clean(mol, 2, options);
		}
        molAlignerSet = false;
	}

	public String toFormat(String format) {
		try {
			return MolExporter.exportToFormat(getMolecule(), format);
		} catch(IOException e) {
			// Export failures reach callers as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}
	
    
	/**
	 * Exports the molecule to the specified binary format.
	 * 
	 * @param format Output format.
	 * @return The exported molecule as bytes.
	 */
	public byte[] toBinFormat(String format) {
		try {
			return MolExporter.exportToBinFormat(getMolecule(), format);
		} catch(IOException e) {
			// Export failures reach callers as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}


    @Deprecated
	public byte[] getFingerprintInBytes(int numberOfBits, int numberOfOnes, int numberOfBonds) {
        aromatize();
		// Integer division truncates: 100 bits give 3 ints. The molecule is aromatized in place
		// first.
		return generateFingerprintInBytes(numberOfBits / 32, numberOfOnes, numberOfBonds);
	}
	
	
    @Deprecated
	public int[] getFingerprintInInts(int numberOfBits, int numberOfOnes, int numberOfBonds) {
        aromatize();
		byte[] fpb = generateFingerprintInBytes(BinaryDataUtil2.translateBitCountToIntCount(numberOfBits), numberOfOnes, numberOfBonds);
        // Rounds up, as generation does: 100 bits generate 4 ints (16 bytes) and return 4.
        final int numberOfInts = BinaryDataUtil2.translateBitCountToIntCount(numberOfBits);
        final int[] fingerprint = new int[numberOfInts];
        for(int i=0; i<numberOfInts; i++) {
            fingerprint[i] = BinaryDataUtil2.getFingerprintInInt(fpb, i);
        }
        return fingerprint;
	}	
	
    public int[] generateFingerprintInInts(int numberOfInts, int numberOfOnes, int numberOfBonds) {
        final byte[] fpb = generateFingerprintInBytes(numberOfInts, numberOfOnes, numberOfBonds);
        final int[] fingerprint = new int[numberOfInts];
        for(int i=0; i<numberOfInts; i++) {
            fingerprint[i] = BinaryDataUtil2.getFingerprintInInt(fpb, i);
        }
        return fingerprint;
    }
    
    public byte[] generateFingerprintInBytes(int numberOfInts, int numberOfOnes, int numberOfBonds) {
        // Size is passed in bytes (numberOfInts * 4). Note that numberOfBonds comes before
        // numberOfOnes in this call.
        return ScreenMol2.fingerprint(mol, numberOfInts * 4, numberOfBonds, numberOfOnes, -1, true);
    }
    
    
    /**
     * Gets the number of all the implicit hydrogens in all atoms.
     * @return the number of implicit hydrogen atoms.
     */
    public int getImplicitHCount() {
        final int ac = mol.getAtomCount();
        int count = 0;
        MolAtom atom;
        for (int i = 0; i < ac; i++) {
            atom = mol.getAtom(i);
            count += atom.getImplicitHcount();
        }
        return count;
    }

    /**
     * Aligns the specified molecule to the pattern molecule.
     * 
     * @param molecule   Molecule to be aligned.
     * @param indexes    Array of indexes. This is the index of atoms in the
     *                   specified molecule that fits to the indexes in pattern
     *                   molecule.
     * @return The alignment error. 
     */
    public double align(final Molecule molecule, final int[] indexes) throws IllegalArgumentException {
        // The aligner is created lazily and reused. The pattern is reloaded only after
        // molAlignerSet was cleared.
        if (molAligner == null) {
            molAligner = new MolAligner();
        }
        if (!molAlignerSet) {
            molAligner.setPatternMolecule(mol);
            molAlignerSet = true;
        }
        molAligner.setTargetMolecule(molecule);
        molAligner.align(indexes);
        return molAligner.getError();
    }
    

	/**
	 * Return the bond endpoints that does not match any of the bonds within the query molecule
	 * and is incident to the mapped atoms of the specified hit.
	 * 
	 * @param query Query molecule to be matched.
	 * @param target Target molecule to the bond endpoints to be returned.
	 * @param hit Hit of the target in the query.
	 * 
	 * @return An array of bond endpoints that does not match any of the bonds within the query molecule.
	 */
	public static ArrayList<int[]> getNonHitBondEndpoints(Molecule query, Molecule target, int[] hit) {
		
		ArrayList<int[]> result = new ArrayList<int[]>();
		
		int
        n = target.getBondCount(),
        a1, a2, qa1, qa2;
		MolBond b;

        for (int k = 0; k < n; k++) {
        		b = target.getBond(k);
        		
        		a1 = target.indexOf(b.getAtom1());
        		a2 = target.indexOf(b.getAtom2());
        		
        		// hit maps query atom index to target atom index. Ints.indexOf gives the first
        		// query atom mapped to this target atom, or -1 if none is.
        		qa1 = Ints.indexOf(hit, a1);
            qa2 = Ints.indexOf(hit, a2);

        		// check bond-match
        		if(
        				(qa1 == -1) || (qa2 == -1) ||
        				(query.getBondTable().getBondIndex(qa1, qa2) == -1)
        			) {
                
                // check if end-point is not terminal atom
        		    if(
        		    		((qa1 == -1) || (query.getAtom(qa1).getBondCount() != 0)) &&
    		            ((qa2 == -1) || (query.getAtom(qa2).getBondCount() != 0))
        				) {
        		    		// Reached when the bond is unmatched in the query and no mapped
        		    		// endpoint is a query atom without bonds. Unmapped endpoints never
        		    		// exclude a bond.
        		    		int[] bond = new int[2];
        		    		bond[0] = a1;
        		    		bond[1] = a2;
        		    		result.add(bond);
        		    }
        		}
        }
        
        return result;
	}
	
	
	public boolean getQueryMode() {
		return queryMode;
	}
	
        
    public static boolean isPlainH(final MolAtom atom) {
        // Plain means no isotope mass set (0) and no charge.
        return atom.getAtno() == PeriodicSystem.findAtomicNumber("H") &&
               atom.getMassno() == 0 &&
               atom.getCharge() == 0;
    }
	
    public static void main(String[] args) throws MolFormatException, IOException {
        // empty
        InputStream is = new ByteArrayInputStream(" ".getBytes());
        MolInputStream mis = new MolInputStream(is);
        MolImporter mi = new MolImporter(mis);
        try {
            mi.setQueryMode(false);
            System.err.println(MolExporter.exportToFormat(mi.read(), "mrv"));    
        } finally {
            mi.close();
        }
    }
}
