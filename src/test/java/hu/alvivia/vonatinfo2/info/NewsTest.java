/*
 * Opens the MÁVINFORM news from the drawer's Travel group and checks the article titles with their
 * day labels and times. It then opens one article and checks both the HTML it loads and the web
 * page that its menu item loads into the same web view.
 */
package hu.alvivia.vonatinfo2.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.NewsActivity;

/** The news (MÁVINFORM) from the drawer: the list of articles, then one article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NewsTest {

    @Test
    public void newsListOpensAnArticle() {
        AppHost host = new AppHost();
        host.start();
        // The HÉV notice and the service messages of the main screen.
        while (host.dialog() != null) {
            host.tap("OK");
        }
        host.home();
        host.tap("Travel");
        host.tap("MÁVINFORM news");

        String list = host.screen();
        assertTrue(list, list.contains("Track works between Cegléd and Szolnok\nToday 00:05\n"));
        assertTrue(list, list.contains("More seats on the Balaton trains\nYesterday 18:30\n"));
        assertTrue(list, list.contains("New timetable from December\n"));

        host.tap("More seats on the Balaton trains");
        WebView page = host.current(NewsActivity.class).findViewById(R.id.activityNews_wviewNews);
        // The article arrives as data with a base URL, not as a URL, so its text is read from the
        // shadow's last loadDataWithBaseURL call.
        String article = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(article, article.contains("two more second-class carriages"));

        host.menu("Open web page");
        // The menu item loads the article's web address into the same web view.
        assertEquals("https://www.transit-operator.example/news/1002", shadowOf(page).getLastLoadedUrl());
    }
}
