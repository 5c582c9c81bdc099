package beldetia.marvin.syng;

import java.util.Vector;

/**
 * It is the base for all the "pieces" of an molecule used in the algorithm(s).
 * (pieces: rings, chains, substituents, groups)
 */
public abstract class MoleculeElement {
    IUPACDict dict;
    CompositeMoleculeElement parent;
    Vector sideChainString=new Vector();
    Vector sideChainLocans=new Vector();
    boolean attachedToRoot = false;
    boolean isParentHydride=false;


    /**
     * Caches true once a root composite is found, and never goes back to false.
     */
    boolean isAttachedToRoot() {
	if((!attachedToRoot) && (getRootComposite()!=null)) 
	    attachedToRoot=true;
	return attachedToRoot;
    }

    

    /**
     * The leaf names must be stored until the name is generated at the end
     */
    String leafName=null;


  public MoleculeElement() {
  }

    /**
   * Returns the composite of which it is a part. If the node is not part of a Composite
   * (e.g. an atom in body of a ring) then it will return null.
   */
    CompositeMoleculeElement getParent() {return parent;}

    void setParent(CompositeMoleculeElement aParent) {parent=aParent;}

    public void setDictionary(IUPACDict d) {dict=d;}

    abstract String getIUPACName();

    /**
     *
     * @param a int[]
     * @param anInt int
     *
     */
    int intArrayContains(int[] a,int anInt) {
	// Returns the index of the first match, or -1 if there is none.
	int r=-1;
	for(int i=0;i<a.length;i++)
	    if(a[i]==anInt) {
		r=i;
		break;
	    }
	return r; 
    }
    

    /**
     * True when every value in A also occurs in B. A longer than B gives false even when A only
     * repeats values of B, e.g. A={1,1,1}, B={1,2}. An empty A gives true.
     */
    boolean intArrayContains(int[] A,int[] B) {
	boolean arrayContains=true;
	if(B.length>=A.length) {
	    for(int i=0;(i<A.length)&&arrayContains;i++)
		if(intArrayContains(B,A[i])<0)
		    arrayContains=false;
	} else
	    arrayContains=false;
	return arrayContains;
    }
    

    /**
     * 
     * @param s String
     * @param v int[]
     */
    void printIntArray(String s,int[] v) {
	// Prints the label, then the values on a single line.
	System.out.println(s);
	for(int i=0;i<v.length;i++)
	    System.out.print(v[i]+" ");
	System.out.println();
    }

    Vector getSideChainString() {return sideChainString;}

    Vector getSideChainLocans() {return sideChainLocans;}

    long pow(int base,int exponent) {
	long result=1;
	if(exponent>0)
	    for(int i=0;i<exponent;i++)
		result=result*base;
	else
	    if(exponent<0)
		for(int i=0;i<-exponent;i++)
		    result=result/base;
	    else
		result=1;
	return result;
    }

    String removeChar(String str,int c) {
	String newStr=new String();
	int fromIndex=0;
	int endIdx=str.indexOf(c,fromIndex);
	if(endIdx>=0) {
	    while(endIdx>=0) {
		newStr=newStr+str.substring(fromIndex,endIdx);
		fromIndex=endIdx+1;
		endIdx=str.indexOf(c,fromIndex);
	    }
	    newStr=newStr+str.substring(fromIndex,str.length());
	} else
	    newStr=str;
	return newStr;
    }
    

    /**
     * Returns the leading run of digits, e.g. "12abc" gives "12" and "a1" gives "".
     */
    String getRadix(String str) {
	String radix=new String();
	boolean numbersOnly=true;
	for(int i=0;(i<str.length())&&numbersOnly;i++) {
	    char c=str.charAt(i);
	    if((c<='9')&&(c>='0'))
		radix=radix+c;
	    else
		numbersOnly=false;
	}
	return radix;
    }


    /**
     *
     * @param v int[]
     * @return int[]
     */
    public static int[] bubbleSort(int[] v) {
	int top,bottom;
	// Sorts a copy in ascending order, so the input array is left unchanged.
	int[] nv=new int[v.length];
	for(int i=0;i<v.length;i++)
	    nv[i]=v[i];
	for(int i=nv.length-1;i>=0;i--) 
	    for(int j=1;j<=i;j++) {
		top=nv[j];
		bottom=nv[j-1];
		if(bottom>top) {
		    nv[j]=bottom;
		    nv[j-1]=top;
		}
	    }
	return nv;
    }

    boolean containsNumber(String s) {
	boolean containsNumber=false;
	char[] nums=new char[]{'1','2','3','4','5','6','7','8','9','0'};
	for(int i=0;(i<nums.length)&&!containsNumber;i++)
	    containsNumber=(s.indexOf(nums[i])>=0);
	return containsNumber;
    }

