/*
 * Holds the settings for reading XYZ coordinate files: a bond-length cut-off factor, a maximum
 * connection count per element, and a flag to guess bond types. Values are collected in a
 * self-typed builder and copied into final fields by the protected constructor. The connection map
 * is copied both when built and when read, so the options object and its callers never share a
 * mutable map. The no-argument constructor yields the builder defaults.
 */
package beldetia.marvin.io.formats.xyz;

import beldetia.formats.GeneralImportOptions;
import beldetia.formats.ImportFormat;
import beldetia.formats.ImportOption;

import java.util.HashMap;
import java.util.Map;

@ImportFormat(name = "xyz")
public class XYZImportOptions extends GeneralImportOptions {

	@ImportOption(name = "bondLengthCutOff",
                  description = "Bond length cut-off. Two atoms can be connected if they are closer than the sum "
                          + "of their covalent radii times the cut-off value. Default: 1.12",
                  string = "f%s",
                  order = 0)
    private final double cutOff;
	
	@ImportOption(name = "connectionOrder",
                  description = "Set maximum number of connections for element Z.\n"
                          + "Example: \"{f1.4,C4,H1}\". This setting increases the cut-off value, but does not "
                          + "let Carbons to have more than 4 connections, and Hydrogen atoms to have more than 1 "
                          + "connection.",
                  string = "{%s%s,}",
                  order = 1)
	private final Map<String, Integer> connectionMap;
	
	@ImportOption(name = "guessBonds",
                  description = "Try to guess bond types, atom charges and implicit Hydrogen atoms "
                          + "from atom distances and valence rules.\n"
                          + "Warning: This is an experimental feature since Gaussian Cube files do not contain bond "
                          + "information.",
                  string = "b",
                  order = 2)
	private final boolean guessBonds;
	
	/// Builder Pattern, for better parameter control ------------- ------------- ------------- ------------- ----------

	/**
	 * Usage example: XYZImportOptions o = XYZImportOptions.builder()
	 * 			.bondCutOff(2.0)
	 * 			.guessBonds(false)
	 * 			.build()
	 */
	public static abstract class Builder<T extends Builder<T>> extends GeneralImportOptions.Builder<T> {
        /**
         * Default factor, the same 1.12 named in the option description; with covalent radii
         * summing to 1.5, two atoms are connectable below 1.5 * 1.12 = 1.68.
         */
        private double cutOff = 1.12;
        /**
         * Stays mutable for the life of the builder; build copies it, so entries added after a
         * build do not reach options already built.
         */
        private HashMap<String, Integer> connectionMap = new HashMap<String, Integer>();
        private boolean guessBonds = false;

        @Override
        public XYZImportOptions build() {
            return new XYZImportOptions(this);
        }

        public T bondCutOff(double cutOff) {
            this.cutOff = cutOff;
            return self();
        }

        /**
         * Uses HashMap.put, so a repeated element key replaces the earlier limit and the last call
         * wins.
         */
        public T addMaximumConnectionRestrictionForElement(String element, int maxConnections) {
            this.connectionMap.put(element, maxConnections);
            return self();
        }

        public T addMaximumConnectionRestrictionsForElements(Map<String, Integer> map) {
            for (Map.Entry<String, Integer> e : map.entrySet()) {
                // The value is unboxed to int here, so a map holding a null limit throws
                // NullPointerException partway through, after earlier entries were already added.
                addMaximumConnectionRestrictionForElement(e.getKey(), e.getValue());
            }
            return self();
        }

        public T guessBonds(boolean guess) {
            this.guessBonds = guess;
            return self();
        }
    }

	/**
	 * Closes the recursive generic with itself, so self() and every chained setter return
	 * Builder2.
	 */
	private static class Builder2 extends Builder<Builder2> {
		@Override
		public Builder2 self() {
			return this;
		}
	}

	/**
	 * Callers get the wildcard type and can chain setters without naming the private subclass.
	 */
	public static Builder<?> builder() {
		return new Builder2();
	}

	/// Constructor------------- ------------- ------------- ------------- ------------- ------------- ------------

	public XYZImportOptions() {
		this(XYZImportOptions.builder());
	}

	/**
	 * Reads the builder's private fields directly, which Java allows because the builder is nested
	 * in this class.
	 */
	protected XYZImportOptions(Builder builder) {
		super(builder);
		this.cutOff = builder.cutOff;
		this.connectionMap = new HashMap<String, Integer>(builder.connectionMap);
		this.guessBonds = builder.guessBonds;
	}
	
	/// Getters------------- ------------- ------------- ------------- ------------- ------------- ------------- ----
	public double getCutOff() {
		return cutOff;
	}

	public Map<String, Integer> getMaxConnectionsOfElements() {
		// Returns a fresh HashMap, so changes made by the caller leave the stored limits
		// unchanged.
		return new HashMap<String, Integer>(connectionMap);
	}

	public boolean isGuessBonds() {
		return guessBonds;
	}
}
