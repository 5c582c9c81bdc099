/*
 * Builds the text of a systematic chemical name from a tree of molecule fragments. Each
 * FragmentName wraps one CompositeMoleculeElement, hands itself to that fragment, and builds child
 * FragmentName objects for the fragment's children and for groups attached to its suffix groups,
 * so the wrappers form a tree like the fragments do. getName assembles a parent's name from
 * substituent text, hydro modifier, parent name, suffix locants and suffix. Each substituent adds
 * its text through getSubstName, which works out locants, multiplying prefixes and parentheses and
 * recurses into its own substituents. Named groups are marked processed, so groups counted into a
 * multiplier, or already named next to a functional class, add no text a second time. The SMARTS
 * table and the atom-to-prime map are static and shared by every instance.
 */
package beldetia.marvin.syng;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Holds per-fragment naming state, and several results are cached on the instance
 * (cachedSubstName, needsParentheses, the processed flag), so the order in which parents and
 * siblings call getName and getSubstName affects the text produced.
 */
public class FragmentName
{
  /**
   * Enclosing FragmentName in the name tree; set by setParent and read by getSimilars, which needs
   * it to be non-null.
   */
  FragmentName parent = null;
  String prefixLocant = new String();
  String prefix = new String();
  /**
   * Child FragmentName objects, at most one per child fragment (compared by identity);
   * sortSubstituents reorders them before naming.
   */
  Vector substituents = new Vector();
  /**
   * Hydro-modifier text set by getName; getSubstitutiveSubstName reads it to decide elision and
   * whether a leading dash of the parent name is dropped.
   */
  String hMod =         new String();
  /**
   * Parent text, set by getName or getSubstName and later trimmed of a leading dash or wrapped in
   * parentheses by getSubstitutiveSubstName; needsParentheses and getAlphanumericalName read it.
   */
  String parentName =   new String();
  String suffixLocants= new String();
  /**
   * Accumulates: getName appends the result of getSuffix to the current value instead of replacing
   * it.
   */
  String suffix       = new String();
  /**
   * Letters before which a parent name's final "e" is dropped by checkElision; only these
   * lowercase characters match.
   */
  static char[] ec = new char[] {'a','e','i','o','u','y'};
  static String uppercase =             "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  static String lowercase =             "abcdefghijklmnopqrstuvwxyz";
  static String letters   =             uppercase + lowercase;
  static String numbers   =             "0123456789";
  static String alnum     =             letters + numbers;
  /**
   * Result of the first getSubstName call, returned unchanged afterwards; it is an empty string if
   * the fragment was already processed at that first call.
   */
  String cachedSubstName;
  
  /**
   * Shared by all instances: maps a hetero group's query SMARTS to the text
   * showHeteroAtomSubstitution returns for it; every constructor refills it with the same fixed
   * entries.
   */
  static Hashtable heteroCoreSMARTS =   new Hashtable();
  
  /**
   * Suffix groups handed to the three-argument constructor; null for wrappers built with two
   * arguments, and pruned by checkSuffixes and getFunctionalClassParentName.
   */
  Vector suffixV = null;
  CompositeMoleculeElement frag= null;
  /**
   * Groups named by getPrefix; checkSuffixes copies all suffix groups here when the first one is
   * prefix-only.
   */
  Vector prefixV = new Vector();
  /**
   * Keyed by query SMILES: any key present makes a group prefix-only in isPrefixOnly, so it must
   * be non-null before that method runs.
   */
  Hashtable prefixTable= null;
  boolean isPGPrefixOnly = false;
  /**
   * True once this fragment's text has been emitted, either directly or as one member of a set of
   * similar groups; processed groups are skipped or produce empty names.
   */
  boolean isProcessed =   false;
  /**
   * Cleared by getHeteroLocant when the locant is the letter "N"; addCommasToLetters reads it to
   * pick groups with hetero locants.
   */
  boolean isLocantNumeric = true;
  Hashtable excDict;
  MolAtom locantAtom;
  /**
   * Rank assigned by addCommasToLetters: the groups sharing the locant atom that carries the most
   * same-named groups get 0.
   */
  int commaCount = 0;
  static int sweepCount = 0;
  /**
   * Static, so setMapHash replaces it for every instance; maps a MolAtom to an Integer, and
   * addCommas appends one prime fewer than that number to letter locants.
   */
  static Hashtable mapHash = new Hashtable();
    
  static final int UNDECIDED = 0;
  static final int TRUE      = 1;
  static final int FALSE     = 2;
    
  /**
   * Tri-state cache behind needsParentheses(): UNDECIDED until the first call or a setParentheses
   * call, then TRUE or FALSE.
   */
  int needsParentheses = UNDECIDED;
  
  /**
   * Wraps a fragment with no suffix groups: suffixV stays null, so every child fragment becomes a
   * substituent. The whole wrapper subtree is built here, because each child's constructor runs
   * initSubstituents in turn.
   */
  public FragmentName(CompositeMoleculeElement me, Hashtable pt)
  {
    frag = me;
    frag.setFragNameWrapper(this);
    prefixTable = pt;
    initSubstituents();
    initHeteroCoreHash();
  }
  
  public FragmentName(CompositeMoleculeElement me, Hashtable pt, Vector pgs)
  {
    frag = me;
    frag.setFragNameWrapper(this);
    // Assigned before initSubstituents, which reads it to keep suffix groups out of the
    // substituent list and to adopt their children instead.
    suffixV = pgs;
    prefixTable = pt;
    initSubstituents();
    initHeteroCoreHash();
  }
  
  /**
   * All keys are fixed literals, so repeated calls leave the shared table unchanged; a repeated
   * key only overwrites its own entry with the same value.
   */
  void initHeteroCoreHash()
  {
    heteroCoreSMARTS.put("*C([N:1](*)*)=[O:2] |$;anch;;;;$|", "N-");
    heteroCoreSMARTS.put("[#6][NX3H2:1]", "N-");
    heteroCoreSMARTS.put("[#6][NX3H1:1][#6]", "N-");
    heteroCoreSMARTS.put("[#6][NX3:1]([#6])[#6]", "N-");
    heteroCoreSMARTS.put("[NX3H2:1]", "N-");
    heteroCoreSMARTS.put("[NX3H1:1]", "N-");
    heteroCoreSMARTS.put("[NX3:1]", "N-");
    heteroCoreSMARTS.put("[NX3:1]", "N-");
    heteroCoreSMARTS.put("[#6]=[N:1]", "N-");
    heteroCoreSMARTS.put("[#6][N+:1]([#6])([#6])[#6]", "N-");
    heteroCoreSMARTS.put("[#6][N+H1:1]([#6])[#6]", "N-");
    heteroCoreSMARTS.put("[#6][N+H2:1][#6]", "N-");
    heteroCoreSMARTS.put("[#6][N+H3:1]", "N-");
    heteroCoreSMARTS.put("[*;R0][#6]=[N:1]", "N-");
    heteroCoreSMARTS.put("[#6;R1]=[N:1]", "N-");
  }
  
  /**
   * Besides setting this object's parent link, it makes this object the parent of each direct
   * child, which in turn does the same for its children, walking the whole subtree.
   */
  void setParent(FragmentName p)
  {
    parent = p;
    for(int i = 0; i< substituents.size(); i++)
    {
      FragmentName subs = (FragmentName)substituents.elementAt(i);
      subs.setParent(this);
    }
  }
  
  FragmentName getParent()
  {
    return parent;
  }
  
  /**
   * Builds the substituent list in two passes: first from the fragment's own children, then from
   * the children of each suffix group. Child wrappers use the two-argument constructor, so they
   * carry no suffix groups of their own, and duplicates are detected by fragment identity.
   */
  void initSubstituents()
  {  
    // children that are suffixes are skipped unless they are prefix-only
    if(frag.childrenSize()>0)
    {
      for(int i = 0 ; i< frag.childrenSize();i++)
      {
        CompositeMoleculeElement me = (CompositeMoleculeElement)frag.getChild(i);
        if(suffixV != null)
        {
          if(!suffixV.contains(me)||isPrefixOnly(me))
          {
            FragmentName fn = new FragmentName(me, prefixTable);
            fn.setParent(this);
            if(!isComponentAmongFragments(me, substituents))
            {
              substituents.add(fn);
            }
          }
        }
        else
        {
          FragmentName fn = new FragmentName(me, prefixTable);
          fn.setParent(this);
          // check if component is already among substituents
          if(!isComponentAmongFragments(me, substituents))
          {
            substituents.add(fn);
          }
        }
      }
    }
    // Second pass: groups bonded to a suffix group are named as substituents of this fragment,
    // unless that suffix group is prefix-only or preselected.
    if(suffixV!=null&&suffixV.size()>0)
    {
      for(int i=0;i<suffixV.size();i++)
      {
        CompositeMoleculeElement s =  
          (CompositeMoleculeElement)suffixV.elementAt(i);
        for(int j=0; j<s.childrenSize(); j++)
        {
          CompositeMoleculeElement sChild= 
            (CompositeMoleculeElement)s.getChild(j);
          FragmentName fn = new FragmentName(sChild, prefixTable);
          fn.setParent(this);
          
          /** 
           * Qualifiers are not considered substituent 
           * groups, e.g. enol, chloromethylidene ...
           * Skip if we are on a qualifier. 
           */
          if(!isPrefixOnly(s)&&!isComponentAmongFragments(sChild, substituents)
          &&!s.isPreselected())
            substituents.add(fn);
        }
      }
    }
  }
  
  CompositeMoleculeElement getFragment()
  {
    return frag;
  }
  
  /**
   * Decides once and caches the answer: at least one substituent together with a parent name not
   * ending in "-" gives TRUE, anything else FALSE. The decision reads parentName and substituents
   * at the first call, so later changes to either have no effect unless setParentheses overrides
   * it.
   */
  boolean needsParentheses()
  {
    boolean parentheses = false;
    switch(needsParentheses)
    {
      case UNDECIDED:
      {
        if(substituents.size()>0&&!parentName.endsWith("-"))
        {
          if(isGroupLocantless(frag)&&!frag.haveAnhydrideParent())
          {
            parentheses  = true;
            needsParentheses = TRUE;
          }
          else
          {
            parentheses = true;
            needsParentheses = TRUE;
          }
        }
        else
        {
          needsParentheses = FALSE;
        }
      }
      break;
      case TRUE:
      {
        parentheses = true;
        break;
      }
      case FALSE:
        // default FALSE
    }
    return parentheses;
  }
  