    /**
     * Strings without digits come first, then strings with digits, each group in natural order.
     * The input vector keeps its order.
     */
    Vector bubbleSortStringVector(Vector sv) {
	Vector anV=new Vector();
	Vector abV=new Vector();
	String s;
	for(int i=0;i<sv.size();i++) {
	    s=(String)sv.elementAt(i);
	    if(containsNumber(s)) anV.add(s);
	    else abV.add(s);
	}
	anV=naturalSort(anV);
	abV=naturalSort(abV);
	Vector sorted=new Vector();
	for(int i=0;i<abV.size();i++)
	    sorted.add(abV.elementAt(i));
	for(int i=0;i<anV.size();i++)
	    sorted.add(anV.elementAt(i));
	return sorted;
    }

    /**
     * @param sv :string vector to be sorted
     * NATURAL sorting IN WHICH numbers come before letters and substring that
     * represent smaller numbers precede successive substrings representing larger numbers.
     */

    Vector naturalSort(Vector sv) {
	// Sorts in place and returns the same vector. Elements swap only on a strict "less than", so
	// equal strings keep their relative order.
	for(int i=sv.size()-1;i>=0;i--) 
	    for(int j=1;j<=i;j++) {
		String top=new String((String)sv.elementAt(j));
		String bottom=new String((String)sv.elementAt(j-1));
		if(naturalCompare(top,bottom)<0) {
		    sv.setElementAt(bottom,j);
		    sv.setElementAt(top,j-1);
		}
	    }
	return sv;
    }

    Vector naturalSortWithoutPrefix(Vector sv) {
	// Compares only the text from the last '-' onward, or from just after a later '('. For example
	// "2-methyl" is keyed as "-methyl" and "1-(methyl)" as "methyl)".
	for(int i=sv.size()-1;i>=0;i--) 
	    for(int j=1;j<=i;j++) {
		String top=new String((String)sv.elementAt(j));
		int dashIdx=top.lastIndexOf('-');
		int parenIdx=top.indexOf('(');
		if(parenIdx>dashIdx) dashIdx=parenIdx+1;
		String truncTop=top;
		if(dashIdx>=0) truncTop=top.substring(dashIdx);
		String bottom=new String((String)sv.elementAt(j-1));
		dashIdx=bottom.lastIndexOf('-');
		parenIdx=bottom.indexOf('(');
		if(parenIdx>dashIdx) dashIdx=parenIdx+1;
		String truncBottom=bottom;
		if(dashIdx>=0) truncBottom=bottom.substring(dashIdx);
		if(naturalCompare(truncTop,truncBottom)<0) {
		    sv.setElementAt(bottom,j);
		    sv.setElementAt(top,j-1);
		}
	    }
	
	return sv;
    }

    Vector naturalSortByParentNames(Vector nV,Vector pnV) {
	// Orders nV by the matching keys in pnV and swaps both vectors in step. pnV must be at least
	// as long as nV, and both are changed in place.
	for(int i=nV.size()-1;i>=0;i--) 
	    for(int j=1;j<=i;j++) {
		String topPName=(String)pnV.elementAt(j);
		String bottomPName=new String((String)pnV.elementAt(j-1));
		String topName=(String)nV.elementAt(j);
		String bottomName=new String((String)nV.elementAt(j-1));
		if(naturalCompare(topPName,bottomPName)<0) {
		    nV.setElementAt(bottomName,j);
		    pnV.setElementAt(bottomPName,j);
		    nV.setElementAt(topName,j-1);
		    pnV.setElementAt(topPName,j-1);
		}
	    }
	return nV;
    }

    /**
     * Each run of digits is replaced by its binary form. Zeros before the first significant digit
     * of a run are copied as they are.
     */
    String replaceNumbersWithBinary(String s) {
	String tr=new String();
	String numStr=new String();
	char c;
	boolean leadingZero=true;
	for(int i=0;i<s.length();i++) {
	    c=s.charAt(i);
	    if(Character.isDigit(c)) {
		if((c=='0') && leadingZero) {
		    tr=tr+c;
		} else {
		    numStr=numStr+c;
		    leadingZero=false;
		}
	    } else {
		if(numStr.length()!=0) {
		    Integer num=new Integer(numStr);
		    tr=tr+Integer.toBinaryString(num.intValue());
		    leadingZero=true;
		    numStr="";
		}
		tr=tr+c;
	    }
	}
	if(numStr.length()!=0)
	    tr=tr+Integer.toBinaryString(new Integer(numStr).intValue());
	return tr;
    }

