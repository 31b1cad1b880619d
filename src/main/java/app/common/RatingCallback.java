/*
 * Callback with one method, onRatingYes, taking no argument and returning nothing.
 */
package app.common;

public interface RatingCallback {
    void onRatingYes();
}
