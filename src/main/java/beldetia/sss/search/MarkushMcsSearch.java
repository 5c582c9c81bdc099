package beldetia.sss.search;

import beldetia.sss.search.molstack.MolStack;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An extension for the MCS search for the Markush MCS algorithm.
 */
public class MarkushMcsSearch extends HomologySGSearch {
	
	/** Index of the imaginary atom. */
	private int imagIndex = Integer.MAX_VALUE;
	
	/** Stores the lowest found penalty. */
	private long lowestPenalty = Long.MAX_VALUE;
	
	/** Contains the length of the graph union walks (minus one) for target atoms. */
	private int[] graphUnionWalkLenV = null;
	
	/** Weight of the penalty for mapping a query atom to the imaginary atom. */
	private final int imagAtomPenalty = 30;
	
	/** The hitList of the found maps. */
	private ArrayList<SearchHit> hitList = null;
	
	/** index of the hit in hitList that will be returned. */
	private int lastHitInd = -1;
	
	/** Whether to check commutativity. */
	private final boolean isCheckingCommutativity = false;
	
	/** Ratio of non-matched ones in a map. Used by {@link #findNextSNforThisQN(int)}. */
	private final float maxPropOfNonMatched = 0.3f;
	
	public MarkushMcsSearch() {
		super();
		// The zero line (every query atom mapped to the 
		// imaginary atom) is not accepted.
		isZeroLineProhibited = true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reallySetQueryMolStack(MolStack molStack) {
		super.reallySetQueryMolStack(molStack);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSearchOptions(SearchOptions searchOptions) 
			throws SearchException {
		// Runs after super, so these two settings override the caller's options. Query order is
		// kept because the map and penalty checks use the depth position as the query atom index.
		super.setSearchOptions(searchOptions);
		this.searchOptions.setSearchType(2);
		this.searchOptions.setKeepQueryOrder(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SearchHit findFirstHit() throws SearchException {
		// All hits are gathered first. isValidHit accepts only penalties strictly below every
		// earlier one, so the list runs from highest to lowest penalty and the last entry is the
		// best.
		stopping = false;
		init();
		// Collecting all hits; they are returned starting from the last one.
		SearchHit hit = null;
		hitList = new ArrayList<SearchHit>();
		while ((hit = super.findNextHit()) != null) {
			hitList.add(hit);
		}
		// No hit at all gives null.
		if (hitList.size() == 0) {
			lastHitInd = -1;
			return null;
		}
		lastHitInd = hitList.size() - 1;
		return hitList.get(lastHitInd);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public SearchHit findNextHit() throws SearchException {
		// The search was not yet started: do a regular search.
		if (hitList == null) {
			return findFirst0();
		}
		// Walks back toward higher-penalty hits. Once index 0 has been returned, the next call
		// returns null.
		if (lastHitInd > 0) {
			return hitList.get(--lastHitInd);
		} else {
			return null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void clearRowColumn(int qAtom, int tAtom) {
		boolean targetHgOrMCS = isHomologyAtom(tAtom) || tAtom == imagIndex;
   	    boolean queryHg = isOtherAtomHomology(qAtom);
   	    // The row and column should not be cleared if there is a hg atom. Since 
   	    // tgt_atom- > hg_atom, tgt_atom- > imag_atom is possible, or when 
   	    // hg_atom- > tgt_atom maybe qry_atom- > imag_atom is possible.
   	    if (!queryHg) {
            map.clearRowExcept(qAtom, tAtom);
        }
	    if (!targetHgOrMCS) {
            map.clearColumnExcept(qAtom, tAtom);
        }
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void initMaps() throws SearchException {
		// Resets the penalty cache for the new target before the maps are built.
		init();
		// An imaginary (dummy) atom is added to every target.
		strAtoms++;
		// The imaginary atom takes the last slot: with 8 real target atoms, strAtoms becomes 9 and
		// imagIndex becomes 8.
		imagIndex = strAtoms - 1;
		super.initMaps();
	}
	
	/**
	 * Mapping for the next call of the search must be clean,
	 * so all the parameters needed for the search must be set
	 * again.
	 */
	private void init() {
		lowestPenalty = Long.MAX_VALUE;
		graphUnionWalkLenV = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean statCheck() {
		// Statistical checks are disabled.
		return true;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    protected boolean compareHydrogens(int queryAtom, int targetAtom) {
    	// Hydrogens are not compared.
    	return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    protected boolean compareAtoms(int queryAtom, int targetAtom) 
    		throws SearchException {
		// The mapping of a query atom to the imaginary atom is always possible.
		if (targetAtom == imagIndex) {
			return true;
		}
		return super.compareAtoms(queryAtom, targetAtom);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getUserDefParent(int t) {
		// Parent of the imaginary atom is irrelevant.
		if (t == imagIndex) {
			return -1;
		}
		return super.getUserDefParent(t);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isUnMappableHit(int i) {
		// The imaginary atom is always unmappable in a hit.
		if (i == imagIndex) {
			return true;
		}
		return super.isUnMappableHit(i);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean canBeNonMapped(int currAtom) {
		// A query atom can stay unmapped if it can be mapped
		// to the imaginary atom.
		return map.getMap(currAtom, imagIndex);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean findNextSNforThisQN(int d) {
		// A candidate that fails the penalty tests is removed from the map, but true is still
		// returned so the search moves on to the next candidate.
		if (super.findNextSNforThisQN(d)) {
			if (!isCommutativityOK()) {
				map.clearMap(d, idx[d]);
			}
			long penalty = getPenaltyOfMap();
			// The penalty must beat the best hit so far and stay under the non-matched limit. With
			// 10 query atoms the limit is 10 * 30 * 0.3 = 90.
			if (lowestPenalty > penalty) {
				// Test also here the limit of non-matched query atoms. 
				if (penalty < qryAtoms * imagAtomPenalty * maxPropOfNonMatched) {
					return true;
				} 
			}
			// Lowest penalty or the max. prop. of non-matched atoms is exceeded.
			map.clearMap(d, idx[d]);
			return true;
		} 
		return false;
	}
	
	private boolean isCommutativityOK() {
		// The option is switched off currently.
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isCompatibleIdx(int d) {
		if (idx[d] == imagIndex) {
			// The imaginary atom is compatible with any mapping.
			return true;
		}
		return super.isCompatibleIdx(d);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean canSkipCTChecking(int ta1, int ta2, int ta3, int ta4) {
		// If any of the four atoms is the imaginary atom, the check is skipped.
		if (ta2 != imagIndex && ta3 != imagIndex
                && ta1 != imagIndex && ta4 != imagIndex) {
			return super.canSkipCTChecking(ta1, ta2, ta3, ta4);
		} else {
			return true;
		}
		
	}
	
	/**
	 * Penalty of a mapping is the sum of the penalties of the target atoms
	 * used by the query atoms. Mapping to the imaginary atom by any query
	 * atom has a predefined penalty. 
	 *
	 * @return the penalty of the actual map sequence
	 */
	private long getPenaltyOfMap() {
		// Depths below depth read their target as idx[i] - 1. The current depth reads idx[depth]
		// as it is.
		long penalty = 0;
		for (int i = 0; i < depth; i++) {
			penalty += getPenalty(this.idx[i] - 1);
		}
		if (depth < queryData.searchData.getAtomCount()) {
			penalty += getPenalty(this.idx[depth]);
		}
		// Query atoms not yet mapped: the lowest penalty among
		// their possible target atoms is counted.
		for (int i = depth + 1; i < queryData.searchData.getAtomCount(); i++) {
			// Starts at the imaginary penalty, so a query atom with no allowed real target adds
			// 30.
			long atomPenalty = imagAtomPenalty;
			for (int t = 0; t < searchData.getAtomCount(); t++) {
				if (map.getMap(i, t)) { 
					long p = getPenalty(t);
					if (p < atomPenalty) {
						atomPenalty = p;
					}
				}
			}
			penalty += atomPenalty;
		}
		return penalty;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isValidHit(SearchHit hit) throws SearchException {
		// The hit is valid if it fulfills the requirements in
		// super.isValidHit() and its penalty is lower than the lowest.
		long penalty = getPenaltyOfMap();
		// Ties are rejected too, so accepted hits have strictly falling penalties. lowestPenalty
		// drops only after super.isValidHit accepts the hit.
		if (penalty >= lowestPenalty) {
			return false;
		}
		boolean validationRes = super.isValidHit(hit);
		if (validationRes) {
			lowestPenalty = penalty;
		}
		return validationRes;
	}
	
	/**
	 * Returns the penalty value for using atom i of the target molecule in the mapping.
	 * 
	 * @param i atom number
	 * @return the penalty of mapping an atom to the target
	 */
	private long getPenalty(int i) {
		// The imaginary atom never touches the cache.
		if (i == imagIndex) {
			return imagAtomPenalty;
		}
		if (graphUnionWalkLenV == null) {
			// Lazily initialized with undefined values (-1).
			graphUnionWalkLenV = new int[searchData.getAtomCount()];
			Arrays.fill(graphUnionWalkLenV, -1);
		}
		// The walk length minus one is cached per target atom, with -1 meaning "not yet computed".
		// A walk of 4 entries costs 3, and a single-entry walk costs 0.
		if (graphUnionWalkLenV[i] == -1) {
			int sgIndex = atomIdxInAtomsArray[i];
			graphUnionWalkLenV[i] = sg.getGraphUnionWalk(sgIndex).length - 1;
		}
		return graphUnionWalkLenV[i];
	}
	
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean testNode(int i, int j) throws SearchException {
        boolean mapHasChanged = false;
        
        // The imaginary atom has no bonds, so its column is never pruned here.
        if (j == imagIndex) {
        	return false;
        }
        
        int qi = queryData.bondidx[i];
        int si = bondidx[j];
        // Combined bond counts of the query and target atoms:
        int hashCode;
        // Packs both bond counts into one key, 16 per query bond: 1 query bond and 3 target bonds
        // give 19. Target counts of 16 or more cannot be packed and fall to the general case.
        if (bondCounts[j] < 16) {
            hashCode = queryData.bondCounts[i] * 16 + bondCounts[j];
        } else {
            hashCode = -1;
        }
        switch (hashCode) {
        	// A query atom with no bonds has nothing to check, so the map is left as is.
        	case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                return false;
            // Single query bond: the mapping stays if any target bond fits, or if the query
            // neighbour can map to homology atom j.
            case 17: //1 1
                if (!areCompatibleBondsAndMapped(qi, si) && !isMappableToHomology(queryData.bto[qi], j)) {
                    mapHasChanged = true;
                    map.clearMap(i, j);
                }
                break;
            case 18: //1 2
                if (!areCompatibleBondsAndMapped(qi, si) && !areCompatibleBondsAndMapped(qi, si + 1)
                		&& !isMappableToHomology(queryData.bto[qi], j)) {
                    mapHasChanged = true;
                    map.clearMap(i, j);
                }
                break;
            case 19: //1 3
                if (!areCompatibleBondsAndMapped(qi, si) && !areCompatibleBondsAndMapped(qi, si + 1)
                && !areCompatibleBondsAndMapped(qi, si + 2) && !isMappableToHomology(queryData.bto[qi], j)) {
                    mapHasChanged = true;
                    map.clearMap(i, j);
                }
                break;
            case 20: //1 4
                if (!areCompatibleBondsAndMapped(qi, si) && !areCompatibleBondsAndMapped(qi, si + 1)
                        && !areCompatibleBondsAndMapped(qi, si + 2) && !areCompatibleBondsAndMapped(qi, si + 3)
                        && !isMappableToHomology(queryData.bto[qi], j)) {
                    mapHasChanged = true;
                    map.clearMap(i, j);
                }
                break;
            default:
                // Backtracking over the query bonds. ind[dep] is the next target bond position to
                // try for query bond dep, and usd marks target bonds already taken.
                int dep = 0;
                boolean notFinishedBacktrack = true;
                Arrays.fill(queryData.ind, 0);
                Arrays.fill(usd, 0, usdLength, false);
                boolean found = false;
                while (notFinishedBacktrack) {
                    if (dep < queryData.bondCounts[i]) {
                        if (queryData.ind[dep] < usdLength) {
                        	if (isMappableToHomology(queryData.bto[qi + dep], j)) {
                        		// A neighbour mappable to the homology atom
                        		// is accepted without checking the bonds.
                        		queryData.ind[dep] = usdLength;
                                found = true;
                        	} else {
                        		found = false;
	                            while (!found && queryData.ind[dep] < bondCounts[j]) {
	                                found = !usd[queryData.ind[dep]]
	                                        && areCompatibleBondsAndMapped(qi + dep, si + queryData.ind[dep])
	                                        && isCompatibleWithTheRest(dep, si, bto[si + queryData.ind[dep]]);
	                                queryData.ind[dep]++;
	                            }
                        	}
                            // A neighbour that may map to the imaginary atom is accepted without a
                            // target bond, but only if the query atom keeps another neighbour.
                            if (!found && map.getMap(queryData.bto[qi + dep], imagIndex)
                            		 && hasOtherNeighNotMatchedToMCS(i, qi, dep, j)) {
                                queryData.ind[dep] = usdLength;
                                found = true;
                            }
                        }
                        if (found) {
                            // Moves ind[dep] back onto the bond just taken. In the
                            // accepted-without-bond cases it becomes usdLength - 1, which
                            // hasOtherNeighNotMatchedToMCS treats as unmatched.
                            queryData.ind[dep]--;
                            usd[queryData.ind[dep]] = true;
                            dep++;
                        } else {
                            //Backstep (backtracking)
                            queryData.ind[dep] = 0;
                            dep--;
                            if (dep >= 0) {
                                usd[queryData.ind[dep]] = false;
                                queryData.ind[dep]++;
                            } else {
                                // Every combination failed, so query atom i cannot map to j.
                                map.clearMap(i, j);
                                mapHasChanged = true;
                                notFinishedBacktrack = false;
                            }
                        }
                    } else {
                        notFinishedBacktrack = false;
                        //The query edge is compatible.
                    }
                }
        }
        // Keeps the homology matcher of j in step with the map once query atom i is excluded.
        if (!map.getMap(i, j)) {
        	if (isHomologyAtom(j)) {
                homologyMatchers[j].prohibitMatching(i);
        	}
        }
        return mapHasChanged;
    }
    
    /**
     * Decides whether query atom {@code q} has another neighbour besides
     * the one at position {@code d}, or a neighbour mappable to the
     * homology atom {@code t}.
     * 
     * @param q the query atom index
     * @param qi index of the query atom's first bond  
     * @param d the position of the currently checked query bond 
     * @param t the target atom index
     * @return true if such a neighbour is found
     */
    private boolean hasOtherNeighNotMatchedToMCS(int q, int qi, int d, int t) {
    	for (int n = 0; n < queryData.bondCounts[q] ; n++) {
    		// && binds tighter than ||, so a neighbour mappable to the homology atom counts even
    		// at position d.
    		if (queryData.ind[n] != usdLength - 1 && n != d
    				|| isMappableToHomology(queryData.bto[qi + n], t)) {
    			return true;
    		}
    	}
		return false;
    }
    
    /**
     * Mapping of q to the homology atom considered as a specific hit atom.
     * 
     * @param q query atom index
     * @param t target atom index
     * @return true of q is mappable to the homology atom
     */
    private boolean isMappableToHomology(int q, int t) {
    	return isHomologyAtom(t) && map.getMap(q, t); 
    }

	/**
     * Determines whether the query atom q can be mapped to the 
     * imaginary atom.
     * 
     * @param q atom index
     * @return true if the query atom is mappable to the imaginary atom
     */
    private boolean isMappableToMCSAtom(int q) {
    	return map.getMap(q, imagIndex);
    }
   
    /**
	 * Every matched query atom should be mapped to the tgt atom
	 * belonged to their position or to the imaginary atom.
	 * 
	 * @return true if all checked mappings are OK
	 */
    @Override
	protected boolean checkMapOfMatched() {
		for (int i = 0; i < depth; i++) {
			// A query atom that lost its target passes if it may still map to the imaginary atom.
			// Otherwise the zero-line flag is raised.
			if (!map.getMap(i, idx[i]-1) && !isMappableToMCSAtom(i)) {
				foundZeroLineInMap = true;
				return false;
			} else {
				continue;
			}
		}
		return true;
	}
    
}
