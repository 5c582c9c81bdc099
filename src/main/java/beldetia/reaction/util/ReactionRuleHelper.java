/*
 * Turns a reaction's reactants into rules: each chemical class the finder reports for a reactant
 * becomes an entry whose key is an English phrase and whose value is a match expression. The two
 * static methods join a rule map's keys, or its values, with "and" into one string, in the map's
 * iteration order.
 */
package beldetia.reaction.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ReactionRuleHelper {
	
	private ChemicalClassFinder finder;
		
	public ReactionRuleHelper() throws IOException {
		this.finder =  new ChemicalClassFinder();
	}

	public ReactionRuleHelper(InputStream dictionary) throws IOException {
		this.finder =  new ChemicalClassFinder(dictionary);
	}
	
	/**
	 * 
	 * @param rgrxn a reaction or a markush reaction
	 * @return the reaction rule map with natural language text as key and jchem expression as value
	 */
	public HashMap<String, String> generateChemicalClassRulesForReactants(Molecule rgrxn){
		
		LinkedHashMap<String, String> rules = new LinkedHashMap<String, String>();
	
		RxnMolecule rxn=null;
		// For a Markush reaction the reactants are read from its root reaction; any other molecule
		// gives an empty map.
		if (rgrxn instanceof RgMolecule && ((RgMolecule)rgrxn).getRoot() instanceof RxnMolecule )
			rxn=(RxnMolecule)((RgMolecule)rgrxn).getRoot();
		else if (rgrxn instanceof RxnMolecule)
			rxn=(RxnMolecule)rgrxn;
		else
			 return rules;
		 
	    for(int i = 0; i < rxn.getReactantCount(); i++) {
	    	Molecule reactant=rxn.getReactant(i);
	    	// When a reactant carries an R-group that has members, the method stops and returns
	    	// only the rules already built for earlier reactants.
	    	if (rgrxn instanceof RgMolecule && hasDefinedRgroup(reactant, (RgMolecule)rgrxn))
	    		return rules;
	        List<ChemicalClassFinder.ChemicalClass> ccl = finder.findChemicalClasses(reactant);
	        for (Iterator<ChemicalClassFinder.ChemicalClass> it = ccl.iterator(); it.hasNext(); ) {
	        	ChemicalClassFinder.ChemicalClass cc=it.next();
	        	// The key counts reactants from one and the expression from zero. For example, i=0
	        	// gives the key "reactant 1 is a(n) X" and the value "match(reactant(0), "q")". A
	        	// repeated key overwrites its earlier value.
	        	rules.put("reactant "+(i+1)+" is a(n) "+cc.getName(), 
	        			  "match(reactant("+i+"), \""+cc.getQuery()+"\")");
	        }
	    }
	    
		return rules;
	}

	private boolean hasDefinedRgroup(Molecule reactant, RgMolecule rg) {
		
		for(MolAtom ma : reactant.getAtomArray()) {
			if (ma.getAtno()==MolAtom.RGROUP) {
				int rgroupIndex=rg.findRgroupIndex(ma.getRgroup());
				// A negative index means the R-group number was not found in the Markush molecule.
				if (rgroupIndex>=0 && rg.getRgroupMemberCount(rgroupIndex)>0)
				    return true;
			}
		}
		return false;
	}
	
	public static String getRulesInHumanReadebleFormat(HashMap<String, String> rules) {
		
		String readableRules = "";
		
		// The separator goes only between entries, so one rule gives just its text and an empty
		// map gives an empty string.
		for(Iterator<String> it = rules.keySet().iterator(); it.hasNext();) {
			readableRules += it.next();
			if(it.hasNext())
				readableRules += " and \n";
		}
		
		return readableRules;
	}
	
	public static String getRulesAsChemicalTermsExpression(HashMap<String, String> rules){
	
		String rulesInChemicalTerms = "";
		
		for(Iterator<String> it = rules.keySet().iterator(); it.hasNext();) {
			rulesInChemicalTerms += rules.get(it.next());
			if(it.hasNext())
				rulesInChemicalTerms += " and ";
		}
		
		return rulesInChemicalTerms;
	}

}
