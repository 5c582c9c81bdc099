package beldetia.drugdesign.fragment;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.drugdesign.search.StrategyObject;
import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.fragmenter.FragmenterConfig;
import beldetia.struc.Molecule;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Holds the fragment pool sorted by attachment count, plus a per-connection-type inventory. All
 * queries return enumerations of pool indices in ascending order.
 */
public class FragmentDB extends StrategyObject implements FragmentBasedStrategyObject {

  /**
   * The minimum abundancy of the fragment to be included in the db
   * Not found in the fragmenter configuration!
   */
  private int minOccurrence = 1;

  /**
   * The /SD/Clean/ file containing the fragments.
   * It shall be set by the constructor and should never be changed later.
   */
  private String fragmentFile;
  /**
   * Read by loadFragmenterConfig() for both the FragmenterConfig and the FragmentConnectionTypes.
   */
  private String fragmenterXmlFileName;


  /**
   * The fragmenter configuration used by the different fragmenters and to save and restart this database in XML.
   * It shall be set by the constructor and should never be changed later.
   */
  private FragmenterConfig fragmenterConfig;

  /**
   * The fragment connection type database.
   * it shall be set by the constructor.
   */
  private FragmentConnectionTypes fragmentConnectionTypes;

  /**
   * Holds fragments.
   * Sorted based on the amount of connections (using binSortFragmentations())
   * All fragments with 0 connections should precede any fragment with 1 connection
   */
  private Vector fragmentPool = new Vector();

  /**
   * Arranges the Fragment indices into segments of equal number of connections.
   * The segment of fragments with i connections starts at connCountSegmentStart[i].
   */
  private int [] connCountSegmentStart;

  /**
   * The maximum number of possible connections from any fragment plus one. Equals connCountSegmentStart.length - 2
   */
  private int maxConnectionsPerFragment;

  /**
   * part 1 of the connection type inventory (the second one is the fragmentIndex)
   * the entries of the ith connection type can be found in between connInventory[i] and connInventory[i+1]
   * contains getNumberOfConnectionTypes()+1 indices
   */
  private int[] connInventory;

  /**
   * part 2 of the connection type inventory
   * the indices of the fragments having the given connection type, grouped by connection type
   */
  private int[] connInventoryFragmentIndices;
  /**
   * part 3 of the connection type inventory
   * the number of the connection type of each fragment
   */
  private int[] connInventoryCounts;

  /**
   * Normal constructor. loading the fraagment db from the files.
   * @param fragmentFile the file containing the fragments. has to be in /SD/Clean/! Fragments without the count tag are always included
   * @param fragmentXmlFileName the file storing the fragmentation options. Also stores the fragment definition file.
   */
  public FragmentDB(String fragmentFile, String fragmentXmlFileName, int minOccurrence) throws IOException, FragmentationException {
    this.minOccurrence = minOccurrence;
    this.fragmentFile = fragmentFile;
    this.fragmenterXmlFileName = fragmentXmlFileName;
    // Must run before loadFragments(), which needs the count tag and the connection types from
    // this configuration.
    loadFragmenterConfig();
    loadFragments();
  }

  ///
  /// INDEXING INTERFACE
  ///

  /**
   * You shall be able to select partially settled fragments. This is not possible
   * (efficiently) using connectionDBs. Large enumerations.
   * Creates an AtLeastFragmentEnumeration with max number of connections = connectionTypes.length
   * @param connectionTypes an array of connection type index's. Has to be grouped and sorted.
   * @param length shows the first "length" elements of the array are meaningful. should be equal to connectionTypes.length
   * @return an AtLeastFragmentEnumeration with the given parameters
   */
  public FragmentEnumeration selectExact(int[] connectionTypes, int length) {
    // With min = max = length and each listed type required at least its multiplicity, a match has
    // exactly the given multiset of attachments. Example: {A,A,B} matches only fragments whose
    // three attachments are two A and one B.
    return new AtLeastFragmentEnumeration(this, connectionTypes, length, length, length);
  }


  /**
   * A more Relaxed selection criterion than selectExact()
   *
   * @param connectionTypes an array of connection type index's. Has to be grouped and sorted.
   * @param length shows the first "length" elements of the array are meaningful. should be equal to connectionTypes.length
   * @param maxConnections maximum of the number of connections to be included.
   * @return An fragment enumeration of FragmentedMolecules with given connections and all
   * fragments with a maximum given number of connections.
   */
  public FragmentEnumeration selectAtLeast(int[] connectionTypes, int length, int maxConnections) {
    // At least length attachments; the listed types must all be present with their multiplicities,
    // and further attachments of any type are allowed up to maxConnections.
    return new AtLeastFragmentEnumeration(this, connectionTypes, length, length, maxConnections);

  }
  /**
   * A more Relaxed selection criterion than selectExact()
   *
   * @param connectionTypes an array of connection type index's. Has to be grouped and sorted.
   * @param length shows the first "length" elements of the array are meaningful. should be equal to connectionTypes.length
   * @param minConnections the minimum number of connections to be included.
   * @param maxConnections maximum of the number of connections to be included.
   * @return An fragment enumeration of FragmentedMolecules with given connections and all
   * fragments with a maximum given number of connections.
   */
  public FragmentEnumeration selectAtLeast(int[] connectionTypes, int length, int minConnections, int maxConnections) {
    // A minConnections below length widens the index range but adds no results, because a match
    // needs at least length attachments.
    return new AtLeastFragmentEnumeration(this, connectionTypes, length, minConnections, maxConnections);

  }

