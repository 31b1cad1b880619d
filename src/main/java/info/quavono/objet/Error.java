/*
 * The error part of a server response: a flag, a message and a code, defaulting to false, empty
 * and 0. It has getters only.
 */
package info.quavono.objet;

/**
 * La partie erreur d'une réponse du serveur.
 */
public class Error {
    private boolean ERROR = false;
    private String ERROR_MESSAGE = "";
    private int ERROR_CODE = 0;

    public boolean isERROR() {
        return ERROR;
    }

    public String getERROR_MESSAGE() {
        return ERROR_MESSAGE;
    }

    public int getERROR_CODE() {
        return ERROR_CODE;
    }
}
