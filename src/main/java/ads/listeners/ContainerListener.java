/*
 * Callbacks a container reports for orientation changes, back-button presses and close requests.
 */
package ads.listeners;

public interface ContainerListener {
    void onOrientationChanged(String orientation, int orientations);

    boolean onBackButtonPressed();

    void onCloseRequested();
}