  /**
   * You shall be able to enumerate molecules containing a given number of copies of a given
   * connection type. Fast, small enumerations.
   * @param connTypeIdx The number of the connection type to be queried
   * @param numberOfCopies Number of copies of fragments with the given connection type
   * @param relationToCount the relation to count. allowed = and < (more than or equal)
   * @return a fragment enumeration of the conformingly selected fragments
   */
  public FragmentEnumeration selectOneConn(int connTypeIdx, int numberOfCopies, char relationToCount) {
    // Index limits 0 and connCountSegmentStart[maxConnectionsPerFragment+1] cover the whole pool.
    return new OneConnTypeFragmentEnumeration(this, connTypeIdx, numberOfCopies, relationToCount, 0, connCountSegmentStart[maxConnectionsPerFragment+1]);
  }

  /**
   * Returns the union of compatible FragmentEnumerations associated with all compatible connection-types of
   * connection-type compConnectionTypes
   * @param connectionType the connectiontype, whose compatible connecitontypes will be used.
   * @param numberOfCopies the minimum number of connections of the fragments to be included
   * @param maxConnections maximum of the number of connections to be included.
   * @return the indices of the conformingly selected fragments
   */
  IntVector getAllCompatibleFragIndices(FragmentConnectionTypes.FCTRecord connectionType, int numberOfCopies, int maxConnections){
      IntVector possibleFragments = null;
      Vector compConnectionTypes= connectionType.getCompatibleConnectionTypes();
      for (int i=0;i<compConnectionTypes.size();i++){
          FragmentConnectionTypes.FCTRecord nextCompCT = (FragmentConnectionTypes.FCTRecord)compConnectionTypes.elementAt(i);
          int [] ct = {nextCompCT.getIndex()};
          FragmentEnumeration fe;
          // maxConnections 0 means fragments with exactly one attachment, of the compatible type.
          if(maxConnections == 0)
              fe=this.selectExact(ct, 1);
              else
          fe= this.selectAtLeast(ct,1,numberOfCopies,maxConnections)  ;
          IntVector nextFrSet = fe.getAllRemaining();
          if (possibleFragments==null){
              possibleFragments= nextFrSet;
          }else{
              possibleFragments.addAll(nextFrSet);
          }
      }
      // Null, not an empty vector, when there are no compatible connection types.
      return possibleFragments;

  }

  /**
   * Selection of fragments with similar connections. Not implemented.
   * @param connectionTypes an array of connection type index's
   * @param length the number of meaningful elements of connectionTypes
   * @return always null
   */
  public FragmentEnumeration selectRoughly(int[] connectionTypes, int length){
    return null;
  }

  /**
   * returns the index segmentation for a specified number of connections
   *
   * @param connectionCount the number of connections
   * @return the intervals (closed open) in the returned array!
   */
  public int[] getSegmentBoundaries(int connectionCount) {
    int[] r = null;
    // Accepts 0 to maxConnectionsPerFragment-1, which covers every attachment count that occurs.
    // Any other value returns null.
    if ((connectionCount < maxConnectionsPerFragment) && (connectionCount >= 0)) {
      r = new int[2];
      r[0] = connCountSegmentStart[connectionCount];
      r[1] = connCountSegmentStart[connectionCount + 1];
    }

    return r;
  }
  /**
   * returns the continuous index segmentation for a specified interval of connectioncount
   *
   * @param lowConnCount lower limit of the number of connections
   * @param highConnCount the higher limit of the number of connections
   * @return the closed open interval in the returned array!
   */
  public int[] getSegmentBoundaries(int lowConnCount, int highConnCount) {
    int[] r = null;
    // The only check is highConnCount >= lowConnCount. lowConnCount must be >= 0 and highConnCount
    // <= maxConnectionsPerFragment, or the array access throws ArrayIndexOutOfBoundsException.
    if (highConnCount>=lowConnCount) {
      r = new int[2];
      r[0] = connCountSegmentStart[lowConnCount];
      r[1] = connCountSegmentStart[highConnCount + 1];
    }
    return r;
  }

