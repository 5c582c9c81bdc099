package com.beldetia.search;

/**
 * The aromatization a searcher applies to its target before matching.
 */
public enum AromatizationMethod {
    /** The general (Daylight-like) aromaticity model, CdkConverter.aromatize. */
    GENERAL
}
