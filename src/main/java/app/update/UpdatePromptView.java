/*
 * Drives an update prompt overlay inside a given root view. The constructor looks up the child
 * views, sets icon, label and fonts, and leaves the overlay hidden. show fills in HTML-formatted
 * texts, points the OK button at a URL and optionally lets the close button hide the overlay, then
 * makes it visible; hide disables and hides it again.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import info.quavono.netherlandspolitics.R;

public class UpdatePromptView {
    protected Context context;
    protected View rootView;
    protected TextView titleText;
    protected TextView subtitleText;
    protected TextView okButton;
    protected TextView closeButton;
    protected TextView labelText;
    protected ImageView iconView;
    Typeface primaryFont;
    Typeface secondaryFont;
    int iconResId;
    String label;

    /**
     * findViews must run before bindViews, which uses the views it finds.
     */
    public UpdatePromptView(View view, Typeface primaryFont, Typeface secondaryFont, Context context, int iconResId, String label){
        rootView = view;
        this.context = context;
        this.primaryFont = primaryFont;
        this.secondaryFont = secondaryFont;
        this.iconResId = iconResId;
        this.label = label;

        findViews();
        bindViews();
    }

    private void bindViews() {
        // consume clicks on the overlay
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        iconView.setImageResource(iconResId);
        labelText.setText(label);

        // The secondary font goes on label, title and OK button; the primary font on subtitle and
        // close button.
        labelText.setTypeface(secondaryFont);
        titleText.setTypeface(secondaryFont);
        subtitleText.setTypeface(primaryFont);
        okButton.setTypeface(secondaryFont);
        closeButton.setTypeface(primaryFont);

        hide();
    }

    public void hide() {
        // Disabling the root as well as hiding it stops it from taking clicks while gone.
        rootView.setEnabled(false);
        rootView.setVisibility(View.GONE);
    }

    /**
     * Protected so a subclass can look up views with other ids.
     */
    protected void findViews() {
        iconView = rootView.findViewById(R.id.iv_update_icon);
        labelText = rootView.findViewById(R.id.tv_update_label);
        titleText = rootView.findViewById(R.id.tv_update_title);
        subtitleText = rootView.findViewById(R.id.tv_update_subtitle);
        okButton = rootView.findViewById(R.id.tv_update_ok);
        closeButton = rootView.findViewById(R.id.tv_update_close);
    }

    /**
     * Each call replaces the texts and click listeners, so the prompt can be shown again with
     * different content.
     */
    public void show(final String title, final String text, final String buttonOkText, final String buttonCloseText, final String url, boolean hideClose){
        Log.i("MY_DEBUG", "PageDownloadApp:run");
        titleText.setText(Html.fromHtml(title));
        subtitleText.setText(Html.fromHtml(text));
        okButton.setText(Html.fromHtml(buttonOkText));
        closeButton.setText(Html.fromHtml(buttonCloseText));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    FlurryAgent.logEvent("update_ok");
                    // The OK button opens the URL in whatever activity handles a VIEW intent; if
                    // starting it fails, the error is only printed and the prompt stays open.
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    context.startActivity(viewIntent);
                }catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // With hideClose set, the view offers no close control, so the prompt can only be
        // dismissed by calling hide from code.
        if(hideClose){
            closeButton.setVisibility(View.GONE);
        }else{
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FlurryAgent.logEvent("update_close");
                    hide();
                }
            });
        }

        rootView.setEnabled(true);
        rootView.setVisibility(View.VISIBLE);
    }
}