  /**
   * Calls the getFragment() function and clones the result to be returned.
   * @param idx the index of the fragment requested.
   * @return A clone of the idx'th fragment.
   */
  public FragmentedMolecule getFragmentClone(int idx) {
    FragmentedMolecule fragment = getFragment(idx);
    // An out-of-range index gives null rather than an exception.
    return fragment != null ? fragment.clone() : null;
  }

  /**
   * Returns the fragment stored at the given index.
   * @param idx the index of the fragment requested.
   * @return the idx'th fragment or null if the index is out of range.
   */
  public FragmentedMolecule getFragment(int idx) {

    if ((idx >= 0) && (idx < fragmentPool.size())) {
      return (FragmentedMolecule) fragmentPool.elementAt(idx);
    } else {
      return null;
    }
  }

  /**
   * getter function for maxConnectionsPerFragment
   * @return maxConnectionsPerFragment
   */
  public int getMaxConnectionPerFragment() {
    // One more than the largest attachment count in the pool, and 0 for an empty pool.
    return maxConnectionsPerFragment;
  }


  public int getFragmentCount() {
    return fragmentPool.size();
  }

  public FragmentConnectionTypes getFragmentConnectionTypes() {
    return fragmentConnectionTypes;
  }

  ///
  /// XML fragmenter configuration handling
  ///


  /**
   * Loads the fragmenter configuration from the file. includs FragmenterConfig and FragmentConnectionTypes!
   */
  private void loadFragmenterConfig() throws IOException {
    File file = new File(fragmenterXmlFileName);
    fragmenterConfig = new FragmenterConfig(file);
    fragmentConnectionTypes = new FragmentConnectionTypes(file);
  }
  /// LOAD FRAGMENTS

  /**
   * Creates fragments based on the fragment database file. Fragments occurring less often
   * than minOccurrence are skipped.
   */
  private void loadFragments() throws IOException, FragmentationException {
    BufferedInputStream is = new BufferedInputStream(new FileInputStream(fragmentFile));
    try {
    MolInputStream mis = new MolInputStream(is);

    MolImporter molimp = new MolImporter(mis);

    // The input structure, which will be used by the InputStream to store
    // the read molecule
    Molecule mol = new Molecule();
    // Counts only kept fragments, so names are consecutive among them. If the second of three
    // records is skipped, the names are "Fragment 1" and "Fragment 2".
    int n = 1;
    while (molimp.read(mol)) {
      // detect multiplicity
      String occurrenceSt = mol.getProperty(fragmenterConfig.getCountTag());
      // A record without the count tag gets MAX_VALUE, so it passes any minOccurrence.
      int occurrence= Integer.MAX_VALUE;
      if ((occurrenceSt != null) ){
        // A non-numeric tag value makes parseInt throw NumberFormatException and aborts the load.
        occurrence = Integer.parseInt(occurrenceSt);
      }

      if (occurrence< minOccurrence) {
        continue;
      }
      // add to fragmentPool
      FragmentedMolecule fm = new FragmentedMolecule(mol, "Fragment " + n, fragmenterConfig, fragmentConnectionTypes);
      fragmentPool.addElement(fm);
      // read() fills the given molecule in place, so each kept record needs its own instance.
      mol = new Molecule(); // this migh lead to cost inefficiency due to the
      // creation of a new molecule
      // WARNING after: do not reuse mol
      n++;
    }
    } finally {
      is.close();
    }

    // Sorts fragments by the number of connections.
    // should only call once, otherwise it may give weird results
    binSortFragmentations(fragmentPool);
    // Must follow the sort, because the inventory stores pool indices that are final only after
    // sorting.
    createConnInventory();

  }

