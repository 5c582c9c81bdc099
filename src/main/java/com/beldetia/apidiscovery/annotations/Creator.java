package com.beldetia.apidiscovery.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that creates an object of the API, with its place among such methods.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Creator {
    int order();
}