  /**
   * Name of this fragment as a parent, in the order substituents, hydro modifier, parent name,
   * suffix locants, suffix. checkSuffixes must run first, because it drops suffix groups that are
   * not connected and sets isPGPrefixOnly, which the locant step reads.
   */
  String getName()
  {
    checkSuffixes();
    if(useFunctionalClassNomenclature())
      parentName = getFunctionalClassParentName();
    else
      parentName = frag.getNodeName();
    // Locants are built before getSuffix runs. getSuffix marks the suffix groups processed, and
    // after that the processed check here would skip the locants.
    if(suffixV!=null&&suffixV.size()>0)
    {
      CompositeMoleculeElement fsf =
        (CompositeMoleculeElement)suffixV.firstElement();
      if(!isPGPrefixOnly&&!isGroupLocantless(frag)
      &&!fsf.getProcessedFlag())
      {
        suffixLocants = getSuffixLocants();
        // Example: locants "1,4" become "-1,4-", which then sit between the parent name and the
        // suffix.
        if(suffixLocants.length()>0)
          suffixLocants = "-"+suffixLocants+"-";
      }
      if(fsf != frag &&!fsf.getProcessedFlag())
        suffix = suffix + getSuffix();
    }
    // Runs after the locants are built, so it can clear them when the first suffix group is marked
    // "nt".
    removeTrivialNumbering();
    
    // Substituent text is built before the hydro modifier because the modifier's leading dash
    // depends on whether any substituent text exists.
    String subsName = getSubstituentsName();
    hMod = getHModifiers();
    // Hydro modifiers get a dash on both sides only when substituent text precedes them. For
    // example, "2,3-dihydro" becomes "-2,3-dihydro-" after substituents, and "2,3-dihydro-" alone;
    // a fully saturated ring's "tetrahydro" takes none.
    if(hMod.length()>0&&numStart(hMod))
    {
      if(subsName.length()>0)
      {
        hMod = "-"+hMod;
      }
      hMod = hMod+"-";
    }
    
    // Remove trivial numbering, like 1-methyl... (a chain of more than two atoms keeps it: propan-1-ol)
    if(suffixLocants.equals("-1-")&&subsName.length()==0
    &&!(frag instanceof AliphaticChain&&frag.getCompositeIndices().length>2))
      suffixLocants = "";
    // Elision looks at the suffix and ignores the locants that will stand in between: "hexane"
    // with suffix "ol" becomes "hexan", which gives "hexan-2-ol" with locants "-2-". The hydro
    // modifier is prepended after elision, so it is never shortened.
    parentName  = hMod+checkElision(parentName, suffix);
    if(subsName.endsWith(")")&&(numStart(parentName)))
    {
      // If parentName starts with number then subsName must end with "-"
      subsName = subsName+"-";
    }

    if(numStart(parentName)&&subsName.length()>0&&!subsName.endsWith(" "))
    {
      // If parentName starts with number then subsName must end with "-"
      subsName = subsName+"-";
    }
    
    return subsName+parentName+suffixLocants+suffix;
  }
  
  /**
   * Drops one trailing "e" from fs when ls begins with one of the ec letters: "propane" followed
   * by "yl" gives "propan". A null or empty ls, or an fs not ending in "e", leaves fs unchanged.
   */
  String checkElision(String fs, String ls)
  {
    if(fs.endsWith("e"))
    {
      if(startsWithElisionVowel(ls))
      {
        fs = fs.substring(0,fs.length()-1);
      }
    }
    return fs;
  }
  
  /**
   * Only the first character is compared, so an uppercase vowel never triggers elision.
   */
  boolean startsWithElisionVowel(String s)
  {
    boolean doElision   = false;
    if(s!= null && s.length()>0)
    {
      char v = s.charAt(0);
      for(int i=0; i<ec.length&&!doElision;i++)
      {
        doElision = ec[i]==v;
      }
    }
    return doElision;
  }
  
  /**
   * True when the fragment itself or any direct child is a functional class; grandchildren are not
   * examined.
   */
  boolean useFunctionalClassNomenclature()
  {
    boolean useFCNomenclature = frag instanceof FunctionalClass;
    if(!useFCNomenclature)
    {
      for(int i=0; i<frag.childrenSize()&&!useFCNomenclature;i++)
        useFCNomenclature = frag.getChild(i) instanceof FunctionalClass;
    }
    return useFCNomenclature;
  }
  
  /**
   * getName calls this only when useFunctionalClassNomenclature holds, so one of the two branches
   * always finds a functional class. The returned text begins with a separator: a space or nothing
   * when the fragment itself is the class, nothing or a dash when the class is a child.
   */
  String getFunctionalClassParentName()
  {
    String fcFuncParentName = null;
    String spaceDelim = " ";
    
    if(frag instanceof FunctionalClass)
    {
      FunctionalClass fcg = (FunctionalClass)frag;
      fcFuncParentName = getFunctionalClassParentName(fcg);
      if(!fcg.needsSpace())
      {
        spaceDelim = "";
      }
    }
    else
    {
      Vector linkedFCs = new Vector();
      for(int i=0; i<frag.childrenSize();i++)
      {
        CompositeMoleculeElement me = 
          (CompositeMoleculeElement)frag.getChild(i);
        if(me instanceof FunctionalClass)
        {
          linkedFCs.add(me);
        }
      }
      if(linkedFCs.size()>0)
      {
        fcFuncParentName = getFunctionalClassParentName(linkedFCs);
        FunctionalClass fcg =  
          (FunctionalClass)linkedFCs.firstElement();
        spaceDelim = fcg.needsSpace()?"":"-";
      }
    }
    return spaceDelim+fcFuncParentName;
  }
  
  /**
   * With link atoms present, substituents whose atom indices contain none of the link atoms are
   * named in front of the class name, and their fragments are removed from suffixV when present;
   * suffixV must be non-null on this path. Without link atoms only the fragment's node name is
   * returned.
   */
  String getFunctionalClassParentName(FunctionalClass fc)
  {
    String fcName = new String();
    Vector stemConnected = new Vector();
    int[] linkAtoms = fc.getLinkIndices();
    
    if(linkAtoms!=null)
    {
      // get fragments not attached to link atoms
      for(int i=0; i < substituents.size(); i++)
      {
        FragmentName fn = (FragmentName)substituents.elementAt(i);
        CompositeMoleculeElement substFrag = fn.getFragment();
        int[] substIdx = substFrag.getCompositeIndices();
        boolean isLink = false;
        for(int j=0; j <  linkAtoms.length&&!isLink; j++)
        {
          isLink = frag.intArrayContains(substIdx, linkAtoms[j])>=0;
        }
        if(!isLink)
        {
          stemConnected.add(fn);
        }
      }
      
      fcName = fcName + getSubstituentsName(stemConnected);
      // remove named substituents from the suffixes
      for(int i =0; i <stemConnected.size(); i++)
      {
        FragmentName sn = (FragmentName)stemConnected.elementAt(i);
        CompositeMoleculeElement me = sn.getFragment();
        suffixV.remove(me);
      }
      
      // try to get exception name, if available
      String fragSMI = frag.getComponentSMI();
      String fcSMI = fc.getComponentSMI();
      // The exception key is the two component SMILES joined directly. A hit replaces the node
      // name and removes the class from suffixV.
      String excNameKey = fragSMI+fcSMI;
      String excName = getExcName(excNameKey);
      
      if(excName!=null)
      {
        fcName = fcName + excName;
        suffixV.remove(fc);
      }
      
      else
      {
        fcName  = fcName + frag.getNodeName();
      }
      
      // a cyclic functional class gets no locant here
      if(fc.isGroupCyclic())
      {
        fc.getParentConnectionNode();
      }
      else if(frag.isGroupCyclic() && suffixV.size() > 0)
      {
        // FC remains acyclic after the attached group has been named cyclic
        // e.g. acyl chloride, formyl fluoride..
        int cNode = fc.getParentConnectionNode();
        // The locant of the class's attachment atom on this fragment is wrapped on both sides in
        // the delimiter from getDelimiter; an empty locant adds nothing.
        String fcLocant = frag.getAtomLocant(cNode);
        String delimiter = getDelimiter();
        
        if(fcLocant.length() > 0)
          fcName = fcName+delimiter+fcLocant+delimiter;
        
      }
      
      // Only a single leading dash is removed.
      fcName = removeStartingDash(fcName);
    }
    else
    {
      fcName = frag.getNodeName();
    }
    return fcName;
  }
  
  /**
   * getLinkIndices(Vector) returns null, so this always returns the fragment's node name. For an
   * acetic-ethyl chain it also marks every class in fcV processed, so later checks of their
   * processed flag treat them as already named.
   */
  String getFunctionalClassParentName(Vector fcV)
  {
    String fcName = "";
    int[] linkAtoms = getLinkIndices(fcV);
    
    if(linkAtoms==null)
    {
      fcName  = frag.getNodeName();
      if(frag instanceof AliphaticChain)
      {
        if(((AliphaticChain)frag).isAceticEthyl())
        {
          for(int i = 0; i < fcV.size(); i++)
          {
            CompositeMoleculeElement me = (CompositeMoleculeElement)fcV.elementAt(i);
            me.setProcessedFlag(true);
          }
        }
      }
    }
    return fcName;
  }
  
  /**
   * Name of this fragment as a substituent, computed once and cached. parentName is reset to the
   * node name, and a retained ring gets its hydro prefix, followed by a dash only when the prefix
   * starts with a digit. A fragment that is already processed caches an empty string, which is how
   * later members of a multiplied set contribute nothing.
   */
  String getSubstName()
  {
    String substName  = new String();
    
    if(cachedSubstName==null)
    {
      parentName = frag.getNodeName();
      
      // get hydrogen modifications for heterocycles
      if(frag instanceof RingSystem
      &&(((RingSystem)frag).isRetainedRing()))
      {
        String hydroStr = getHModifiers();
        if(hydroStr.length() > 0)
        {
          parentName = hydroStr+(numStart(hydroStr)?"-":"")+parentName;
        }
      }

      
      if(!isProcessed)
      {
        CompositeMoleculeElement fragParent = frag.getParent();
      
        if(fragParent instanceof FunctionalClass)
          substName = getFunctionalClassSubstName(fragParent);
        else
        {
          // Puts the substituents in order before naming; the acyl branch of
          // getSubstitutiveSubstName concatenates them in this order.
          sortSubstituents();
          substName = getSubstitutiveSubstName(fragParent);
        }
      }
      cachedSubstName = substName;
    }
    return cachedSubstName;
  }
  
  /**
   * Anhydride parents get the acid-style name; any other functional-class parent gets the ordinary
   * substitutive name.
   */
  String getFunctionalClassSubstName(CompositeMoleculeElement fp)
  {
    String substName = new String();
    if(frag.haveAnhydrideParent())
      substName = getAnhydrideSubstName(fp);
    else
      substName = getSubstitutiveSubstName(fp); 
    return substName;
  }
  
