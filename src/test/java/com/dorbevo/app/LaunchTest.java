/*
 * Drives a cold start under Robolectric. With Kuwait stored as the city, the test launches the
 * splash screen and idles until it starts its next activity. It takes that activity as
 * MainActivity and waits until the catalogs grid has items. It then checks that Falcon Motors is
 * among the grid's texts.
 */
package com.dorbevo.app;

import android.support.v7.widget.RecyclerView;

import com.dorbevo.app.ui.activities.MainActivity;
import com.dorbevo.app.ui.activities.SplashActivity;
import com.dorbevo.kilshayapp.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestBase {

    /** The launcher intent with a stored city reaches the main screen, whose tab fills with the city's catalogs. */
    @Test
    public void launcherReachesMainScreenFilledWithCatalogs() {
        setKuwait();

        SplashActivity splash = launch();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash, MainActivity.class);
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.recyclerViewFragmentCatalogs);
        idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        idleFor(1000);
        assertTrue(texts(grid).toString(), texts(grid).contains("Falcon Motors"));
    }
}
