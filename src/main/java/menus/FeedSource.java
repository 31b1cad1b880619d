package menus;

public class FeedSource {

    /**
     * Fenêtre de temps des articles : direct, jour, semaine, mois.
     */
    public enum FeedMode { LIVE, DAY, WEEK, MONTH }
}