  /**
   * fp is cast to FunctionalClass in both branches; getSubstName only sends a FunctionalClass
   * parent here. For an exception anhydride, the stem atom inside this fragment gives a carbon
   * count. Below 3 the ending is looked up with a key such as "2-a" for a count of 2; otherwise
   * "oic" follows the substitutive name.
   */
  String getAnhydrideSubstName(CompositeMoleculeElement fp)
  {
    String substName = new String();
    if(fp.isExceptionAnhydride())
    {
      FunctionalClass fc = (FunctionalClass)fp;
      Vector stems = fc.getStemAtoms();
      MolAtom myStem = null;
      for(int i=0; i<stems.size()&&myStem==null; i++)
      {
        MolAtom a = (MolAtom)stems.elementAt(i);
        if(frag.isAtomInComposite(a))
          myStem = a;
      }
      int carbonCount = fc.getCarbonCountFromStem(myStem);
      if(carbonCount<3)
      {
        Integer count = new Integer(carbonCount);
        String countKey = count.toString()+"-a";
        substName = getSubstituentsName();
        substName = substName+((String)fc.getExcProperty(countKey));
      }
      else
      {
        substName    = getSubstitutiveSubstName(fp)+"oic";
      }
    }
    else
    {
      String parentDictName = ((FunctionalClass)fp).getDictName();
      if(parentDictName!=null)
      {
        // Only the first whitespace-separated word of the dictionary name is appended; a null
        // dictionary name leaves the result empty.
        StringTokenizer st = new StringTokenizer(parentDictName);
        String oicPart = st.nextToken();
        substName = getSubstitutiveSubstName(fp)+oicPart;
      }
    }
    return substName;
  }
  
  /**
   * Builds locants, multiplier and parent text once for this fragment and all its similar
   * siblings, then marks them all processed. getMultiplier and getSubstLocants run before any
   * parentheses check because either may force parentheses through setParentheses.
   */
  String getSubstitutiveSubstName(CompositeMoleculeElement fp)
  {
    String substLocant = new String();
    String substName   = new String();
    Vector similars = getSimilars();
    String multiplier = getMultiplier(similars);
    fp.getParent();
    substLocant = getSubstLocants(similars);
    // A locant string of "0" counts as no locant. Example: locants "2,3", multiplier "di" and
    // parent "methyl" give "2,3-dimethyl".
    if(substLocant!=null&&substLocant.length()>0&&!substLocant.equals("0"))
    {
      substLocant = substLocant+"-";
    }
    else
    {
      substLocant = "" ;
    }
    
    // A substituent with no substituents of its own is wrapped only if setParentheses already
    // forced it, because needsParentheses() alone gives FALSE with no substituents. Example: three
    // unsubstituted ten-atom chains count as decyls, get "tris" and forced parentheses, so their
    // parent text is wrapped.
    if(substituents.size()== 0)
    {
      if(needsParentheses())
      {
        // avoid having two - (locant + parent) 
        // e.g.    [5-(fluorosulfonyl)-2-oxohexahydro-1H-1,4-diazepin-4-yl]-
        if(parentName.startsWith("-"))
        {
          parentName = parentName.substring(1,parentName.length());
        }
        parentName = "("+parentName+")";
      }
      substName  = substLocant + multiplier+ parentName ;
    }
    else
    {
      // Assembled as locant, multiplier, optional "(", substituent names, hydro modifier, parent
      // name, optional ")".
      substName  = substLocant + multiplier;
      /**
       * put completely named substituents in parentheses 
       * e.g. [{1-ethyl-3-methylpropyl}carbonyl]- 
       */
      if(needsParentheses())
        substName = substName +"(";
      /**
       * Particular case: if fragment is acyl group
       * then keep main alkyl chain in last position
       */
      if(frag instanceof AcylGroup)
      {
        // get main alkyl chain
        AliphaticChain fragAc = 
          ((AcylGroup)frag).getAliphaticChain();
        // In an acyl group, the substituent whose fragment is the group's main aliphatic chain is
        // held back in acStr and appended after all the others. Its delimiter is still added at
        // its original position.
        String acStr = "";
        for(int i=0; i<substituents.size();i++)
        {
          FragmentName subst = 
            (FragmentName)substituents.elementAt(i);
          CompositeMoleculeElement fnFrag = 
            subst.getFragment();
          if(!subst.isProcessed())   
          { 
            if(!substName.endsWith(("(")))
              substName += getDelimiter(subst);
            if(fnFrag instanceof AliphaticChain
            &&fnFrag==fragAc)
            {
              // put aliphatic chain last
              acStr = subst.getSubstName();
            }
            else
              substName   = substName+subst.getSubstName();
          }
        }
        substName = substName+acStr;
      }
      // put fragment name in alphanumerical order
      else
      {
        // Each unprocessed substituent contributes its delimiter plus its name, and a processed
        // one adds an empty entry. The list is sorted ignoring prefixes and concatenated; a
        // leading dash right after "(" is dropped so "(-" never appears.
        Vector substNameV = new Vector();
        for(int i=0; i<substituents.size();i++)
        {
          String sName = new String();
          FragmentName subst = 
            (FragmentName)substituents.elementAt(i);
          if(!subst.isProcessed())
          {
            sName =  getDelimiter(subst);
            sName = sName+subst.getSubstName();
          }
          substNameV.add(sName);
        }
        substNameV = fp.naturalSortWithoutPrefix(substNameV);
        for(int i =0; i<substNameV.size(); i++)
        {
          String nameFrag = (String)substNameV.elementAt(i);
          // remove - after (..)
          if(substName.endsWith("(")&&nameFrag.startsWith("-"))
            nameFrag = nameFrag.substring(1, nameFrag.length());
          substName = substName+nameFrag;
        }
      }
      
      // Elision is tested against the parent name only when no hydro modifier stands between them.
      // Any uppercase "H" in the parent text, such as the "1H" of a ring name, makes the
      // substituent text end with a dash.
      if(hMod.length()==0)
        substName = checkElision(substName, parentName);
      if(parentName.indexOf('H') >= 0&&!substName.endsWith("-"))
        substName = substName+"-";
      if(hMod.length()==0&&substName.endsWith(")")
      &&parentName.startsWith("-"))
        parentName = parentName.substring(1, parentName.length());
      substName = substName + hMod+ parentName;
      if(needsParentheses())
        substName = substName + ")";
    }
    
    //set all similars as processed
    for(int i=0; i < similars.size(); i++)
    {
      FragmentName sn  = (FragmentName)similars.elementAt(i);
      sn.setProcessedFlag(true);
    }
    setProcessedFlag(true);
    return substName;
  }
  
  // similar fragments grouped together get multiplicative prefixes
  // e.g. diethyl or bis(2-methylpropyl) 
  Vector getSimilars()
  {
    Vector similars = new Vector();
    Vector parentSubst = parent.getSubstituents();
    String myStr = getGroupString();
    String myComponentStr = frag.getComponentSMI();
    int gValence = frag.getConnectionValence();
    for(int i=0; i < parentSubst.size(); i++)
    {
      FragmentName ps = (FragmentName)parentSubst.elementAt(i);
      String fragStr  = ps.getGroupString();
      CompositeMoleculeElement branch = ps.getFragment();
      String fragComponentStr = branch.getComponentSMI();
      int branchValence = branch.getConnectionValence();
      if(fragStr.equals(myStr)&&fragComponentStr.equals(myComponentStr)
        &&isOnSameParent(ps)&&branchValence==gValence)
      {
        similars.add(ps);
      }
    }
    return similars;
  }
  
  /**
   * Starts with sample and adds each entry of fnV with the same group string. Membership is
   * checked with contains, and since FragmentName defines no equals this compares identity, so
   * sample is not added twice.
   */
  Vector getSimilars(FragmentName sample , Vector fnV)
  {
    Vector similars = new Vector();
    similars.add(sample);
    String myStr = sample.getGroupString();
    for(int i=0; i < fnV.size(); i++)
    {
      FragmentName fn  = (FragmentName)fnV.elementAt(i);
      String fragStr  = fn.getGroupString();
      if(fragStr.equals(myStr)&&!similars.contains(fn))
        similars.add(fn);
    }
    return similars;
  }  
  
  /**
   * Compares the two fragments' parent elements by identity.
   */
  boolean isOnSameParent(FragmentName s)
  {
    CompositeMoleculeElement sFrag = s.getFragment();
    CompositeMoleculeElement sParent = sFrag.getParent();
    CompositeMoleculeElement thisParent = frag.getParent();
    return thisParent == sParent;
  }
  
  /**
   * Suffix text for all suffix groups: a multiplier for their count followed by the first group's
   * suffix name. For a prefix-only first group it returns an empty string and leaves the groups
   * unprocessed. Otherwise they are marked processed, which stops getName from adding the suffix
   * or its locants again.
   */
  String getSuffix()
  {
    String s  = new String();
    String multiplier = frag.getMultiplier(suffixV.size());
    CompositeMoleculeElement pg =
      (CompositeMoleculeElement)suffixV.firstElement();
    String sn = pg.getSuffixName();
    
    if(!isPrefixOnly(pg))
    {
      for(int i=0;i<suffixV.size();i++)
      {
        CompositeMoleculeElement sf = 
          (CompositeMoleculeElement)suffixV.elementAt(i);
        sf.setProcessedFlag(true);
      }
    }
    
    if(frag instanceof AliphaticChain
    &&((AliphaticChain)frag).isAceticEthyl())
    {
      // in case of ethyl acetate, we only have suffix 'ate',
      // since "eth" was already processed
      int spIdx = sn.lastIndexOf(' ');
      if(spIdx>=0)
        sn = sn.substring(spIdx);
    }
    
    multiplier = checkMultiplierElision(multiplier, sn);
    
    if(!isPrefixOnly(pg))
      s   = multiplier+ sn;
    
    return s;
  }
  
  /**
   * Drops the final "a" of a multiplier before a suffix starting with "a" or "o": "penta" followed
   * by "ol" gives "pentol".
   */
  String checkMultiplierElision(String mult, String sn)
  {
    if(mult.endsWith("a")&&(sn.startsWith("a")||sn.startsWith("o")))
    {
      // tetraanthracen-
      // tetraoxid-
      mult = mult.substring(0,mult.length()-1);
    }
    return mult;
  }
  