  /** re-initializes connInventory, connInventoryCounts, connInventoryFragmentIndices*/
  private void createConnInventory() {
    /* Store the link indices attached by a specific fragment and the
      * number of occurrence. Store inventories
      */

    int i, j;
    Vector tempConnInventory; //This Vector contains a LinkedList for each connection type in which there
    //are values in the form: int[], in quantity 2:
    //the index of a fragment having this connection type, and the other is
    //the number of times the connection type occurs in that fragment
    LinkedList listToInsert;
    int [] arrayToInsert;
    Iterator it;
    //This array temporarily stores the number of each connection type in the current fragment
    int[] connTypeCounts;

    tempConnInventory = new Vector();
    connTypeCounts = new int [fragmentConnectionTypes.getCount()];
    //initialise the array of LinkedLists
    for (i=0; i< fragmentConnectionTypes.getCount(); i++){
      tempConnInventory.addElement(new LinkedList());
    }


    //count the connection types of each fragment, and then add it to the appropriate LinkedLists
    int inventoryCount = 0;
    FragmentedMolecule frag;
    Arrays.fill(connTypeCounts, 0);
    for (i = 0; i < fragmentPool.size(); i++) {
      frag = (FragmentedMolecule) fragmentPool.elementAt(i);
      FragmentConnectionTypes.FCTRecord type;

      //storing data about the links' types
      for(j = 0; j< frag.getAttachmentCount(); j++){
        type = frag.getAttachmentType(j);
        // Per-type totals for this fragment only. The next loop resets every nonzero entry, so the
        // array is all zero again before the next fragment.
        connTypeCounts[ type.getIndex()]++;
      }

      //add data of this fragment to each LinkedList
      for (j = 0; j< frag.getAttachmentCount(); j++){
        type = frag.getAttachmentType(j);
        // Zeroing the entry after the first hit records each (fragment, type) pair once, carrying
        // the full count.
        if (connTypeCounts[type.getIndex()] != 0){
           listToInsert = (LinkedList) tempConnInventory.elementAt( type.getIndex() );
           arrayToInsert = new int[2];
           // Fragments are visited in ascending pool order, so each type's list is sorted by
           // fragment index. The binary search in OneConnTypeFragmentEnumeration depends on this.
           arrayToInsert[0] = i;
           arrayToInsert[1] = connTypeCounts[type.getIndex()];
           listToInsert.add(arrayToInsert);
           connTypeCounts[type.getIndex()] = 0;
           inventoryCount++;
         }
       }
    }
    // Offsets of each type's segment. Example: f0{A}, f1{A,A,B}, f2{B} give connInventory [0,2,4],
    // fragment indices [0,1,1,2], counts [1,2,1,1].
    connInventory=new int[fragmentConnectionTypes.getCount()+1];
    connInventoryCounts = new int[inventoryCount];
    connInventoryFragmentIndices = new int[inventoryCount];
    j = 0;
    for (i = 0; i< tempConnInventory.size(); i++){
      LinkedList list = (LinkedList) tempConnInventory.elementAt(i);
      connInventory[i] = j;
      for (it = list.listIterator(); it.hasNext();){
        int [] tuple = (int[]) it.next();
        connInventoryFragmentIndices[j] = tuple[0];
        connInventoryCounts[j] = tuple[1];
        j++;
      }
    }
    //Fill up the last connInventory indices
    connInventory[fragmentConnectionTypes.getCount()] = j;
  }

  /**
   * Rebuilds input grouped by attachment count and fills connCountSegmentStart. Counts [1,0,2,1]
   * become the order f1,f3,f0,f2 with starts [0,1,3,4,4]. Within a bin the input order is
   * reversed.
   */
  private void binSortFragmentations(Vector input) {
    // creates Vectors containting 0,1,2, and more connections
    // don't calls this seperately,
    Vector bins = new Vector();  // contains Vector of FragmentedMolecules with indicated conns

    // Iterating backwards lets removeElementAt(i) shift no element that is still to be visited.
    for (int i = input.size() - 1; i >= 0; i--) {
      FragmentedMolecule f = (FragmentedMolecule) input.elementAt(i);
      input.removeElementAt(i);

      int occ = f.getAttachmentCount();
      if (occ >= bins.size()) {
        // add the missing bins up to this number of connections
        for (int j = bins.size(); j < occ + 1; j++) {
          bins.addElement(new Vector());
        }
      }
      Vector currentBin = (Vector) bins.elementAt(occ);
      currentBin.addElement(f);
    }

    // save into the local field

    maxConnectionsPerFragment = bins.size();
    // Two slots past the bins, so connCountSegmentStart[maxConnections + 1] stays in range when
    // maxConnections is capped at maxConnectionsPerFragment.
    connCountSegmentStart = new int[maxConnectionsPerFragment + 2];

    for (int i = 0; i < bins.size(); i++) {
      connCountSegmentStart[i] = input.size();
      Vector bin = (Vector) bins.elementAt(i);
      input.addAll(bin);
    }

    // Trailing entries equal the pool size and mark empty segments past the largest count.
    for (int i = bins.size(); i < connCountSegmentStart.length; i++) {
      connCountSegmentStart[i] = input.size();
    }
  }

