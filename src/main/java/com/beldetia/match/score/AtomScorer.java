package com.beldetia.match.score;

/**
 * Scores atoms by index; Float.MAX_VALUE is a special value that wins over any other score.
 */
public interface AtomScorer {

    float getScore(int atomIndex);
}