  /**
   * Numbers the fragment first, a chain from its suffix attachment atoms and any other fragment by
   * the default rule. It then lists the locant of each suffix group's attachment atom, sorted and
   * comma-joined, for example "1,4" for two groups. Nothing is listed when every suffix group is a
   * functional class that is a direct child of the fragment, or when the only suffix group is a
   * functional class.
   */
  String getSuffixLocants()
  {
    String sl = new String();
    if(frag instanceof AliphaticChain)
    {
      int[] connIndices = new int[suffixV.size()];
      for(int i=0; i<connIndices.length; i++)
      {
        CompositeMoleculeElement pg =
          (CompositeMoleculeElement)suffixV.elementAt(i);
        connIndices[i] = pg.getParentConnectionNode();
      }
      // aliphatic chains are numbered with respect to the suffix connection points
      frag.generateIUPACNumbering(connIndices);
    }
    else
    {
      frag.generateIUPACNumbering();
    }
    if(suffixV.size()>0&&!suffixLocantsAlreadyIncluded())
    {
      CompositeMoleculeElement fsf = 
        (CompositeMoleculeElement)suffixV.firstElement();
      if(suffixV.size() > 1 || !(fsf instanceof FunctionalClass))
      {
        Vector locantV = new Vector();
        for(int i=0; i<suffixV.size(); i++)
        {
          CompositeMoleculeElement pg = 
            (CompositeMoleculeElement)suffixV.elementAt(i);
          int cNode = pg.getParentConnectionNode();
          locantV.add(frag.getAtomLocant(cNode));
        }
        locantV = frag.naturalSort(locantV);
        for(int i=0; i<locantV.size(); i++)
        {
          sl  = sl+(String)locantV.elementAt(i);
          if(i<locantV.size()-1)
            sl = sl+",";
        }
      }
    }
    return sl;
  }
  
  /**
   * True for a null or empty suffix list; otherwise true only when every suffix group is a
   * functional class that is a direct child of this fragment.
   */
  boolean suffixLocantsAlreadyIncluded()
  {
    boolean allInChildVector = true;
    if(suffixV!=null&&suffixV.size()>0)
    {
      Vector fragChildren = frag.getChildren();
      for(int i=0; i<suffixV.size()&&allInChildVector; i++)
      {
        CompositeMoleculeElement fc = 
          (CompositeMoleculeElement)suffixV.elementAt(i);
        allInChildVector = fc instanceof FunctionalClass
          &&(fragChildren.contains(fc));
      }
    }
    return allInChildVector;
  }
 
  /**
   * Builds the hydro prefix for a retained ring, for example locants "2,3" followed by "-", the
   * multiplier and "hydro". saPair holds sa itself, so the locant loop reads sa in whatever order
   * naturalSortVectors leaves it. The local hMod shadows the field, and getName stores the result;
   * non-ring and non-retained fragments give an empty string.
   */
  String getHModifiers()
  {
    String hMod = new String();
    if(frag instanceof RingSystem)
    {
      RingSystem fr = (RingSystem)frag;
      if(fr.isRetainedRing())
      {
        if(fr.hasHModifiers())
        {
          Vector sa       = fr.getSaturatedAtoms();
        
          fr.getIndicatedHs();
        
          Vector saLabels = new Vector();
          for(int i=0; i<sa.size(); i++)
          {
            int aIdx = fr.getAtomIndex((MolAtom)sa.elementAt(i));
            saLabels.add(fr.getLocantLabel(aIdx));
          }
          Vector saPair = new Vector();
          saPair.add(saLabels);
          saPair.add(sa);
          saPair = fr.naturalSortVectors(saPair);
          String hMult = fr.getMultiplier(sa.size());
          String locants = new String();
          for(int i=0; i<sa.size(); i++)
          {
            
            int aIdx = fr.getAtomIndex((MolAtom)sa.elementAt(i));
            locants = locants+fr.getLocantLabel(aIdx);
            if(i< sa.size()-1)
              locants = locants + ",";
          }
          // The modifier is built when either the locants or the multiplier are non-empty. A ring
          // with no saturated atoms and an empty multiplier gives "". A fully saturated ring drops
          // the locants, as addAddedHydrogensToRetainedRing does: "tetrahydro".
          if(locants.length()!=0||hMult.length()!=0)
            hMod = fr.isFullySaturated()==CompositeMoleculeElement.TRUE ? hMult+"hydro" : locants+"-"+hMult+"hydro";
        }
      }
    }
    return hMod;
  }
  
  // drop suffixes that are not connected to the fragment
  void checkSuffixes()
  {
    // If the first remaining group is prefix-only, every remaining group is copied to prefixV and
    // isPGPrefixOnly is set, which stops getName from building suffix locants.
    if(suffixV!=null&&suffixV.size()> 0)
    {
      int[] cp;
      frag.getCompositeIndices();
      Vector fragsToRemove = new Vector();
      for(int i=0; i< suffixV.size(); i++)
      {
        CompositeMoleculeElement me = 
          (CompositeMoleculeElement)suffixV.elementAt(i);
        cp = frag.findConnectionPoints(me);
        if(cp == null||cp.length==0)
          fragsToRemove.add(me);
      }
      // Removal waits until the scan is over, so removing entries cannot shift the indices the
      // scan is still using.
      for(int i=0; i<fragsToRemove.size();i++)
      {
        suffixV.remove(fragsToRemove.elementAt(i));
      }
      fragsToRemove.clear();
      
      // important for cases like 'butyl acetate'
      if(suffixV.size()>0)
      {
        CompositeMoleculeElement s = 
          (CompositeMoleculeElement)suffixV.firstElement();
        if(isPrefixOnly(s))
        {
          isPGPrefixOnly = true;
          for(int i=0; i < suffixV.size(); i++)
          {
            CompositeMoleculeElement sf = 
              (CompositeMoleculeElement)suffixV.elementAt(i);
            prefixV.add(sf);
          }
        }
      }
    }
  }
  
  void setPrefixTable(Hashtable pt)
  {
    prefixTable = pt;
  }
  
  /**
   * A group is prefix-only when its query SMILES is a key of prefixTable.
   */
  boolean isPrefixOnly(CompositeMoleculeElement g)
  {
    boolean prefixOnly = false;
    String sm = g.getQuerySMI();
    prefixOnly = prefixTable.containsKey(sm);
    // suffix name "%" marks a prefix-only group
    if(!prefixOnly&&g.getSuffixName().equals("%"))
      prefixOnly = true;
    return prefixOnly;
  }
  
  /**
   * A group needs no locant when it is a methyl, an acyclic functional class whose last query
   * token lacks "link", a HeteroGroup reporting itself locantless, a non-NameComposite with a
   * single skeletal atom, or a functional parent whose query contains "locantless". The last check
   * can only turn the answer to true.
   */
  boolean isGroupLocantless(CompositeMoleculeElement g)
  {
    boolean isLocantless = g.isMethyl()||
      (isLocantlessFC(g)&&!g.isGroupCyclic());
    
    if(!isLocantless && g instanceof HeteroGroup
    &&(((HeteroGroup)g).isLocantless()))
      isLocantless = true;
    if(!isLocantless && !(g instanceof NameComposite))
    {
      // group with only one skeletal atom
      int[] parentIdx = g.getCompositeIndices();
      if(parentIdx.length == 1)
      {
        isLocantless = true;
      }
    }
    if(g instanceof FunctionalParent)
    {
      String qStr = g.getQuerySMI();
      if(qStr.indexOf("locantless")>=0)
        isLocantless = true;
    }
    
    return isLocantless;
  }
  
  /**
   * Names the childless groups in prefixV, one name per distinct group string in first-seen order,
   * so repeated groups collapse to a single name without a multiplier. Each name comes from a
   * fresh FragmentName's getName with this object as parent, and the names are sorted and joined
   * with "-". Groups that have children are left out.
   */
  String getPrefix()
  {
    String p  = new String();
    
    if(prefixV!=null&&prefixV.size()>0)
    {
      // remove suffixes if present
      if(suffixV!=null&&suffixV.size()>0)
      {
        // Suffix groups are removed from prefixV only when the first one is not prefix-only;
        // otherwise they stay, since checkSuffixes copied them there.
        CompositeMoleculeElement sf = 
          (CompositeMoleculeElement)suffixV.firstElement();
        if(!isPrefixOnly(sf))
        {
          for(int i=0; i< suffixV.size(); i++)
            prefixV.remove(suffixV.elementAt(i));
        }
      }
      Vector prefixTypes = new Vector();
      Hashtable leafHash = new Hashtable();
      for(int i=0; i<prefixV.size(); i++)
      {
        CompositeMoleculeElement me =
          (CompositeMoleculeElement)prefixV.elementAt(i);
        if(me.childrenSize()==0)
        {
          String leafSMI = me.getGroupString();
          if(leafHash.containsKey(leafSMI))
          {
            Vector fragVect = (Vector)leafHash.get(leafSMI);
            fragVect.add(me);
          }
          else
          {
            Vector newFragVect = new Vector();
            newFragVect.add(me);
            leafHash.put(leafSMI, newFragVect);
            prefixTypes.add(leafSMI);
          }
        }
      }
      Vector prefV = new Vector();
      for(int i=0; i<prefixTypes.size(); i++)
      {
        String leafSMI  = (String)prefixTypes.elementAt(i);
        Vector pfv      = (Vector)leafHash.get(leafSMI);
        CompositeMoleculeElement fr = 
          (CompositeMoleculeElement)pfv.firstElement();
        FragmentName newFrag = new FragmentName(fr, prefixTable);
        newFrag.setParent(this);
        String leafName = newFrag.getName();
        prefV.add(leafName);
      }
      // a FunctionalParent instance is used only to call naturalSort
      FunctionalParent dummy = new FunctionalParent();
      prefV = dummy.naturalSort(prefV);    
      
      for(int i=0; i< prefV.size(); i++)
      {
        p = p+(String)prefV.elementAt(i);
        if(i<prefV.size()-1)
          p = p+"-";
      }
    }
    
    return p;
  }
  
  boolean isProcessed()
  {
    return isProcessed;
  }
  
  /**
   * Recurses through the whole substituent subtree, so marking a group processed also silences
   * everything nested in it.
   */
  void setProcessedFlag(boolean flag)
  {
    isProcessed = flag;
    for(int i=0; i<substituents.size(); i++)
    {
      FragmentName fn = (FragmentName)substituents.elementAt(i);
      fn.setProcessedFlag(flag);
    }
  }
  
  String getGroupString()
  {
    return frag.getGroupString();
  }
  
  Vector getSubstituents()
  {
    return substituents;
  }
  
