package core;

/**
 * Erreur renvoyée par le serveur avec un code.
 */
public class ApiException extends Exception {
    public final int code;

    public ApiException(String message, int code) {
        super(message);
        this.code = code;
    }
}
