/*
 * Inflates a search field into the container and reports to an optional listener. An editor action
 * sends the current text with quit false. The close icon hides the bar, then sends an empty query
 * with quit true, followed by onSearchClosed. Visibility is set on the whole container, so
 * anything else in it shows and hides along with the field.
 */
package menus;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AssetHelper;
import info.quavono.netherlandspolitics.R;

/**
 * Champ de recherche avec un bouton de fermeture.
 */
public class SearchMenu {
    LinearLayout container;
    EditText field;
    SearchListener listener = null;

    public interface SearchListener {
        void onSearchClosed();
        void onSearchChanged(String query, boolean quit);
    }

    /**
     * Attend show() pour s'afficher.
     */
    public SearchMenu(Activity activity, LinearLayout container, AssetHelper assetHelper) {
        this.container = container;
        LayoutInflater.from(activity).inflate(R.layout.menu_search, container, true);
        AssetHelper.applyTypeface(container, assetHelper.getTypeface());
        field = container.findViewById(R.id.et_search);
        // Any editor action fires the callback, not only a search key. Returning true consumes the
        // action.
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (listener != null) {
                    listener.onSearchChanged(getQuery(), false);
                }
                return true;
            }
        });
        container.findViewById(R.id.iv_search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides first, so the bar is already gone when the listener hears of the close.
                // With no listener set, closing only hides the bar.
                hide();
                if (listener != null) {
                    listener.onSearchChanged("", true);
                    listener.onSearchClosed();
                }
            }
        });
        // Leaves the bar invisible until show() is called.
        hide();
    }

    /**
     * S'affiche avec la recherche donnée.
     */
    public SearchMenu(Activity activity, LinearLayout container, AssetHelper assetHelper, String query) {
        // The chained constructor hides the bar, and show() below reveals it again with the query
        // filled in.
        this(activity, container, assetHelper);
        field.setText(query);
        show();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public String getQuery() {
        return field.getText().toString();
    }
}
