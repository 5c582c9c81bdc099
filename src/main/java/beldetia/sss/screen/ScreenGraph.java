/*
 * Builds a byte fingerprint by walking every path of up to a given number of edges from each node
 * of a graph and passing each step's values to overridable hooks. gWalk copies the visited node
 * and edge lists on every call, so sibling branches do not see each other's steps. The hook
 * defaults return fixed values or do nothing.
 */
package beldetia.sss.screen;

import beldetia.struc.CGraph;
import beldetia.struc.CNode;

import java.util.ArrayList;

public class ScreenGraph 
{
	/**
	 * Only the CGraph constructor sets this field, and getFingerprint casts it to CGraph.
	 */
	Object graph; //molecule
	byte[] fingerprint;
	boolean ignoreH = true;
	
	public ScreenGraph(CGraph g, int numberOfBytes) 
	{
		this.graph = g;
		this.fingerprint = new byte[numberOfBytes];
	}

	public ScreenGraph(int numberOfBytes) 
	{
		this.fingerprint = new byte[numberOfBytes];
	}

	public ScreenGraph(int numberOfBytes, boolean ignH) 
	{
		this.fingerprint = new byte[numberOfBytes];
		ignoreH = ignH;
	}
	
	public ScreenGraph() 
	{
		this(1024); //default
	}
	
	//ez a metodus a final fingerprintet szamolja
	public byte[] getFingerprint(int numberOfEdges, int numberOfOnes)
	{
		// Returns the fingerprint field itself rather than a copy, and does not clear it before
		// walking.
		ArrayList nullv = new ArrayList();			
		
		for (int i = 0; i<((CGraph)this.graph).getNodeCount(); i++)
			gWalk(((CGraph)this.graph).getNode(i), nullv, nullv, numberOfEdges, numberOfOnes, 1, 0);			

		ringcalculation();
		
		return this.fingerprint;		
	}
		
	//ez a metodus vegigjarja a molekula grafot es 
	//meghivja a fingerprint-et minden bejart atomra
	void gWalk(CNode nd, ArrayList usedb, ArrayList usedn, int edgeno, int bitnb, long summa1, long summa2)
	{
		CNode nd1 = null;		
		int NumberOfOnes = bitnb;	
		ArrayList usednhere = (ArrayList)usedn.clone();
		ArrayList usedbhere= (ArrayList)usedb.clone();
			
				
		usednhere.add(nd);
		
		
		
		if (checkAny(nd, usedbhere) && notH(nd, ignoreH))			
		{					
			NumberOfOnes--;
			summa1 = calcSumm1(usedbhere, usednhere, summa1);
			// summa2 is updated only while the ones budget, less one for this node, stays
			// positive. fingerprint still receives the original bitnb.
			if (NumberOfOnes>0) summa2 = calcSumm2(usedbhere, usednhere, summa2);
				
			fingerprint(bitnb, summa1, summa2);
			
			if (edgeno>0)
			{
				for (int c = 0; c<nd.getEdgeCount(); c++)
				{
					if(!usedb.contains(nd.getEdge(c)))
					{						
						usedbhere.add(nd.getEdge(c));
						nd1 = nd.getEdge(c).getOtherNode(nd);
						gWalk(nd1, usedbhere, usednhere, edgeno-1, bitnb, summa1, summa2);
						// Removing the edge after the recursive call returns usedbhere to its
						// earlier state for the next sibling edge.
						if (usednhere.size()>0) usedbhere.remove(usedbhere.size()-1);
					}
				}
			}		
		}		
	}
	
	//az alabbiakat implementalni kell
	long calcSumm1(ArrayList b, ArrayList n, long sum1)
	{return 1;}
	
	long calcSumm2(ArrayList b, ArrayList n, long sum2)
	{
		return 0;
	}
	
	long calcSumm1test(ArrayList b, ArrayList n, long sum1)
	{
		return 1;
	}
	
	void ringcalculation(){};
	void fingerprint(int bitnumber, long sum1, long sum2){}
	void fingerpTest(ArrayList b, ArrayList n, int bitnumber){}
	boolean checkAny(CNode nod, ArrayList edg){return true;}
	boolean notH(CNode nod, boolean ignore){return true;}	
}