  /**
   * v must be non-empty, and only its first member is inspected. A substituted group or a decyl
   * set uses bis through octakis and forces parentheses unless the fragment has an anhydride
   * parent; plain groups use di through octa, so three unsubstituted groups give "tri". A single
   * member or more than eight gives an empty multiplier.
   */
  String getMultiplier(Vector v)
  {
    String mult   = new String();
    FragmentName fn = (FragmentName)v.firstElement();
    Vector fnSubst= fn.getSubstituents();
    if(fnSubst.size()>0||areDecyls(v))
    {
      switch(v.size())
      {
        case  2: mult = "bis"; break;
        case  3: mult = "tris"; break;
        case  4: mult = "tetrakis"; break;
        case  5: mult = "pentakis"; break;
        case  6: mult = "hexakis"; break;
        case  7: mult = "heptakis"; break;
        case  8: mult = "octakis"; break;
        default: // do nothing! multiplier not supported
      }
      if(mult.length()>0&&!frag.haveAnhydrideParent())
        setParentheses(true);
    }
    else
    {
      switch(v.size())
      {
        case  2: mult = "di"; break;
        case  3: mult = "tri"; break;
        case  4: mult = "tetra"; break;
        case  5: mult = "penta"; break;
        case  6: mult = "hexa"; break;
        case  7: mult = "hepta"; break;
        case  8: mult = "octa"; break;
        default: // do nothing! multiplier not supported
      }
    }
    return mult;
  }
  
  /**
   * Collects the locants at which this fragment and its similars attach. If any of them bonds to a
   * heteroatom of the parent, hetero locants such as "N" are used; otherwise, unless the parent is
   * locantless, the parent's locant for each similar's locant atom is used. A non-empty result
   * forces parentheses when isComplex holds for this fragment.
   */
  String getSubstLocants(Vector similars)
  {
    String lStr = new String();
    CompositeMoleculeElement fragParent = frag.getParent();
    
    int[] heteroCP = findHeteroConnectionPoints(fragParent, similars);
    
    if(heteroCP != null)
    {
      Vector locantV = new Vector();
      Vector atomV = new Vector();
      Molecule m = frag.getRootMolecule();
      
      for(int i=0; i< similars.size(); i++)
      {
        FragmentName fn = (FragmentName)similars.elementAt(i);
        CompositeMoleculeElement fnFrag = fn.getFragment();
        // ROGroup similars are skipped, and nothing is collected when this fragment is stem-bound,
        // so the result can be empty even though heteroCP is set.
        if((!(fnFrag instanceof ROGroup))&&(!frag.isStemBound()))
        {
          MolAtom connAtom = m.getAtom(fnFrag.getLocantIdx());
          atomV.add(connAtom);
          locantV.add(fn.getHeteroLocant(fragParent));
        }
      }
      // addCommas drops empty locants and adds primes to all-letter locants according to mapHash.
      locantV = addCommas(locantV, atomV);
      
      // numeric locants get an "X" prefix for sorting, removed afterwards
      Vector locantsToRemove = new Vector();
      Vector locantsToAdd = new Vector();
      for(int i=0; i<locantV.size(); i++)
      {
        String locant = (String)locantV.elementAt(i);
        try
        {
          // Only strings that parse as integers are re-added, as "X" plus the value, at the end of
          // the list: ["2","N"] becomes ["N","X2"] before sorting. Parsing normalises the digits,
          // so "02" comes back as "2".
          Integer li = new Integer(locant);
          String newLocant  = "X"+li;
          locantsToAdd.add(newLocant);
          locantsToRemove.add(locant);
        }
        catch(NumberFormatException nfe)
        {
        }
      }
      for(int i=0; i<locantsToRemove.size(); i++)
      {
        locantV.remove(locantsToRemove.elementAt(i));
      }
      for(int i=0; i<locantsToAdd.size();i++)
      {
        locantV.add(locantsToAdd.elementAt(i));
      }
      
      locantV = frag.naturalSort(locantV);
      
      for(int i=0; i<locantV.size(); i++)
      {
        String locant = (String)locantV.elementAt(i);
        if(locant.startsWith("X"))
        {
          locant = locant.substring(1,locant.length());
          locantV.setElementAt(locant, i);
        }
      }
      
      for(int i=0; i< locantV.size(); i++)
      {
        lStr  = lStr+(String)locantV.elementAt(i);
        if(i<locantV.size()-1)
          lStr = lStr+",";
      }
    }
    else if(!isGroupLocantless(fragParent))
    {
      Vector locantV = new Vector();
      if(fragParent instanceof FunctionalParent
      && heteroCP != null && heteroCP.length > 0)
      {
        for(int i=0; i< similars.size(); i++)
        {
          FragmentName fn = (FragmentName)similars.elementAt(i);
          CompositeMoleculeElement leaf = fn.getFragment();
          locantV.add(fn.getHeteroLocant(leaf));
        }
      }
      else
      {
        for(int i=0; i< similars.size(); i++)
        {
          FragmentName fn = (FragmentName)similars.elementAt(i);
          CompositeMoleculeElement leaf = fn.getFragment();
          // Each similar's locant atom index is turned into the parent's locant string; the
          // strings are then sorted with bubbleSortStringVector and joined with commas.
          int cNode = leaf.getLocantIdx();
          locantV.add(fragParent.getAtomLocant(cNode));
        }
      }
      locantV = frag.bubbleSortStringVector(locantV);
      for(int i=0; i< locantV.size(); i++)
      {
        lStr  = lStr+(String)locantV.elementAt(i);
        if(i<locantV.size()-1)
          lStr = lStr+",";
      }
    }
    // enclose complex locants
    if(lStr.length()>0&&isComplex(frag))
      setParentheses(true);
    return lStr;
  }
  
  /**
   * True whenever the fragment has a child, except that exactly one child is allowed when this
   * instance's own fragment is an acyl group.
   */
  boolean isComplex(CompositeMoleculeElement f)
  {
    boolean isComplex = false;
    int cn = f.childrenSize();
    if(cn > 0)
      isComplex = true;
    
    if(cn==1&&frag instanceof AcylGroup)
    {
      isComplex = false;
    }
    
    return isComplex;
  }
  
  boolean isComplex(FragmentName f)
  {
    return isComplex(f.getFragment());
  }
  
  /**
   * Returns "N-" for a HeteroGroup parent whose query is a key of heteroCoreSMARTS. For a
   * functional class or functional parent whose query lacks "nohl", it returns the locant atom's
   * symbol plus "-" when that atom is nitrogen, replacing any earlier text. The needsParentheses
   * call only settles the cached decision.
   */
  String showHeteroAtomSubstitution()
  {
    String hs   = "";
    CompositeMoleculeElement fragParent = frag.getParent();
    if(fragParent != null && fragParent instanceof HeteroGroup)
    {
      String pQuerySMI = fragParent.getQuerySMI();
      if(heteroCoreSMARTS.containsKey(pQuerySMI))
      {
        hs  = (String)heteroCoreSMARTS.get(pQuerySMI);
        needsParentheses();
      }
    }
    if(fragParent != null && (fragParent instanceof FunctionalClass
    || fragParent instanceof FunctionalParent))
    {
      String pQuerySMI = fragParent.getQuerySMI();
      if(pQuerySMI.indexOf("nohl")<0 )
      {
        // only nitrogen locant atoms are shown here
        int cp = frag.getLocantIdx();
        if(cp>=0)
        {
          MolAtom a = frag.pMol.getAtom(cp);
          int atno = a.getAtno();
          if(atno==7)
            hs  = a.getSymbol()+"-";
        }
      }
    }
    return hs;
  }
  
  String showHeteroAtomSubstitution(Vector sim)
  {
    String heteroString = "";
    for(int i=0; i< sim.size(); i++)
    {
    }
    return heteroString;
  }
  
  /**
   * Overrides the cached decision; getMultiplier and getSubstLocants use it to force parentheses
   * before needsParentheses() is consulted.
   */
  void setParentheses(boolean flag)
  {
    needsParentheses = flag?TRUE:FALSE;
  }
  
  /**
   * True for three to eight members when the first is an aliphatic chain of exactly ten atoms; the
   * other members are not checked.
   */
  boolean areDecyls(Vector chainFrags)
  {
    boolean isDecyl = false;
    if(chainFrags.size() >2 && chainFrags.size()<9)
    {
      FragmentName ffn = (FragmentName)chainFrags.firstElement();
      CompositeMoleculeElement cFrag = ffn.getFragment();
      if(cFrag instanceof AliphaticChain)
      {
        int ci[] = cFrag.getCompositeIndices();
        isDecyl = ci.length  == 10;
      }
    }
    return isDecyl;
  }
  
  /**
   * suffixV must be non-null.
   */
  boolean isSuffixFunctionalClass()
  {
    boolean isFC  = false;
    if(suffixV.size()>0)
    {
      CompositeMoleculeElement sf = 
        (CompositeMoleculeElement)suffixV.firstElement();
      if(sf instanceof FunctionalClass)
        isFC = true;
    }
    return isFC;
  }
  
  /**
   * Separator placed before this fragment's name when its parent lists it: "-" by default, a space
   * for an anhydride parent, nothing for an acyl group marked "nosp" or "cont". A functional-class
   * parent without "cont" gives a space when this fragment is not stem-bound, overriding the
   * earlier choice.
   */
  String getDelimiter()
  {
    String delimiter = "-";
    String fragStr   = "";
    if(frag.haveAnhydrideParent())
    {
      delimiter = " ";
    }
    else if(frag instanceof AcylGroup)
    {
      fragStr = ((AcylGroup)frag).getQuerySMI();
      if(fragStr.indexOf("nosp")>=0||fragStr.indexOf("cont")>=0)
        delimiter = "";
    }
    
    CompositeMoleculeElement fragParent = frag.getParent();
    if(fragParent instanceof FunctionalClass)
    {
      fragStr = ((FunctionalClass)fragParent).getQuerySMI();
      // if not contiguous e.g. phosphonium
      // or doesn't leave stem with fragment (e.g. cyanide, salts)
      // delimiter is a space e.g. methyl isocyanate
      if(fragStr.indexOf("cont")<0&&!frag.isStemBound())
      delimiter = " ";
    }

    return delimiter;
  }
  
  /** Delimiter between substituent names inside this fragment's name;
      a space if the fragment has an anhydride parent.
   */
  String getDelimiter(FragmentName fn)
  {
    String delimiter = "-";
    if(frag.haveAnhydrideParent())
    {
      delimiter = " ";
    }
    else if(fn.getFragment().isMainAcylChain())
    {
      delimiter = "";
    }
    return delimiter;
  }
  
  String getSubstituentsName()
  {
    return getSubstituentsName(substituents);
  }
  
