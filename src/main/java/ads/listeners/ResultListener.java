/*
 * Two callbacks report an operation's outcome: success, or failure with an error value.
 */
package ads.listeners;

public interface ResultListener {
    void onSuccess();

    void onFail(com.ironsource.sdk.data.e_2 error);
}
