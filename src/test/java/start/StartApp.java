/*
 * Drives one full launch against a local HTTP server, whose address is published as system
 * properties before the activity is built. The test then runs the main looper until the article
 * list has rows. It lays the window out at a fixed 1080×1920 size, walks the view tree to print
 * the visible text, and draws the same tree into a PNG before stopping the server.
 */
package start;

import static support.Await.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;
import stubs.NewsServer;

/**
 * The start: runs the stand-in server and GestionActivity in Robolectric as a first launch,
 * prints the texts the screen shows and saves it to target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then reports the port that was bound.
        NewsServer server = NewsServer.start(0);
        System.setProperty("news.api.url", server.baseUrl() + "/api/");
        System.setProperty("gestion.api.url", server.baseUrl() + "/gestion/");
        // A fixed ANDROID_ID keeps the device identity the same on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
        Robolectric.setupContentProvider(PicassoProvider.class);
        GestionActivity activity = Robolectric.buildActivity(GestionActivity.class).setup().get();
        // Polls for up to 10 s, running pending main-thread work each time, until the list exists
        // and has at least one row.
        await(() -> {
            RecyclerView list = activity.findViewById(R.id.listView_articles);
            return list != null && list.getChildCount() > 0;
        });
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 1080×1920, so the printed tree and the bitmap below
        // share one size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // The quality value 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        server.stop();
    }

    /**
     * Prints depth-first in child order; a view that is not VISIBLE is skipped with all its
     * children, even children that are visible themselves.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