  /** Gets the name of a generic list of fragmentnames
   * passed as an argument
   */
  String getSubstituentsName(Vector sb)
  {
    String subsName = new String();
    Vector nameVect = new Vector();
    Vector parentNameVect = new Vector();
    Vector fcParentNameVect = new Vector();
    // Runs before the main loop and marks the substituents bound to functional-class suffixes
    // processed, so the loop skips them and they appear only in fcConnectedNames.
    Vector fcConnectedNames = getFCConnectedNames(sb, fcParentNameVect);

    fcConnectedNames = frag.naturalSortByParentNames(fcConnectedNames, 
      fcParentNameVect);
    if(!isProcessed())
    {
      for(int i=0; i< sb.size(); i++)
      {
        FragmentName subst = (FragmentName)sb.elementAt(i);
        if(!subst.isProcessed())
        {
          String substOnHetero = "";
          // Each name is prefixed with the substituent's own delimiter; with a space delimiter the
          // name first loses its leading dash, so "-methyl" becomes " methyl". Identical resulting
          // strings are kept once.
          String sName = subst.getSubstName();
          String sParentName = subst.getAlphanumericalName();
          String delimiter = subst.getDelimiter();
          if(delimiter.compareTo(" ") == 0 && substOnHetero.length() == 0)
             sName = removeStartingDash(sName);
          sName = delimiter+substOnHetero+sName;
          if(!nameVect.contains(sName))
          {
            nameVect.add(sName);
            parentNameVect.add(sParentName);
          }
        }
      }
      // When a space is required, the functional-class names come first, then one space, then the
      // other names sorted by their alphanumerical names. Otherwise all names are sorted together,
      // and every name after the first loses a leading space.
      if(addFCSpace(sb))
      {
        for(int i=0; i<fcConnectedNames.size(); i++)
        {
          String nextName = (String)fcConnectedNames.elementAt(i);
          // avoid double space if substitution occurs on a heteroatom,
          // like sulfide, sulfoxide, amine ...
          if(nextName.startsWith("-"))
            nextName = nextName.substring(1, nextName.length());
          
          // All three loops join the same way: a leading dash is dropped, and a dash is inserted
          // unless the text so far is empty or ends in a space, so "-2-ethyl" and "-3-methyl" give
          // "2-ethyl-3-methyl".
          if(subsName.length()>0&&!subsName.endsWith(" "))
            subsName = subsName+"-"+nextName;
          else  
            subsName = subsName + nextName;
        }
        subsName = subsName+" ";
        
        nameVect = frag.naturalSortByParentNames(nameVect, parentNameVect);
        
        for(int i =0; i<nameVect.size(); i++)
        {
          String nextName = (String)nameVect.elementAt(i);
          // avoid double space if substitution occurs on a heteroatom,
          // like sulfide, sulfoxide, amine ...
          if(nextName.startsWith("-"))
            nextName = nextName.substring(1, nextName.length());
          
          if(subsName.length()>0&&!subsName.endsWith(" "))
            subsName = subsName+"-"+nextName;
          else  
            subsName = subsName + nextName;
        }
      }
      else
      {
        // don't build separate subsNames for different grammatical elements
        // line up all fragment names
        for(int i=0; i<fcParentNameVect.size(); i++)
        {
          parentNameVect.add(fcParentNameVect.elementAt(i));
          nameVect.add(fcConnectedNames.elementAt(i));
        }
        nameVect = frag.naturalSortByParentNames(nameVect, parentNameVect);
        if(nameVect.size() > 1)
        {
          for(int i=1; i<nameVect.size();i++)
          {
            String sn = (String)nameVect.elementAt(i);
            if(sn.startsWith(" "))
              sn = sn.substring(1,sn.length());
            nameVect.setElementAt(sn, i);
          }
        }
        for(int i =0; i<nameVect.size(); i++)
        {
          String nextName = (String)nameVect.elementAt(i);
          // avoid double space if substitution occurs on a heteroatom,
          // like sulfide, sulfoxide, amine ...
          if(nextName.startsWith("-"))
            nextName = nextName.substring(1, nextName.length());
          
          if(subsName.length()>0&&!subsName.endsWith(" "))
            subsName = subsName+"-"+nextName;
          else  
            subsName = subsName + nextName;
        }
      }
    }
    // A trailing dash survives only after a locant as judged by endsWithLocant: "2-ethyl-" loses
    // it, "N,N-" keeps it.
    if(subsName.length() > 0 && subsName.endsWith("-") && !endsWithLocant(subsName))
    {
      subsName = subsName.substring(0, subsName.length() - 1);
    }
    return subsName;
  }
  
  /**
   * Removes a single leading dash; an empty string comes back unchanged.
   */
  String removeStartingDash(String str)
  {
    String newStr = null;
    if(str.indexOf("-")==0 && str.length()>0)
      newStr = str.substring(1, str.length());
    else
      newStr = str;
    return newStr;
  }
  
  String getAcetateName(FunctionalClass fc)
  {
    return new String();
  }
  
  /**
   * True only for an aliphatic chain of exactly two atoms.
   */
  boolean isAcetate(CompositeMoleculeElement fr)
  {
    boolean isAc = false;
    int[] ci = fr.getCompositeIndices();
    if(ci.length  == 2 && fr instanceof AliphaticChain)
      
      isAc = true;
    
    return isAc;
  }
  
  /**
   * Looks up the component SMILES followed by the prefix name; the exception dictionary is taken
   * from the fragment's dictionary on first use.
   */
  boolean hasExcName(CompositeMoleculeElement g)
  {
    if(excDict == null)
      excDict = frag.dict.exceptionDict;
    String csmi = g.getComponentSMI();
    return excDict.containsKey(csmi+g.getPrefixName());
  }
  
  /**
   * Returns null when the key is absent; the dictionary is fetched lazily as in hasExcName.
   */
  String getExcName(String strKey)
  {
    if(excDict == null)
      excDict = frag.dict.exceptionDict;
    String excName = null;
    if(excDict.containsKey(strKey))
      excName = (String)excDict.get(strKey);
    return excName;
  }
  
  /**
   * Sorts substituents by their fragments' leaf names through naturalSortVectors. Its return value
   * is ignored, so the order changes only as far as that call rearranges the vectors in place. For
   * an acyclic acyl group, the first substituent before sorting is moved to the end afterwards.
   * Inside the loop frag is a local holding the substituent's fragment; after the loop it means
   * the field again.
   */
  void sortSubstituents()
  {
    if(substituents.size()>0)
    {
      Vector sNames = new Vector();
      for(int i=0; i<substituents.size(); i++)
      {
        FragmentName s = (FragmentName) substituents.elementAt(i);
        CompositeMoleculeElement frag =  s.getFragment();
        sNames.add(frag.getLeafName());
      }
      Vector pair = new Vector();
      pair.add(sNames);
      pair.add(substituents);
      if(frag instanceof AcylGroup && !frag.isGroupCyclic())
      {
        // keep the main chain in last position
        FragmentName mainChain = 
        (FragmentName)substituents.firstElement();
        frag.naturalSortVectors(pair);
        substituents.remove(mainChain);
        substituents.add(mainChain);
      }
      else
      {
        frag.naturalSortVectors(pair);
      }
    }
  }
  
  /**
   * Compares fragments by identity, not equality.
   */
  boolean isComponentAmongFragments(CompositeMoleculeElement fr,
  Vector fV)
  {
    boolean contains = false;
    for(int i=0; i<fV.size()&&!contains; i++)
    {
      FragmentName fn = (FragmentName)fV.elementAt(i);
      CompositeMoleculeElement me = fn.getFragment();
      contains  = fr == me;
    }
    return contains;
  }
  
  /** gets alphanumeric locant for fragment. parent is needed
   * to link hetero atoms
   */
  String getHeteroLocant(CompositeMoleculeElement fp)
  {
    String al = "";
    Molecule m = frag.getRootMolecule();
    int locantIdx = frag.getLocantIdx();
    MolAtom connAtom = m.getAtom(locantIdx);
    if(locantIdx >= 0)
    {
      if(frag.isRingAtom(connAtom))
        al = frag.getLocantLabel(locantIdx);
      else if(!fp.isStemAtom(connAtom))
      {
        switch(connAtom.getAtno())
        {
          case 6 : // carbon
            if(fp instanceof FunctionalClass)
            {
              String qsm = fp.getQuerySMI();
              if(qsm.indexOf("link") >= 0)
              {
                FunctionalClass fc = (FunctionalClass)fp;
                int cNode = frag.getLocantIdx();
                // check for link atom
                int[] linkIdx = fc.getLinkIndices();
                if(linkIdx != null 
                && fp.intArrayContains(linkIdx, cNode) >= 0)
                {
                  al = fc.getAtomLocant(cNode);
                }
              }
            }
            else
              al = frag.getLocantLabel(locantIdx);
            break;
          case 7 : al = "N";isLocantNumeric = false;break;
          default:
        }
      }
      else //with stem atoms only hetero atom locants are of interest
      {
        if(isHeteroAtom(connAtom))
          al = fp.getLocantLabel(locantIdx);
      }
    }
    return al;
  }
  
  /**
   * The parent's atom set is widened with the atoms of its first functional-class child, if it has
   * one. Each similar's connection points into that set are kept when bonded to one of those
   * atoms, and each atom is listed once. Returns null when none is found.
   */
  int[] findGroupConnectionPoints(CompositeMoleculeElement pf, Vector similars)
  {
    Vector cAtoms = new Vector();
    boolean haveConnectedFunctionalClass = false;
    Vector idxV = new Vector();
    for(int i=0; i<pf.childrenSize()&&!haveConnectedFunctionalClass; i++)
    {
      CompositeMoleculeElement me = 
        (CompositeMoleculeElement)pf.getChild(i);
      haveConnectedFunctionalClass = 
        me instanceof FunctionalClass;
      if(haveConnectedFunctionalClass)
      {
        int[] fcIdx = me.getCompositeIndices();
        for(int j=0; j<fcIdx.length; j++)
          idxV.add(new Integer(fcIdx[j]));
      }
    }
    int[] cumulativeIdx = null;
    if(haveConnectedFunctionalClass)
    {
      int[] pfIdx = pf.getCompositeIndices();
      for(int i=0; i<pfIdx.length; i++)
      {
        Integer atomIdx = new Integer(pfIdx[i]);
        if(!idxV.contains(atomIdx))
          idxV.add(atomIdx);
      }
      cumulativeIdx = CompositeMoleculeElement.v2intArray(idxV);
    }
    else
    {
      cumulativeIdx = pf.getCompositeIndices();
    }
    Vector allParentAtoms = new Vector();
    Molecule m = pf.getRootMolecule();
    for(int i=0; i<cumulativeIdx.length; i++)
    {
      allParentAtoms.add(m.getAtom(cumulativeIdx[i]));
    }        
    for(int i=0; i<similars.size(); i++)
    {
      FragmentName fn = (FragmentName)similars.elementAt(i);
      CompositeMoleculeElement s = fn.getFragment();
      int[] sIdx = s.getCompositeIndices();
      int[] conn = s.findConnectionPoints(sIdx, cumulativeIdx);
      if(conn != null && conn.length > 0)
      { 
        for(int j=0; j<conn.length; j++)
        {
          MolAtom a = m.getAtom(conn[j]);  
          for(int k=0; k<allParentAtoms.size()&&!cAtoms.contains(a); k++)
          {
            MolAtom pa = (MolAtom)allParentAtoms.elementAt(k);
            if(pa.isBoundTo(a))
              cAtoms.add(a);
          }
        }
      }
    }
    return cAtoms.size() > 0 ? pf.atomV2idx(cAtoms) : null;
  }
  