    /**
     * array indices swapped, sort a[lo]...a[hi]
     * @param a int[]
     * @param lo int
     * @param hi int
     */
    void quicksort(int[] a, int lo, int hi) {
	// Sorts a[lo..hi], both ends included, in place using the middle value as pivot. lo and hi
	// must be valid indices.
	int i=lo, j=hi, h;
	int x=a[(lo+hi)/2];

	// partition
	do
	    {    
		while (a[i]<x) i++; 
		while (a[j]>x) j--;
		if (i<=j) {
		    h=a[i]; a[i]=a[j]; a[j]=h;
		    i++; j--;
		}
	    } while (i<=j);

	// recursion
	if (lo<j) quicksort(a, lo, j);
	if (i<hi) quicksort(a, i, hi);
    }

    /**
     * Returns the elements of A that are not contained in B
     * @param A int[]
     * @param B int[]
     */
    int[] intArrayDiff(int[] A, int[] B) {
	// Keeps the order of A and any duplicates it has.
	Vector diffV=new Vector();
	for(int i=0;i<A.length;i++) 
	    if(intArrayContains(B,A[i])<0) 
		diffV.add(new Integer(A[i]));
	return v2intArray(diffV);
    }

    /**
     * Converts a Vector of Integers to an int array
     * @param v Vector
     */
    static int[] v2intArray(Vector v) {
	// Every element must be an Integer, or the cast throws ClassCastException.
	int vSize=v.size();
	int[] res=new int[vSize];
	for(int i=0;i<vSize;i++)
	    res[i]=((Integer)v.elementAt(i)).intValue();
	return res;
    }
    
    

   /**
   * Returns the top level Composite in a design. This is the Composite that is not part
   * of another Composite.
   */
  CompositeMoleculeElement getRootComposite() {
      // Returns null when there is no parent, and the parent itself when the parent is top-level.
      CompositeMoleculeElement rootNode=parent;
      if((rootNode!=null)&&(rootNode.getParent()!=null))
	  rootNode=parent.getRootComposite();
      return rootNode;
  }

//compare two runs of digits as right-aligned numbers
int compareRight(String a,String b)
{
  // The longer digit run wins. For runs of equal length, the first differing digit decides. For
  // example "99" against "100" gives -1, and "123" against "129" gives -1.
  int bias=0;
  int ia=0;
  int ib=0;

  // The longest run of digits wins.  That aside, the greatest
  // value wins, but we can't know that it will until we've scanned
  // both numbers to know that they have the same magnitude, so we
  // remember it in BIAS.
  for (;;ia++,ib++){
      
    char ca=charAt(a,ia);
    char cb=charAt(b,ib);

    if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
        return bias;
    } else if (!Character.isDigit(ca))
        return -1;
    else if (!Character.isDigit(cb))
        return +1;
    else if (ca < cb) {
        if (bias==0)
            bias = -1;
    }
    else if (ca > cb) {
        if (bias==0)
            bias = +1;
    }
    else if (ca==0 && cb==0)
        return bias;
  } 
}

static char charAt(String s,int i){
  // The 0 returned past the end is not a digit, which is what ends the digit and non-digit scans.
  if(i>=s.length()){
     return 0;
  }else{
     return s.charAt(i);
  }
}

// compare 2 strings naturally      
int naturalCompare(String a,String b)
{
  int ia=0, ib=0;
  int nza=0, nzb=0;
  char ca, cb;
  int result;

  // A null string sorts before a non-null one. Digit runs compare by value, e.g. "a2" against
  // "a10" gives -1 instead of the character order.
  if(null!=a && null!=b){  
      while (true)
	{
	  // only count the number of zeroes leading the last number compared
	  nza = nzb = 0;

	  ca = charAt(a, ia);
	  cb = charAt(b, ib);
      
	  // skip over leading spaces or zeros
	  while (Character.isSpaceChar(ca) || ca=='0') {
	    if (ca=='0')
	      nza++;
	    else
	      // only count consecutive zeroes
	      nza=0;
	    ca=charAt(a, ++ia);
	  }

	  while (Character.isSpaceChar(cb) || cb=='0') {
	    if(cb=='0')
	      nzb++;
	    else
	      // only count consecutive zeroes
	      nzb=0;
	    cb=charAt(b, ++ib);
	  }

	  // process run of digits
	  if (Character.isDigit(ca) && Character.isDigit(cb)) {
	    // A result of 0 means the digit runs are equal, so the scan goes on one character at a
	    // time.
	    if ((result = compareRight(a.substring(ia), b.substring(ib))) != 0)
	      {
		return result;
	      }
	  }

	  if (ca==0 && cb==0) {
	    // The strings compare the same.
	    return nza-nzb;
	  }

	  if (ca<cb) {
	    return -1;
	  } else if (ca>cb) {
	    return +1;
	  }else{
	    ++ia; ++ib;
	  }
	}
  }else if(a==null && b!=null){
       result=-1;
  }else if(a!=null && b==null){
       result=1;
  }else{
       result=0;
  }
  return result;
}

    boolean isParentHydride() {return isParentHydride;}
}
