/*
 * Unchecked exception that carries a message together with its underlying cause.
 */
package storage;

public class StoreException extends RuntimeException {

    public StoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