  /**
   * Works like findGroupConnectionPoints but keeps only attachment atoms bonded to a non-ring atom
   * that is neither carbon nor hydrogen. The widened atom set applies only when the parent has a
   * functional-class child; otherwise the parent must have a heteroatom, and with neither the
   * result is null.
   */
  int[] findHeteroConnectionPoints(CompositeMoleculeElement pf, Vector similars)
  {
    Vector cAtoms = new Vector();
    boolean haveConnectedFunctionalClass = false;
    Vector idxV = new Vector();
    for(int i=0; i<pf.childrenSize()&&!haveConnectedFunctionalClass; i++)
    {
      CompositeMoleculeElement me = 
        (CompositeMoleculeElement)pf.getChild(i);
      haveConnectedFunctionalClass = 
        me instanceof FunctionalClass;
      if(haveConnectedFunctionalClass)
      {
        int[] fcIdx = me.getCompositeIndices();
        for(int j=0; j<fcIdx.length; j++)
          idxV.add(new Integer(fcIdx[j]));
      }
    }
    if(haveConnectedFunctionalClass)
    {
      int[] pfIdx = pf.getCompositeIndices();
      for(int i=0; i<pfIdx.length; i++)
      {
        Integer atomIdx = new Integer(pfIdx[i]);
        if(!idxV.contains(atomIdx))
          idxV.add(atomIdx);
      }
      int[] cumulativeIdx = CompositeMoleculeElement.v2intArray(idxV);
      Vector heteroAtoms = new Vector();
      Molecule m = pf.getRootMolecule();
      for(int i=0; i<cumulativeIdx.length; i++)
      {
        MolAtom a = m.getAtom(cumulativeIdx[i]);
        int atno = a.getAtno();
        if(atno != 6 && atno != 1 && !frag.isRingAtom(a))
          heteroAtoms.add(a);
      }        
      for(int i=0; i<similars.size(); i++)
      {
        FragmentName fn = (FragmentName)similars.elementAt(i);
        CompositeMoleculeElement s = fn.getFragment();
        int[] sIdx = s.getCompositeIndices();
        int[] conn = s.findConnectionPoints(sIdx, cumulativeIdx);
        if(conn != null && conn.length > 0)
        { 
          for(int j=0; j<conn.length; j++)
          {
            MolAtom a = m.getAtom(conn[j]);  
            for(int k=0; k<heteroAtoms.size()&&!cAtoms.contains(a); k++)
            {
              MolAtom ha = (MolAtom)heteroAtoms.elementAt(k);
              if(ha.isBoundTo(a))
                cAtoms.add(a);
            }
          }
        }
      }
    }
    else if(pf.hasGroupHeteroAtom())
    {
      Vector heteroAtoms = new Vector();
      int ci[] = pf.getCompositeIndices();
      Molecule m = pf.getRootMolecule();
      for(int i=0; i<ci.length; i++)
      {
        MolAtom a = m.getAtom(ci[i]);
        int atno = a.getAtno();
        if(atno != 6 && atno != 1 && !frag.isRingAtom(a))
          heteroAtoms.add(a);
      }        
      for(int i=0; i<similars.size(); i++)
      {
        FragmentName fn = (FragmentName)similars.elementAt(i);
        CompositeMoleculeElement s = fn.getFragment();
        int[] conn = s.findConnectionPoints(pf);
        if(conn != null && conn.length > 0)
        { 
          for(int j=0; j<conn.length; j++)
          {
            MolAtom a = m.getAtom(conn[j]);  
            for(int k=0; k<heteroAtoms.size()&&!cAtoms.contains(a); k++)
            {
              MolAtom ha = (MolAtom)heteroAtoms.elementAt(k);
              if(ha.isBoundTo(a))
                cAtoms.add(a);
            }
          }
        }
      }
    }
    return cAtoms.size() > 0 ? pf.atomV2idx(cAtoms) : null;
  }
  
  /* 
   * Check for identical names of grammatical elements.
   * Substituents with identical names that share a hetero atom
   * locant atom get a common comma count.
   */
  void addCommasToLetters(Vector nameV, Vector sb)
  {
    Hashtable nameHash = new Hashtable();
    // add unique names to hashtable
    // create fragmentName vectors
    if(nameV.size()>1)
    {
      for(int i=0; i< nameV.size();i++)
      {
        String name = (String)nameV.elementAt(i);
        if(!nameHash.containsKey(name))
        {
          Vector similarSubstituents = new Vector();
          for(int j=i; j<nameV.size();j++)
          {
            String nextName = (String)nameV.elementAt(j);
            Object nextSubs = sb.elementAt(j);
            if(name.equals(nextName)&&!similarSubstituents.contains(nextSubs))
              similarSubstituents.add(nextSubs);
          }
          nameHash.put(name, similarSubstituents);
        }
      }
      
      // Substituents that have hetero atom locants
      Hashtable hlHash = new Hashtable(); 
      
      Enumeration e = nameHash.keys();
      while(e.hasMoreElements())
      {
        Object key = e.nextElement();
        Vector fnV = (Vector)nameHash.get(key);
        for(int i =0; i<fnV.size()&&hlHash.get(key)==null; i++)
        {
          FragmentName fn = (FragmentName)fnV.elementAt(i);
          MolAtom a = fn.getLocantAtom();
          int atno = a.getAtno();
          // isLocantNumeric is cleared only by getHeteroLocant, so that method must already have
          // run for a name to be selected here.
          if(atno != 6 && atno!= 1&&!fn.isLocantNumeric())
            hlHash.put(key, fnV);
        }
      }
      Hashtable atomHash = new Hashtable();
      // handling for fragments with hetero atom locants only
      Enumeration e1 = hlHash.keys();
      while(e1.hasMoreElements())
      {
        Object key    = e1.nextElement();
        Vector fnV = (Vector)nameHash.get(key);
        for(int i=0; i<fnV.size(); i++)
        { 
          MolAtom la = null;
          FragmentName fn = (FragmentName)fnV.elementAt(i);
          la  = fn.getLocantAtom();
          Vector sbV = null;
          if(!atomHash.containsKey(la))
          {
            sbV = new Vector();
          }
          else
            sbV = (Vector)atomHash.get(la);
          for(int j=i; j<fnV.size(); j++)
          {
            FragmentName nextFn = (FragmentName)fnV.elementAt(j);
            MolAtom nextLocantAtom = nextFn.getLocantAtom();
            if(nextLocantAtom!= null && nextLocantAtom==la&&!sbV.contains(nextFn))
              sbV.add(nextFn);
          }
          atomHash.put(la, sbV);
        }
      }
      
      Vector atomFragPairs = new Vector();
      Enumeration e2 = atomHash.keys();
      while(e2.hasMoreElements())
      {
        Object key = e2.nextElement();
        Vector fnV = (Vector)atomHash.get(key);
        Vector pair= new Vector();
        pair.add(key);
        pair.add(fnV);
        atomFragPairs.add(pair);
      }
      // Pairs with equal counts keep Hashtable enumeration order, which the library leaves
      // unspecified.
      atomFragPairs = sortByFragmentNameCount(atomFragPairs);
      for(int i=0; i<atomFragPairs.size(); i++)
      {
        Vector pair   = (Vector)atomFragPairs.elementAt(i);
        Vector fragVect = (Vector)pair.lastElement();
        for(int j=0; j<fragVect.size(); j++)
        {
          FragmentName fn = (FragmentName)fragVect.elementAt(j);
          fn.setCommaCount(i);
        }
      }
    }
  }
  
  void setLocantAtom(MolAtom a)
  {
    locantAtom  = a;
  }
  
  /**
   * Computed from the fragment's locant index on first use and then kept; setLocantAtom replaces
   * it.
   */
  MolAtom getLocantAtom()
  {
    if(locantAtom == null)
    {
      Molecule m = frag.getRootMolecule();
      locantAtom = m.getAtom(frag.getLocantIdx());
    }
    return locantAtom;
  }
  
  boolean isLocantNumeric()
  {
    return isLocantNumeric;
  }
  
  /**
   * Bubble sort on the size of each pair's last element, largest first. It swaps only on a
   * strictly greater count, so equal counts keep their relative order; it sorts in place and
   * returns the same Vector.
   */
  Vector sortByFragmentNameCount(Vector pairs)
  {
    for(int i=pairs.size()-1; i>=0; i--)
    {
      for(int j=1; j<=i; j++)
      {
        Vector topV = (Vector)pairs.elementAt(j);
        Vector bottomV  = (Vector)pairs.elementAt(j-1);
        int topVFragCount = ((Vector)topV.lastElement()).size();
        int bottomVFragCount = ((Vector)bottomV.lastElement()).size();
        if(topVFragCount>bottomVFragCount)
        {
          pairs.setElementAt(bottomV, j);
          pairs.setElementAt(topV, j-1);
        }
      }
    }
    return pairs;
  }
  
  void setCommaCount(int cc)
  {
    commaCount = cc;
  }
  
  int getCommaCount()
  {
    return commaCount;
  }
  
  /**
   * Clears the processed flag on each listed name and, through setProcessedFlag, on all of their
   * substituents.
   */
  void resetProcessedFlags(Vector fv)
  {
    for(int i=0; i<fv.size(); i++)
    {
      FragmentName fn = (FragmentName)fv.elementAt(i);
      fn.setProcessedFlag(false);
    }
  }
  
  /**
   * Increments a counter shared by all instances.
   */
  static void incrSweepCount()
  {
    sweepCount++;
  }
  
  /**
   * Removes null and empty locants, then appends primes to each all-letter locant: an atom mapped
   * to n in mapHash gets n-1 primes, so 3 turns "N" into "N''", while 1 or a missing entry leaves
   * it unchanged.
   */
  Vector addCommas(Vector lV, Vector aV)
  {
    Vector lToRemove = new Vector();
    
    // remove empty locants
    for(int i=0; i<lV.size(); i++)
    {
      String loc = (String)lV.elementAt(i);
      if(loc == null || loc.length() == 0)
        lToRemove.add(loc);
    }
    for(int i=0; i<lToRemove.size(); i++)
      lV.remove(lToRemove.elementAt(i));
    
    for(int i=0; i<lV.size(); i++)
    {
      String ls = (String)lV.elementAt(i);
      if(isAlpha(ls))
      {
        MolAtom la = (MolAtom)aV.elementAt(i);
        Integer intMap = (Integer)mapHash.get(la);
        int map = 0;
        if(intMap != null)
          map = intMap.intValue();
        if(map > 0)
        {
          for(int j=1; j<map; j++)
            ls = ls+"'";
          lV.setElementAt(ls, i);
        }
      }
    }
    return lV;
  }
  