  /**
   * Dumps the fragmentdb to the standard error. Writes the fdb to dump/FDB.cxsmiles and the
   * one connection type enumerations into separate files in the dump directory.
   */
  public void dump() {
    System.err.println(privateToString());
    // dumping the fdb itself
    File dumpDir = new File("dump");
    // If the directory cannot be created, nothing is written.
    if (! dumpDir.exists() ){
      boolean success = dumpDir.mkdir();
      if (! success) return;
    }
    File outFdb = new File(dumpDir,"FDB.cxsmiles");
    // Deleted first so that createNewFile starts from an empty file.
    if (outFdb.exists()) {
      outFdb.delete();
    }
    try {
      outFdb.createNewFile();
      MolExporter exporter = new MolExporter(new FileOutputStream(outFdb),"cxsmiles");
      {
        for (int i = 0; i < fragmentPool.size(); i++) {
          FragmentedMolecule fragmentedMolecule = (FragmentedMolecule) fragmentPool.elementAt(i);
          exporter.write(fragmentedMolecule);
        }
      }
      exporter.close();
    } catch (IOException e) {
      e.printStackTrace();
      // Any write failure terminates the whole JVM, not just the dump.
      System.exit(1);
    }

    //dumping oneconnenmuerations
    for (int i = 0; i< fragmentConnectionTypes.getCount(); i++){
      System.out.println("Dumping enumeration "+ fragmentConnectionTypes.getName(i)+ " into file.");
      // Connection type names may contain ':', which is replaced so the name is usable as a file
      // name.
      String fileName= ("OneConnEnum_"+fragmentConnectionTypes.getName(i)+".cxsmiles").replace(':','_');
      File outFile = new File(dumpDir, fileName);
      try {
        outFile.createNewFile();
        MolExporter exp = new MolExporter(new FileOutputStream(outFile),"cxsmiles");
        // Count 1 with '<' selects every fragment that has at least one attachment of type i.
        FragmentEnumeration fe = selectOneConn(i,1,'<');
        while (fe.hasMoreElements()){
          FragmentedMolecule m= fe.nextMolecule(false);
          exp.write(m);
        }
        exp.close();
      } catch (IOException e) {
        e.printStackTrace();
        System.exit(1);
      }
    }

  }


  /**
   * Runs every kind of query over every type and multi-attachment fragment, so its cost grows with
   * the pool size.
   */
  private String privateToString() {
    StringBuffer s1 = new StringBuffer("FragmentDB{\n"
                                       + "minOccurrence=" + minOccurrence + ",\n"
                                       + " fragmentFile='" + fragmentFile + "'" + ",\n"
                                       + " fragmenterXmlFileName='" + fragmenterXmlFileName + "'" + ",\n"
                                       + " fragmentConnectionTypes=\n" + fragmentConnectionTypes + "" + ",\n"
                                       + " fragmentPool=(" + fragmentPool.size() + ") [");
    for (int i = 0; i < fragmentPool.size(); i++) {
      FragmentedMolecule fragmentedMolecule = (FragmentedMolecule) fragmentPool.elementAt(i);
      s1.append("\n   [" + i + "] " + fragmentedMolecule.toFormat("cxsmiles"));
    }
    s1.append(']');
    s1.append(",\n connCountSegmentStart=" + Arrays.toString(connCountSegmentStart) + "" +
              ",\n maxConnectionsPerFragment=" + maxConnectionsPerFragment + "" +
              ",\n connInventory=" + Arrays.toString(connInventory) + "" +
              ",\n connInventoryCounts=" + Arrays.toString(connInventoryCounts) + "" +
              ",\n connInventoryFragmentIndices=" + Arrays.toString(connInventoryFragmentIndices) + "" +
              "}");


    // Enumerations
    s1.append("\nEnumerations:\n  OneConnEnumerations:\n");
    for (int i = 0; i < fragmentConnectionTypes.getCount(); i++) {
      s1.append("    " + fragmentConnectionTypes.getName(i) + " OneConnEn: ");
      FragmentEnumeration fe = selectOneConn(i, 1, '<');
      s1.append(dumpFragmentEnumeration(fe, this));
    }

    s1.append("\n  ExactEnumerations:\n");
    for (int i = 0; i < fragmentConnectionTypes.getCount(); i++) {
      s1.append("    " + fragmentConnectionTypes.getName(i) + " ExactEn: ");
      int[] conn = { i };
      FragmentEnumeration fe = selectExact(conn, 1);
      s1.append(dumpFragmentEnumeration(fe, this));
    }
    // fragments with more than one connection
    for (int i = 0; i < fragmentPool.size(); i++) {
      FragmentedMolecule fm = (FragmentedMolecule) fragmentPool.elementAt(i);
      if (fm.getAttachmentCount() > 1) {
        int[] conn = new int[fm.getAttachmentCount()];
        s1.append("    ExactEn( ");
        for (int j = 0; j < fm.getAttachmentCount(); j++) {
          conn[j] = fm.getAttachmentType(j).getIndex();
          s1.append(fm.getAttachmentType(j).getName() + " ");
        }
        s1.append("): ");
        FragmentEnumeration  fe = selectExact(conn, fm.getAttachmentCount());
        s1.append(dumpFragmentEnumeration(fe, this));
      }
    }

    s1.append("\n  AtLeastEnumerations:\n");
    for (int i = 0; i < fragmentConnectionTypes.getCount(); i++) {
      s1.append("    " + fragmentConnectionTypes.getName(i) + " AtLeastEn with max. 2 connections: ");
      int[] conn = { i };
      FragmentEnumeration fe = selectAtLeast(conn, 1, 2);
      s1.append(dumpFragmentEnumeration(fe, this));
    }
    // fragments with more than one connection
    for (int i = 0; i < fragmentPool.size(); i++) {
      FragmentedMolecule fm = (FragmentedMolecule) fragmentPool.elementAt(i);
      if (fm.getAttachmentCount() > 1) {
        int[] conn = new int[fm.getAttachmentCount()];
        s1.append("    AtLeastEn( ");
        for (int j = 0; j < fm.getAttachmentCount(); j++) {
          conn[j] = fm.getAttachmentType(j).getIndex();
          s1.append(fm.getAttachmentType(j).getName() + " ");
        }
        s1.append(") with max. 3 conn: ");
        FragmentEnumeration  fe = selectAtLeast(conn, fm.getAttachmentCount(), 3);
        s1.append(dumpFragmentEnumeration(fe, this));
      }
    }
    return s1.toString();
  }


