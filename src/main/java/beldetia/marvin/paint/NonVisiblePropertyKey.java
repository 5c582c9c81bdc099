/*
 * Enumerates property keys whose string form is a namespaced output name, and lets callers test
 * whether any key string matches one of them; toString returns that output name rather than the
 * constant name, and that is what the lookup compares against.
 */
package beldetia.marvin.paint;

public enum NonVisiblePropertyKey {
  
  GRAPHICAL_PROPERTY_FORMATTED_LABEL ("graphicalMarvinProperty::FormattedLabel"),
  GRAPHICAL_PROPERTY_FORMATTED_LEFT_LABEL ("graphicalMarvinProperty::FormattedLeftLabel"),
  GRAPHICAL_PROPERTY_FORMATTED_RIGHT_LABEL ("graphicalMarvinProperty::FormattedRightLabel"),
  GRAPHICAL_PROPERTY_LABEL_ALIGNMENT ("graphicalMarvinProperty::LabelAlignment"),
  GRAPHICAL_PROPERTY_AROMATIC_RING_BOND ("graphicalMarvinProperty::AromaticRingBond"),
  GRAPHICAL_PROPERTY_AROMATIC_RING_DATA ("graphicalMarvinProperty::AromaticRingData"),
  GRAPHICAL_PROPERTY_BOND_ALIGNMENT ("graphicalMarvinProperty::BondAlignment"),
  INTERNAL_PROPERTY_UID ("internalPropertyKey::UID"),
  INTERNAL_PROPERTY_DOCUMENT_REFERENCE ("internalPropertyKey::DocumentReference");
  
  private final String outputName;

  NonVisiblePropertyKey(String outputName) {
    this.outputName = outputName;
  }
  
  public String toString() {
    return outputName;
  }

  /**
   * Scans every constant and compares output names, not enum names, so "INTERNAL_PROPERTY_UID"
   * gives false while "internalPropertyKey::UID" gives true; a null key matches nothing and yields
   * false.
   */
  public static boolean isNonVisiblePropertyKey(String key) {
    for (NonVisiblePropertyKey pk: NonVisiblePropertyKey.values())
      if (pk.toString().equals(key))
        return true;
    
    return false;
  }
}
