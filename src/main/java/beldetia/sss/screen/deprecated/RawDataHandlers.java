/*
 * Turns screen descriptors into bytes with Java object serialization, and back again. Both methods
 * wrap failures in unchecked exceptions, so callers need no checked handling.
 */
package beldetia.sss.screen.deprecated;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Raw data of screen descriptors: Java serialization.
 */
public final class RawDataHandlers {

    private RawDataHandlers() {
    }

    public static byte[] serialize(Serializable o) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(o);
        } catch (IOException ex) {
            // The message names the class of the object being written, which shows which
            // descriptor failed.
            throw new IllegalStateException("Cannot serialize " + o.getClass().getName() + ": " + ex, ex);
        }
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException ex) {
            // Corrupt bytes and a class that cannot be found on the classpath both become an
            // IllegalArgumentException.
            throw new IllegalArgumentException("Cannot read screen data: " + ex, ex);
        }
    }
}
