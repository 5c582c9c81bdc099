package beldetia.descriptors;

/**
 * Settings of a Markush descriptor: the number of elements (atomic numbers 1..N) it counts,
 * "elements=N" in the settings string (default 118).
 */
public class MarkushDescriptorParameters {

    private int elementCount = 118;

    public MarkushDescriptorParameters(String settings) {
        if (settings != null) {
            for (String item : settings.trim().split("[\\s;]+")) {
                if (item.startsWith("elements=")) {
                    elementCount = Integer.parseInt(item.substring(9));
                }
            }
        }
    }

    public int getElementCount() {
        return elementCount;
    }
}