  /**
   * Replaces the static map, so the change applies to every instance.
   */
  void setMapHash(Hashtable h)
  {
    mapHash = h;
  }
  
  /**
   * True when every character is an ASCII letter; an empty string gives true.
   */
  boolean isAlpha(String s)
  {
    boolean allLetters = true;
    for(int i=0; i<s.length()&&allLetters;i++)
    {
      char c = s.charAt(i);
      allLetters  = letters.indexOf(c)>=0;
    }
    return allLetters;
  }
  
  /**
   * Any atomic number other than 6 or 1 counts as a heteroatom.
   */
  boolean isHeteroAtom(MolAtom a)
  {
    int atno = a.getAtno();
    boolean isHeteroAtom = true;
    if(atno == 6||atno==1)
      isHeteroAtom = false;
    return isHeteroAtom;
  }

  // no link indices are determined for a vector of functional classes
  int[] getLinkIndices(Vector fcV)
  {
    return null;
  }
  
  /**
   * Names the substituents in sb whose fragment is a child of a functional-class suffix group, one
   * entry per set with the same group string: the multiplier followed by the first member's name.
   * Every member of a set is marked processed, so getSubstituentsName skips them later. pv
   * receives, at matching positions, each entry's alphanumerical name for sorting.
   */
  Vector getFCConnectedNames(Vector sb, Vector pv)
  {
    Vector cNameV = new Vector();
    if(suffixV != null && suffixV.size()>0)  
    {
      Vector fcConnectedSubs = new Vector();
      for(int i=0; i<suffixV.size(); i++)
      {
        CompositeMoleculeElement me = 
          (CompositeMoleculeElement)suffixV.elementAt(i);
        if(me instanceof FunctionalClass)
        {
          for(int j=0; j<sb.size(); j++)
          {
            FragmentName fn = (FragmentName)sb.elementAt(j);
            CompositeMoleculeElement subst = fn.getFragment();
            if(subst.getParent() == me&&!fcConnectedSubs.contains(fn))
              fcConnectedSubs.add(fn);
          }
        }
      }
      // build substituent names for fc connected substituents
      // collect by parent name
      for(int i=0; i<fcConnectedSubs.size(); i++)
      {
        FragmentName fn = (FragmentName)fcConnectedSubs.elementAt(i);
        if(!fn.isProcessed())
        {
          String heteroSubstStr = "";
          Vector similars = getSimilars(fn, fcConnectedSubs);
          String multiplier = getMultiplier(similars);
          String nodeName   = fn.getSubstName();
          String delimiter  = "";
          for(int j=0; j<similars.size(); j++)
          {
            FragmentName sim = (FragmentName)similars.elementAt(j);
            sim.setProcessedFlag(true);
          }
          String nameStr    = heteroSubstStr+multiplier +nodeName+delimiter;
          cNameV.add(heteroSubstStr+multiplier +nodeName+delimiter);
          // alphanumerical name for subsequent ordering
          pv.add(getAlphanumericalName(nameStr));
        }
      }
    }
    return cNameV;
  }
  
  /**
   * str must be non-empty; tests whether its last character is an ASCII letter or digit.
   */
  boolean alnumEnd(String str)
  {
    boolean alnumEnd = false;
    int strlen = str.length();
    String ending = str.substring(strlen-1, strlen);
    alnumEnd = alnum.indexOf(ending) >= 0;
    return alnumEnd;
  }
  
  /**
   * An empty string gives true, because indexOf with an empty string returns 0.
   */
  boolean alnumStart(String str)
  {
    boolean alnumStart = false;
    String startstr = "";
    if(str.length()>0)
      startstr = str.substring(0,1);
    alnumStart = alnum.indexOf(startstr) >= 0;
    return alnumStart;
  }
  
  /**
   * An empty str gives true, for the same indexOf reason as alnumStart.
   */
  boolean numStart(String str)
  {
    boolean numStart = false;
    String startStr = "";
    if(str.length()>0)
      startStr  = str.substring(0,1);
    numStart = numbers.indexOf(startStr)>= 0;
    return numStart;
  }
  
  String getParentName()
  {
    return parentName;
  }
  
  /**
   * A fragment with neither suffix groups nor substituents returns its parent name. Otherwise it
   * returns its substituent name from the first character that is not a dash, bracket, comma,
   * prime, period, uppercase letter or digit, so "2,3-dimethyl" gives "dimethyl". The text must
   * contain at least one such character.
   */
  String getAlphanumericalName()
  {
    String ann = "";
    
    if(!((suffixV != null && suffixV.size() != 0) ||
    substituents != null && substituents.size() != 0))
    {
      ann = getParentName();
    }
    else
    {
      String tmpANN = getSubstName();
      int startIdx = -1;
      for(int i=0; i<tmpANN.length()&&startIdx<0; i++)
      {
        char c = tmpANN.charAt(i);
        if(c != '-' && c != '(' && c != ','&&c != '['
        && c != '\''&&c != '.' && uppercase.indexOf(c) < 0
        &&numbers.indexOf(c) < 0)
        {
          startIdx = i;
        }
      }
      ann      = tmpANN.substring(startIdx);
    }
    return ann;
  }

  /**
   * Skips only dashes, opening parentheses, uppercase letters and digits, so unlike the
   * no-argument form a comma or prime already ends the scan.
   */
  String getAlphanumericalName(String nameStr)
  {
    String ann = "";
    int startIdx = -1;
    for(int i=0; i<nameStr.length()&&startIdx<0; i++)
    {
      char c = nameStr.charAt(i);
      if(c != '-' && c != '(' && uppercase.indexOf(c) < 0
      && numbers.indexOf(c) < 0)
      {
        startIdx = i;
      }
    }
    ann = nameStr.substring(startIdx);
    return ann;
  }
  
  Vector alnumParentNames(Vector nV)
  {
    for(int i=0; i< nV.size(); i++)
    {
    }
    return nV;
  }
  
  /**
   * The query must contain at least one whitespace-separated token, since nextToken throws
   * otherwise; only the last token is tested for "link".
   */
  boolean isLocantlessFC(CompositeMoleculeElement g)
  {
    boolean isLocantlessFC = false;
    if(g instanceof FunctionalClass)
    {
      String qStr = g.getQuerySMI();
      StringTokenizer st = new StringTokenizer(qStr);
      String lastToken = "";
      do
      {
        lastToken = st.nextToken();
      } while(st.hasMoreTokens());
      if(lastToken.indexOf("link") < 0)
        isLocantlessFC = true;
    }
    return isLocantlessFC;
  }
  
  /**
   * Same token rule as isLocantlessFC, testing the last token for "nohl".
   */
  boolean isHeteroLocantFC(CompositeMoleculeElement g)
  {
    boolean isHeteroLocantFC = false;
    if(g instanceof FunctionalClass)
    {
      String qStr = g.getQuerySMI();
      StringTokenizer st = new StringTokenizer(qStr);
      String lastToken = "";
      do
      {
        lastToken = st.nextToken();
      } while(st.hasMoreTokens());
      if(lastToken.indexOf("nohl") < 0)
        isHeteroLocantFC = true;
    }
    return isHeteroLocantFC;
  }
  
  /**
   * For a list other than this fragment's own substituents (compared by identity), a space is
   * needed when the class's query has neither "nosp" nor "cont"; for the own list only "cont"
   * prevents it. The class tested is this fragment if it is one, otherwise the first suffix group.
   */
  boolean addFCSpace(Vector sb)
  {
    boolean addSpace  = false;
    String qStr = frag.getQuerySMI();
    if(sb != substituents)
    {
      if(frag instanceof FunctionalClass)
      {
        if(qStr.indexOf("nosp")<0&&qStr.indexOf("cont")<0)
          addSpace = true;
      }
      else if(suffixV != null && suffixV.size() > 0)
      {
        CompositeMoleculeElement sf = (CompositeMoleculeElement)suffixV.firstElement();
        if(sf instanceof FunctionalClass)
        {
          qStr = sf.getQuerySMI();
          if(qStr.indexOf("nosp")<0&&qStr.indexOf("cont")<0)
            addSpace= true;
        }
      }
    }
    else
    {
      if(frag instanceof FunctionalClass)
      {
        if(qStr.indexOf("cont")<0)
          addSpace = true;
      }
      else if(suffixV != null && suffixV.size() > 0)
      {
        CompositeMoleculeElement sf = (CompositeMoleculeElement)suffixV.firstElement();
        if(sf instanceof FunctionalClass)
        {
          qStr = sf.getQuerySMI();
          if(qStr.indexOf("cont")<0)
            addSpace = true;
        }
      }
    }
    return addSpace;
  }
  
  /**
   * True when the string ends in "-" and the character one or two places before it is a digit or
   * an uppercase letter: "1,2-" and "N,N-" qualify, "ethyl-" does not. The string needs at least
   * three characters when the character just before the dash fails the test.
   */
  boolean endsWithLocant(String str)
  {
    boolean endsWithLocant = str.endsWith("-");
    
    if(endsWithLocant)
    {
      char c = str.charAt(str.length()-2);

      if(numbers.indexOf(c) < 0 && uppercase.indexOf(c) < 0)
      {
        c = str.charAt(str.length()-3);
        if(numbers.indexOf(c) < 0 && uppercase.indexOf(c) < 0)
          endsWithLocant = false;
      }
    }
    return endsWithLocant;
  }
  
  void removeTrivialNumbering()
  {
    // Applies to any aliphatic-chain fragment whatever its locants, and to other fragments only
    // when the locants are "-1-".
    if((suffixLocants.equals("-1-")||frag instanceof AliphaticChain)&&suffixV!=null&&suffixV.size()>0)
    {
      // The trivial "-1-" is dropped for a first suffix group whose query contains "nt" anywhere
      // as a substring; on a chain, such groups end it, so no locant is needed (butanedioic acid).
      CompositeMoleculeElement sg = 
        (CompositeMoleculeElement)suffixV.firstElement();
      // drop the locant for suffix groups marked "nt"
      String sgStr = sg.getQuerySMI();
      if(sgStr.indexOf("nt")>=0)
        suffixLocants="";
    }
  }
  
  boolean isHeteroLocantOnFunctionalParent(int[] heteroCP)
  {
    boolean isHeteroLocant = false;
    if(heteroCP != null && heteroCP.length > 0)
    {
      frag.getParent();
    }
    return isHeteroLocant;
  }
}
