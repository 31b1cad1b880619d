package ads;

/**
 * Les vues qui portent les bannières de l'app.
 */
public abstract class AdConfig {
    public final String placement;

    public interface Listener {
    }

    public AdConfig(String placement) {
        this.placement = placement;
    }

    public abstract int getPrimaryAdViewId();

    public abstract int getSecondaryAdViewId();

    public abstract int getTertiaryAdViewId();
}