  /**
   * Intersects one OneConnTypeFragmentEnumeration per distinct type, all restricted to the index
   * range of the allowed attachment counts. It yields indices present in every sub-enumeration, in
   * ascending order.
   */
  private static class AtLeastFragmentEnumeration extends FragmentEnumeration {
    /**
     * holds connection type indices. there are no duplicates. has the array length connectionTypeLength.
     * The elements contains the same kind of data as in connectionTypes, but there are no duplications.
     * This way the counting of duplications can be made easier.
     *
     * SHOULD NOT BE changed from outside of the object. At least connectionTypeLength should also be kept constant.
     */
    protected int[] connectionTypes;
    /**
     * holds the numbers of occurrence for the corresponding connectionTypes (same index).
     */
    protected int[] connectionTypeCounts;
    /**
     * holds the number of actually meaningful elements in the array connectionTypes.
     *
     */
    protected int connectionTypeLength;
    /**
     * Length including duplicates, as passed in.
     */
    protected int connectionTypeWholeLength;
    /**
     * a OneConnTypeFragmentEnumeration for each element in connectionTypes. The indices have to match.
     */
    protected OneConnTypeFragmentEnumeration[] subEnums;
    /**
     * Whether the corresponding OneConnTypeFragmentEnumeration had a next element
     */
    protected boolean[] subHasMoreElement;
    /**
     * Last index read from each sub-enumeration; valid only where subHasMoreElement is true.
     */
    protected int[] subNextElement;


    /**
     * Set as soon as any sub-enumeration runs dry, since no later index can then be in the
     * intersection.
     */
    protected boolean finished;
    protected int minFragIdx = -1;
    /**
     * Sub-enumeration holding minFragIdx, or -1 once all are exhausted.
     */
    protected int minConnIdx = -1;
    /**
     * Fixed to "at least" for every sub-enumeration.
     */
    protected char relation = '<';
    /**
     * Exclusive bound from connCountSegmentStart[maxConnections + 1].
     */
    protected int fragIdxLimitHigh;
    /**
     * Inclusive bound from connCountSegmentStart[minConnections].
     */
    protected int fragIdxLimitLow;
    protected int maxConnections;
    protected int minConnections;

    /**
     *
     * @param connTypes contains connection types of the compatible connections.
     * @param connTypesLength the number of compatible connections
     */
    AtLeastFragmentEnumeration(FragmentDB fdbpar, int[] connTypes, int connTypesLength, int minConn, int maxConn) {
      super(fdbpar);
      // compress connTypes to eliminate duplicates
      // to do that you have to use a local array
      connectionTypes = new int[connTypesLength];
      connectionTypeCounts = new int[connTypesLength];
      connectionTypeWholeLength = connTypesLength;
      connectionTypeLength = 0;
      // copy the connection types without duplications.
      for (int i = 0; i < connTypesLength; i++) {
        // Folds duplicates into counts. [A,B,A] becomes types [A,B] with counts [2,1], so the A
        // sub-enumeration requires at least two A attachments.
        int idx = ArrayTools.indexOf(connectionTypes, connTypes[i], 0, connectionTypeLength);
        if (idx == -1) {
          //there are no connection types such
          connectionTypes[connectionTypeLength] = connTypes[i];
          connectionTypeCounts[connectionTypeLength] = 1;
          connectionTypeLength++;
        } else {
          // there are already such
          connectionTypeCounts[idx]++;
        }
      }

      // the connection count limits restrict the fragment index range of the result
      if (maxConn > fdb.maxConnectionsPerFragment){
        // Capping keeps maxConnections + 1 within connCountSegmentStart. minConn is not capped,
        // and values above maxConnectionsPerFragment + 1 overrun it.
        maxConnections = fdbpar.maxConnectionsPerFragment;
      } else{
        maxConnections = maxConn;
      }

      // Setting fragIdxLimitHigh
      fragIdxLimitHigh = (fdb.connCountSegmentStart[maxConnections + 1]);

      // Negative minimums are treated as 0.
      if(minConn < 0){
        minConnections = 0;
      } else{
        minConnections = minConn;
      }

      // Setting fragIdxLimitLow

      fragIdxLimitLow = (fdb.connCountSegmentStart[minConnections]);
      // Runs after both limits are set, because the sub-enumerations are built from them.
      init();
    }

