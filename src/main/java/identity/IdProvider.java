/*
 * Gives the installation a lasting id kept in a file. The first call writes a random UUID to the
 * file, and every call after that reads it back.
 */
package identity;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import storage.StoreException;

/** The installation's identity, kept in a file; made (a random UUID) on first use. */
public class IdProvider {

    public static class Identity {
        private final String id;

        Identity(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private final File file;

    public IdProvider(File file) {
        this.file = file;
    }

    public synchronized Identity getCurrent() {
        try {
            // A write happens only when the file is missing, so the id survives restarts for as
            // long as the file exists.
            if (!file.exists()) {
                Files.write(file.toPath(), UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
            }
            // Trimming drops surrounding whitespace, such as a trailing newline added by hand.
            // Each call reads the file again and returns a new Identity.
            return new Identity(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            throw new StoreException("cannot read the identity", e);
        }
    }
}
