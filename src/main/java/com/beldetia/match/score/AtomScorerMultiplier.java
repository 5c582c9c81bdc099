/*
 * Multiplies the 0-1 scores that several atom scorers give the same atom, except that
 * Float.MAX_VALUE from any scorer is passed through as the result.
 */
package com.beldetia.match.score;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

/**
 * Multiply together 0-1 scores from multiple AtomScorers. The max value is a special case.
 */
public class AtomScorerMultiplier implements AtomScorer {
	private ImmutableCollection<AtomScorer> scorers;

	public AtomScorerMultiplier(AtomScorer first, AtomScorer... otherScorers) {
		scorers = ImmutableList.<AtomScorer> builder().add(first).add(otherScorers).build();
	}

	@Override
	public float getScore(int atomIndex) {
		float result = 1;
		for (AtomScorer scorer : scorers) {
			float score = scorer.getScore(atomIndex);
			// A MAX_VALUE from any scorer ends the loop and is returned unscaled, and later
			// scorers are not consulted.
			if (score == Float.MAX_VALUE) {
				return Float.MAX_VALUE;
			}
			result *= score;
		}
		return result;
	}
};
