package app.util;

public class TagExtractor {

    /**
     * Retourne le texte entre le premier start et le end qui le suit, "" si l'un manque.
     */
    public String extractBetween(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return "";
        }
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }
}
