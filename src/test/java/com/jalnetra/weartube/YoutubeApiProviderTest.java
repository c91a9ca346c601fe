/*
 * Robolectric tests that run YoutubeApiProvider against a local YoutubeApiServer, started before
 * each test, with one account registered for the Robolectric application. The provider is built
 * around anonymous subclasses: every section is enabled, search limiting follows the limited
 * field, and each reloadSectionsAndVideos call on its base is counted in accountChanges. Most
 * tests sign in the way a user would, through the account chooser activity that the provider
 * starts. Then they check sections, the videos of each section type, search, ratings and sign-out
 * against the values the server answers with.
 */
package com.jalnetra.weartube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalnetra.Accounts;
import com.jalnetra.googleapis.AccountChooserActivity;
import com.jalnetra.wearlibrary.wear.util.SuggestionsRestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import youtubeapi.YoutubeApiServer;

@RunWith(RobolectricTestRunner.class)
public class YoutubeApiProviderTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Read on each limitSearchResults call, so a test can switch it partway through, as
     * searchRelatedAndVideoById does between its two searches.
     */
    private boolean limited;
    /**
     * The tests expect 1 after signing in through the chooser and 2 after shutdown(true), so a
     * change of account reloads once each time.
     */
    private int accountChanges;
    private YoutubeApiProvider provider;

    @Before
    public void start() throws IOException {
        // Runs before every test; an IOException from the server start fails the test before any
        // provider exists.
        YoutubeApiServer.start();
        Accounts.add(context, "alice@example.com", "alice-token");
        provider = new YoutubeApiProvider(context, new YoutubeApiBase(context) {
            @Override
            protected void reloadSectionsAndVideos() {
                accountChanges++;
            }
        }) {
            @Override
            protected boolean isSectionEnabled(YoutubeApiBase.YTSection section) {
                return true;
            }

            @Override
            protected boolean limitSearchResults() {
                return limited;
            }
        };
    }

    private void signInThroughTheChooser() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        provider.startAccountChooser(activity, false);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AccountChooserActivity chooser = Robolectric.buildActivity(AccountChooserActivity.class, intent).setup().get();
        // Relies on the chooser's list being the first child of the content view; any other layout
        // makes this cast fail.
        ListView accounts = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(accounts).performItemClick(0);
    }

    /**
     * Keeps the server's order, so the assertEquals calls check order as well as membership.
     */
    private static List<String> ids(List<YoutubeApiBase.YTVideo> videos) {
        List<String> ids = new ArrayList<>();
        for (YoutubeApiBase.YTVideo video : videos) {
            ids.add(video.id);
        }
        return ids;
    }

    @Test
    public void sectionsSignedOutAndSignedIn() throws IOException {
        List<String> types = new ArrayList<>();
        for (YoutubeApiBase.YTSection section : provider.loadVideoSections()) {
            types.add(section.type);
        }
        // Signed out, the sections are these five types in this order.
        assertEquals(List.of("channels", "recent", "recommended", "liked", "popular"), types);

        signInThroughTheChooser();
        assertEquals("alice@example.com", provider.getAccount());
        assertEquals(1, accountChanges);
        List<YoutubeApiBase.YTSection> sections = provider.loadVideoSections();
        // Signed in there are 60 sections: indices 0 to 55 are channels (first UCbirds, last Trail
        // Runners), and index 56 begins the other four types with recent.
        assertEquals(56 + 4, sections.size());
        assertEquals("Backyard Birds", sections.get(0).title);
        assertEquals("UCbirds", sections.get(0).id);
        assertEquals("Trail Runners", sections.get(55).title);
        assertEquals("channel", sections.get(55).type);
        assertEquals("recent", sections.get(56).type);
    }

    @Test
    public void videosOfEachSectionType() throws IOException {
        // Without an account, liked gives an empty list while popular still returns videos.
        assertEquals(List.of(), provider.loadVideos("liked", "liked"));
        assertEquals(List.of("v01", "v03", "v04", "v06", "v08"), ids(provider.loadVideos("popular", "popular")));

        signInThroughTheChooser();
        assertEquals(List.of("v05", "v01"), ids(provider.loadVideos("recent", "recent")));
        assertEquals(List.of("v07", "v09"), ids(provider.loadVideos("recommended", "recommended")));
        // For a channel section the second argument is the channel id, not the type.
        assertEquals(List.of("v04", "v05", "v06"), ids(provider.loadVideos("channel", "UCorbit")));
        assertEquals(List.of("v02"), ids(provider.loadVideos("liked", "liked")));
    }

    @Test
    public void searchRelatedAndVideoById() throws IOException {
        assertEquals(List.of("v04", "v06"), ids(provider.searchVideos("orbit", "en").videos));
        // Once limited is true, a broad query is cut to 2 videos and the result is flagged
        // isFreeVersionList.
        limited = true;
        YoutubeApiBase.SearchVideosResult capped = provider.searchVideos("the", "en");
        assertTrue(capped.isFreeVersionList);
        assertEquals(2, capped.videos.size());
        assertEquals(List.of("v05", "v06"), ids(provider.searchRelatedVideos("v04", "en").videos));

        YoutubeApiBase.YTVideo video = provider.queryVideoByID("v01");
        assertEquals("Perfect pasta in ten minutes", video.title);
        assertEquals("Kitchen Basics", video.author);
        // The expected description has its line break as <br> and the bare URL wrapped in a link.
        assertEquals("Boil, salt, stir.<br>Recipe: <a href=\"https://example.com/pasta\">https://example.com/pasta</a>", video.description);
        assertTrue(video.thumbnail.length > 0);
        // An unknown id has to raise IOException; reaching fail() means it returned normally.
        try {
            provider.queryVideoByID("missing");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void likeTogglesTheRatingAndSignOutForgetsTheAccount() throws IOException {
        signInThroughTheChooser();
        assertEquals("none", provider.getRatingOfVideo("v03"));
        // Each likeVideo call toggles: none becomes like, and a second call goes back to none.
        provider.likeVideo("v03");
        assertEquals("like", provider.getRatingOfVideo("v03"));
        provider.likeVideo("v03");
        assertEquals("none", provider.getRatingOfVideo("v03"));

        assertFalse(provider.checkReSignInRequired());
        // shutdown(true) clears the account and counts as a second account change.
        provider.shutdown(true);
        assertNull(provider.getAccount());
        assertEquals(2, accountChanges);
    }

    @Test
    public void suggestionsForAQuery() throws Exception {
        // The suggestion for "pa" comes back as the lower-cased title of v01.
        assertEquals(List.of("perfect pasta in ten minutes"), SuggestionsRestClient.call("pa", "en", SuggestionsRestClient.SCOPE_BING_YOUTUBE));
    }
}
