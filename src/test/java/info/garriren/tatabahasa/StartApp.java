/*
 * Starts the forum server from the accounts file and routes the app's https requests to it. It
 * then launches the package's launcher activity and prints the class, toolbar title, loaded page,
 * banner visibility and visible menu items. The server is stopped in a finally block, so it stops
 * even when the launch fails.
 */
package info.garriren.tatabahasa;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;

import java.nio.file.Paths;

import forum.ForumServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric, the app's host here, launches the manifest's launcher activity
 * with the stand-ins of stubs/ (the forum's web API serving stubs/forum/accounts.txt), and prints
 * what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForumServer forum = ForumServer.start(Paths.get("stubs/forum/accounts.txt"));
        // The URL handler factory can be set only once per JVM; a later call just updates the port
        // property that the first handler reads.
        forum.routeHosts();
        try {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            // The package manager resolves the manifest's launcher activity; with none, this is
            // null, and getComponent below would throw.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
            Activity screen = Screens.launch(launch);
            // toolbar() idles the main looper first, so work the activity queued has run before
            // the menu is read.
            Menu menu = Screens.toolbar(screen).getMenu();
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) {
                // Hidden items add nothing; two visible items titled A and B give " [A] [B]".
                items.append(menu.getItem(i).isVisible() ? " [" + menu.getItem(i).getTitle() + "]" : "");
            }
            // Only VISIBLE prints shown; both INVISIBLE and GONE print hidden.
            System.out.println("Started " + launch.getComponent().getClassName()
                    + "\n  title: " + Screens.toolbar(screen).getTitle()
                    + "\n  page: " + Screens.page(screen)
                    + "\n  ad banner: " + (screen.findViewById(R.id.adView).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                    + "\n  menu:" + items);
        } finally {
            forum.stop();
        }
    }
}