    protected void init() {
      // Creating the subenums
      subEnums = new OneConnTypeFragmentEnumeration[connectionTypeLength];
      subHasMoreElement = new boolean[connectionTypeLength];
      subNextElement = new int[connectionTypeLength];
      finished = false;
      for (int i = 0; i < connectionTypeLength; i++) {
        subEnums[i] = new OneConnTypeFragmentEnumeration(fdb, connectionTypes[i], connectionTypeCounts[i], relation, fragIdxLimitLow, fragIdxLimitHigh);
      }
      // Reads the first index of every sub-enumeration. With no types, findMin() finds no minimum
      // and the enumeration is empty.
      stepWithEach();
      // now we have the first candidate at least
      if (!isCurrentOK()) {
        // The first candidate is a match only if all sub-enumerations start on the same index.
        skipToNext();
      }
    }

    /**
     * Picks the smallest pending index. On ties the lowest sub-enumeration wins, which does not
     * matter because matching requires all to be equal.
     */
    protected void findMin() {
      if (!finished) {
        minFragIdx = Integer.MAX_VALUE;
        minConnIdx = -1;
        for (int i = 0; i < connectionTypeLength; i++) {
          if (subHasMoreElement[i]) {
            if (subNextElement[i] < minFragIdx) {
              minFragIdx = subNextElement[i];
              minConnIdx = i;
            }
          }
        }
        if (minConnIdx == -1){
          finished = true;
        }
      }
    }


    /**
     * Advances only the lagging sub-enumeration until all agree or one is exhausted.
     */
    protected void skipToNext() {
      while ((!finished) && (!isCurrentOK())) {
        step();
      }
    }

    /**
     * advances the sub-enumeration holding the current minimum fragment index
     */
    protected void step() {
      if (finished) {
        return;
      }
      // Exhausting the sub-enumeration with the smallest index ends the whole enumeration.
      subHasMoreElement[minConnIdx] = subEnums[minConnIdx].hasMoreElements();
      finished = !subHasMoreElement[minConnIdx];
      if (!finished) {
        subNextElement[minConnIdx] = subEnums[minConnIdx].nextElement();
        findMin();
      }
    }

    /**
     * checks whether every sub-enumeration points to the current minimum fragment
     *
     * @return true if the current fragment contains all requested connection types
     */
    protected boolean isCurrentOK() {
      if (finished) {
        return false;
      }
      for (int i = 0; i < connectionTypeLength; i++) {
        // A match requires every sub-enumeration to point at the same fragment.
        if (subNextElement[i] != minFragIdx) {
          return false;
        }
      }
      return true;
    }


    @Override
    public boolean hasMoreElements() {
      return !finished;
    }

    @Override
    public int nextElement() {
      // get a next element
      if (hasMoreElements()) {
        int toReturn = minFragIdx;
        // All sub-enumerations point at the returned index, so each must advance before the next
        // match is sought.
        stepWithEach();
        skipToNext();
        return toReturn;
      } else {
        throw new NoSuchElementException();
      }
    }

    protected void stepWithEach() {
      for (int i = 0; i < connectionTypeLength; i++) {
        subHasMoreElement[i] = subEnums[i].hasMoreElements();
        if (!subHasMoreElement[i]) {
          // One exhausted type ends the intersection, and the remaining sub-enumerations are not
          // read.
          finished = true;
          return;
        } else {
          subNextElement[i] = subEnums[i].nextElement();
        }
      }
      findMin();
    }

  }


  /**
   * Walks one connection type's inventory segment from the first fragment index >=
   * lowerFragmentIdxLimit, stopping at upperFragmentIdxLimit. '=' requires the exact count and '<'
   * at least the count. Any other relation matches nothing.
   */
  private static class OneConnTypeFragmentEnumeration extends FragmentEnumeration {

    int type;
    int count;
    char relationToCount;
    // smallest fragment that will be included in the enumeration
    int lowerFragmentIdxLimit;
    // first fragment index that won't be included in the enumeration
    int upperFragmentIdxLimit;

    // class specific variables

    /**
     * segment in the connInventory where the current type lies
     */
    int cILimitLow;
    /**
     * Exclusive end of the segment.
     */
    int cILimitHigh;
    /**
     * Current position in the connection inventory arrays; -1 before the first step.
     */
    int currentIdxInCICounts;

