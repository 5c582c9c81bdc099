package beldetia.marvin.syng;

import beldetia.marvin.io.formats.smiles.CxsmilesImport;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Vector;

/**
 * Container for handling of substituents or rather the substituent entries
 * in the dictionary.
 * key is the SMILES string of a particular functional group,
 * value is a Molecule graph of the group to be compared;
 * the two Vectors are parallel, so the index of a key is the index of its molecule
 *
 *
 */
public class FGroupDictionary
{
  Vector smArray;
  Vector molArray;

  /**
   * creates a dictionary from the list of SMILES strings supplied
   *
   */
  public FGroupDictionary(Vector smilesVector)
  {
   smArray = new Vector();  
   molArray = new Vector();
   // The caller's vector replaces the one just created and is shared, not copied. molArray is
   // built once from it, so keys added later have no molecule.
   smArray = smilesVector;
      
   for(int i = 0;i < smArray.size();i++)
   {
     molArray.add(sm2mol((String)smArray.elementAt(i)));
   }
  }

  /**
   * anchor for beldetia SMILES -> Molecule graph parser
   *
   */

  Molecule sm2mol(String sm)
  {
    Molecule mol = null;
    CxsmilesImport smiImporter = new CxsmilesImport();
    try
    {
      // The molecule exists before the read, so a failed read returns an empty or partly filled
      // Molecule, not null. This keeps the two vectors the same length.
      mol = new Molecule();
      smiImporter.readMol(sm,mol);
    }
    catch(IOException e)
    {
      System.out.println("Could not create Molecule from "+sm);
    }
    return mol;
  }
  
  Vector getSMStrings()
  {
    return smArray;
  }

  /**
   * queries dictionary and returns standard molecule from key
   *
   */
  Molecule getMoleculeByKey(String key)
  {
    // Keys are matched by exact SMILES string equality. A key without a molecule returns null, the
    // same as an unknown key.
    int smIdx = smArray.indexOf(key);
    Molecule targetMol = null;
    
    if (smIdx >= 0 && smIdx < molArray.size())
      targetMol = (Molecule)molArray.elementAt(smIdx);
      
    return targetMol;
  }

  /**
   * returns all molecule graphs
   *
   */
  Vector getMolArray()
  {
    return molArray;
  }
}