    OneConnTypeFragmentEnumeration(FragmentDB pFdb, int pType, int pCount,
                                   char pRelationToCount, int lowerFragIdxLimit, int upperFragIdxLimit) {
      super(pFdb);
      type = pType;
      count = pCount;
      relationToCount = pRelationToCount;
      lowerFragmentIdxLimit = lowerFragIdxLimit;
      upperFragmentIdxLimit = upperFragIdxLimit;

      currentIdxInCICounts = -1;
      // A type index must lie in 0..getCount()-1 so that pType + 1 stays within connInventory.
      cILimitLow = fdb.connInventory[pType];
      cILimitHigh = fdb.connInventory[pType + 1];
    }

    /**
     * Calculates if you are already finished. Decision is based on the status of
     * currentIdxInCICounts
     * @return if it is beyond the desired segment
     */
    private boolean isFinished() {
      if (currentIdxInCICounts >= cILimitHigh) {
        return true;
      }

      // Only valid once currentIdxInCICounts is at least 0. Callers position it through
      // skipToNext() first.
      int currentFrIdx = fdb.connInventoryFragmentIndices[currentIdxInCICounts];

      // Fragment indices grow within the segment, so the first one past the limit ends the walk.
      if (currentFrIdx >= upperFragmentIdxLimit) {
        return true;
      }

      return false;
    }

    private boolean isCurrentOK() {
      if (isFinished()) {
        return false;
      }

      int currentCount = fdb.connInventoryCounts[currentIdxInCICounts];

      if (relationToCount == '=') {
        return (currentCount == count);
      } else if (relationToCount == '<') {
        return count <= currentCount;
      } else {
        // An unknown relation never matches, so skipToNext() runs to the end and the enumeration
        // is empty.
        return false;
      }
    }

    private void skipToNext() {
      // Each fragment appears at most once per type segment, so the search lands on the first
      // entry with fragment index >= lowerFragmentIdxLimit.
      if (currentIdxInCICounts == -1) {
        // start at the first element
        currentIdxInCICounts =    binarySearchInInterval(fdb.connInventoryFragmentIndices, cILimitLow, cILimitHigh, lowerFragmentIdxLimit);
      } else {
        // finds the next element with the corresponding type
        currentIdxInCICounts++;
      }

      while (!isCurrentOK() && !isFinished()) {
        currentIdxInCICounts++;
      }
    }

    @Override
    public boolean hasMoreElements() {

      // Positioning is lazy and happens on the first query.
      if (currentIdxInCICounts == -1) {
        skipToNext();
      }

      return !isFinished();
    }

    @Override
    public int nextElement() {

      if (hasMoreElements()) {
        // Read before advancing, because skipToNext() moves past this entry.
        int toReturn = fdb.connInventoryFragmentIndices[currentIdxInCICounts];
        skipToNext();
        return toReturn;
      } else {
        throw new NoSuchElementException();
      }
    }
  }


  /**
   * creates a string from a FragmentEnumeration by iterating through it and listing
   * every remaining fragment in cxsmiles format
   *
   * @param fe the fragment enumeration to be dumped
   * @return a string containing the list of the given fragment enumeration
   */
  public static String dumpFragmentEnumeration(FragmentEnumeration fe, FragmentDB fragmentdb) {
    // Drains fe; afterwards it has no more elements.
    StringBuffer sb = new StringBuffer(300);
    sb.append("  FragmentEnumeration { ");
    while (fe.hasMoreElements()) {
      FragmentedMolecule m = fe.nextMolecule(false);
      sb.append("\n      " + m.toFormat("cxsmiles"));
    }

    sb.append("\n    }\n");
    return sb.toString();
  }



  /**
   * Binary search in the sorted interval [low, high) of v.
   * @return the index of toBeFound or the position where it would be inserted
   */
  public static synchronized int binarySearchInInterval(int[] v, int low, int high, int toBeFound) {

    // Returned before the argument checks, so an empty interval at the end of the array yields
    // high. This is a valid "past the end" position.
    if (low >= high) {
      return low;
    }

    if (v == null) {
      throw new IllegalArgumentException("null arg");
    }

    if (!(low >= 0 && low < v.length)) {
      throw new IllegalArgumentException("low: index out of range.");
    }

    if (!(high >= 0 && high <= v.length)) {
      throw new IllegalArgumentException("high: index out of range.");
    }

    int high1 = high - 1;

    // Expects ascending values in [low, high). Without an exact hit, the result is the first
    // position whose value exceeds toBeFound. Example: [0,3,5] and 4 give the index of 5.
    while (low <= high1) {
      int mid = ((low + high1) / 2);
      int c = toBeFound - v[mid];
      if (c < 0) {
        high1 = mid - 1;
      } else if (c > 0) {
        low = mid + 1;
      } else {
        return mid;
      }
    }
    return low;
  }


}
