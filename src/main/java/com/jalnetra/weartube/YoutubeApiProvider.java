/*
 * Fetches YouTube data through the Google YouTube client and turns each result into the wrapper's
 * YTVideo and YTSection records, downloading every thumbnail into a byte array on the way. The
 * constructor stores ytApi and runs the base class init, and every query goes through the yt
 * client that createApi builds from the credential initializer it receives. The signed-in account
 * name lives in private SharedPreferences, and whether it is present decides which sections
 * loadVideoSections offers and which section types loadVideos actually queries. Most list loaders
 * share one pattern: a single API call, then a walk over the items in which any item whose fields
 * throw is dropped, with createYTVideo building each record. Subclasses decide which sections are
 * enabled and whether search results are cut short.
 */
package com.jalnetra.weartube;

import android.content.Context;

import com.jalnetra.googleapis.GoogleApiProviderBase;
import com.jalnetra.util.KeyUtil;
import com.jalnetra.util.TextToHyperText;
import com.jalnetra.weartube.YoutubeApiBase.SearchRelatedVideosResult;
import com.jalnetra.weartube.YoutubeApiBase.SearchVideosResult;
import com.jalnetra.weartube.YoutubeApiBase.YTSection;
import com.jalnetra.weartube.YoutubeApiBase.YTVideo;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Activity;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoGetRatingResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoRating;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Access to the YouTube Data API for Android
 */
public abstract class YoutubeApiProvider extends GoogleApiProviderBase {

    /**
     * The two key parts are used only together, passed to KeyUtil.makeKey, and the value it builds
     * is set as the key on each request that calls setKey.
     */
    private static final String KEY1 = "YOUR_API_KEY_PART_1";
    private static final String KEY2 = "YOUR_API_KEY_PART_2";

    /**
     * Number of uploads asked for per subscribed channel when loadVideos handles a "channel"
     * section; the other section loaders ask for a fixed 5 instead.
     */
    private static final int VIDEOS_PER_SECTION = 5;

    /**
     * Assigned by createApi and null until then, so any query made before that point fails with a
     * NullPointerException.
     */
    private YouTube yt;

    /**
     * Held only so that onAuthorizedAccountChanged can ask the wrapper to reload its sections and
     * videos.
     */
    private final YoutubeApiBase ytApi;

    /**
     * Create an instance of the Youtube API provider.
     * @param context Android context
     * @param ytApi Youtube API wrapper that is notified when the authorized account changes
     */
    public YoutubeApiProvider(Context context, YoutubeApiBase ytApi) {
        // The base class gets the context first; getAccount and setAccount later read it through
        // the inherited context field.
        super(context);

        this.ytApi = ytApi;

        // ytApi is assigned before init, so onAuthorizedAccountChanged can already use it even if
        // init leads to that callback.
        init();
    }

    /**
     * Get the name of the currently logged in Google account, or null if not logged in.
     * @return Name of Google account, or null
     */
    @Override
    public String getAccount() {
        // Reads the "Account" entry of the private "YoutubeApi" preferences file; a missing entry
        // yields null, which the rest of the class treats as signed out.
        return context.getSharedPreferences("YoutubeApi", Context.MODE_PRIVATE).getString("Account", null);
    }

    /**
     * Set the name of the Google account to use, or null if the user is not logged in.
     * @param accountName Name of Google account, or null
     */
    @Override
    protected void setAccount(String accountName) {
        // commit writes synchronously, so a getAccount call straight afterwards sees the new
        // value; passing null removes the entry, making getAccount return null again.
        context.getSharedPreferences("YoutubeApi", Context.MODE_PRIVATE).edit().putString("Account", accountName).commit();
    }

    /**
     * Get a list of the Youtube scopes we need
     */
    @Override
    protected List<String> getScopes() {
        // Both the read-only and the full scope are requested; the full scope covers write calls
        // such as the rate request in likeVideo.
        return Arrays.asList("https://www.googleapis.com/auth/youtube.readonly",
                             "https://www.googleapis.com/auth/youtube"
                            );
    }

    /**
     * Callback function that is invoked when the user's account has changed (due to the user logging in or out)
     */
    @Override
    protected void onAuthorizedAccountChanged() {
        // Any sign-in or sign-out makes the wrapper rebuild its sections, since loadVideoSections
        // returns a different list depending on getAccount.
        ytApi.reloadSectionsAndVideos();
    }

    /**
     * Create the Google YouTube API object using the given HTTP credentials
     */
    @Override
    protected void createApi(HttpRequestInitializer credential) {
        // The root URL can be redirected through the weartube.youtube.root system property,
        // otherwise the library default is used; every request made through yt passes through the
        // given credential initializer.
        yt = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), credential).setApplicationName("WearTube").setRootUrl(System.getProperty("weartube.youtube.root", YouTube.DEFAULT_ROOT_URL)).build();
    }

    /**
     * Load the video with the given video ID
     */
    public YTVideo queryVideoByID(String videoId) throws IOException {
        // Only the snippet part is requested, which carries the title, thumbnails, channel title,
        // description and publish time read below.
        VideoListResponse videoListResponse = yt.videos()
                .list("snippet")
                .setId(videoId)
                .setKey(KeyUtil.makeKey(KEY1, KEY2))
                .execute();
        Iterator<Video> iteratorVideoResults = videoListResponse.getItems().iterator();
        // An empty item list means no video matched the ID; it is reported as an IOException so
        // callers handle it like a failed request.
        if(!iteratorVideoResults.hasNext()) {
            throw new IOException("Not found");
        }

        Video singleVideo = iteratorVideoResults.next();
        String videoTitle = singleVideo.getSnippet().getTitle();
        // Unlike the list loaders, this method has no catch, so a missing snippet or medium
        // thumbnail reaches the caller as a runtime exception.
        String thumbnailURL = singleVideo.getSnippet().getThumbnails().getMedium().getUrl();
        String author = singleVideo.getSnippet().getChannelTitle();
        // The description is passed through TextToHyperText and its getHyperText result is stored;
        // every loader does the same before createYTVideo.
        String description = new TextToHyperText(singleVideo.getSnippet().getDescription()).getHyperText();
        String id = singleVideo.getId();
        // getValue gives the publish time as milliseconds since the epoch.
        long publishedAt = singleVideo.getSnippet().getPublishedAt().getValue();

        // downloadImage returns null on any read failure, so the returned video can lack a
        // thumbnail.
        return createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt);
    }

    /**
     * Load the list of videos that satisfy the given search query
     */
    public SearchVideosResult searchVideos(String query, String languageCode) throws IOException {
        // Read once per call; the same value both caps the loop below and is copied into the
        // result.
        boolean isFreeVersionList = limitSearchResults();

        ArrayList<YTVideo> videos = new ArrayList<YTVideo>();

        // One page of up to 20 hits is requested and no further pages are fetched; with no type
        // filter, hits can also be channels or playlists.
        List<SearchResult> searchResultList = yt.search().list("snippet")
                .setKey(KeyUtil.makeKey(KEY1, KEY2))
                .setQ(query).setRelevanceLanguage(languageCode).setMaxResults(20L)
                .execute()
                .getItems();

        Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();

        int count = 0;
        while (iteratorSearchResults.hasNext()) {
            SearchResult singleVideo = iteratorSearchResults.next();
            // A hit with a missing snippet or thumbnail throws inside this try and is dropped
            // silently, so the list can be shorter than the hits returned.
            try {
                // Hits without a video ID, such as channel or playlist hits, are skipped before
                // the count, so they never use up the limit.
                if(singleVideo.getId().getVideoId() == null) {
                    continue;
                }
                String videoTitle = singleVideo.getSnippet().getTitle();
                String thumbnailURL = singleVideo.getSnippet().getThumbnails().getMedium().getUrl();
                String author = singleVideo.getSnippet().getChannelTitle();
                String description = new TextToHyperText(singleVideo.getSnippet().getDescription()).getHyperText();
                String id = singleVideo.getId().getVideoId();
                long publishedAt = singleVideo.getSnippet().getPublishedAt().getValue();

                videos.add(createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt));

                // With limiting on, the loop stops once two videos were added; for example, if the
                // first hit is a channel, the videos come from hits two and three only.
                if(isFreeVersionList) {
                    ++count;
                    if(count >= 2) {
                        break;
                    }
                }
            } catch (Exception e) {
            }
        }

        SearchVideosResult result = new SearchVideosResult();

        // The flag is returned so the caller can tell a cut-short list from a naturally short one.
        result.isFreeVersionList = isFreeVersionList;
        result.videos = videos;

        return result;
    }

    /**
     * Query the list of videos related to the one with the given ID
     */
    public SearchRelatedVideosResult searchRelatedVideos(String videoId, String languageCode) throws IOException {
        boolean isFreeVersionList = limitSearchResults();

        ArrayList<YTVideo> videos = new ArrayList<YTVideo>();

        // setType("video") restricts hits to videos, and the search is driven by the given video
        // ID instead of a query string.
        List<SearchResult> searchResultList = yt.search().list("snippet")
                .setKey(KeyUtil.makeKey(KEY1, KEY2))
                .setRelatedToVideoId(videoId).setRelevanceLanguage(languageCode).setType("video").setMaxResults(20L)
                .execute()
                .getItems();

        Iterator<SearchResult> iteratorSearchResults = searchResultList.iterator();

        int count = 0;
        while (iteratorSearchResults.hasNext()) {
            // Same walk as in searchVideos: failing hits are dropped by the catch and the
            // two-video cap applies when limiting is on.
            SearchResult singleVideo = iteratorSearchResults.next();
            try {
                if(singleVideo.getId().getVideoId() == null) {
                    continue;
                }
                String videoTitle = singleVideo.getSnippet().getTitle();
                String thumbnailURL = singleVideo.getSnippet().getThumbnails().getMedium().getUrl();
                String author = singleVideo.getSnippet().getChannelTitle();
                String description = new TextToHyperText(singleVideo.getSnippet().getDescription()).getHyperText();
                String id = singleVideo.getId().getVideoId();
                long publishedAt = singleVideo.getSnippet().getPublishedAt().getValue();

                // Hits with a null or empty title are skipped and, unlike in searchVideos, do not
                // count toward the two-video limit.
                if(videoTitle != null && videoTitle.length() > 0) {
                    videos.add(createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt));

                    if(isFreeVersionList) {
                        ++count;
                        if(count >= 2) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        SearchRelatedVideosResult result = new SearchRelatedVideosResult();

        result.isFreeVersionList = isFreeVersionList;
        result.videos = videos;

        return result;
    }

    /**
     * Load the list of video sections the user can browse
     */
    public ArrayList<YTSection> loadVideoSections() throws IOException {
        ArrayList<YTSection> sections = new ArrayList<YTSection>();
        // Signed in, the list starts with one section per subscribed channel, then the four fixed
        // sections; signed out, a single "channels" section takes the place of the subscriptions.
        if(getAccount() != null) {
            // This makes network calls, and an IOException here leaves loadVideoSections without a
            // result at all.
            addSubscriptionSections(sections);
            addSection(sections, "recent");
            addSection(sections, "recommended");
            addSection(sections, "liked");
            addSection(sections, "popular");
        }
        else {
            // loadVideos has no case for "channels", so this section's type goes to the default
            // branch there and gets an empty video list.
            addSection(sections, "channels");
            addSection(sections, "recent");
            addSection(sections, "recommended");
            addSection(sections, "liked");
            addSection(sections, "popular");
        }
        return sections;
    }

    /**
     * Helper function to add a Youtube section to the list of sections
     */
    private YTSection addSection(List<YTSection> sections, String type) {
        // The section is appended before its fields are filled; the list holds this same object,
        // so the later assignments still show up in it.
        YTSection section = new YTSection();
        sections.add(section);
        section.type = type;
        section.title = "";
        // For fixed sections the type doubles as the id and the title stays empty; loadVideos
        // ignores the id for these types.
        section.id = type;

        // The subclass decides isEnabled from the type, title and id already set above.
        section.isEnabled = isSectionEnabled(section);

        return section;
    }

    /**
     * Helper function to query the YouTube API to find the list of subscribed YouTube channels
     */
    private void addSubscriptionSections(List<YTSection> sections) throws IOException {
        List<Subscription> channelSubscriptions = new ArrayList<Subscription>();
        String nextPageToken = null;

        do {
            // A fresh request is built for each page, asking for 50 subscriptions in alphabetical
            // order; the snippet supplies the title and resource ID read below.
            YouTube.Subscriptions.List subscriptionsListMySubscriptionsRequest = yt.subscriptions().list("snippet,contentDetails").setKey(KeyUtil.makeKey(KEY1, KEY2)).setMine(true).setOrder("alphabetical").setMaxResults(50l);
            if(nextPageToken != null) {
                subscriptionsListMySubscriptionsRequest.setPageToken(nextPageToken);
            }
            SubscriptionListResponse subscriptionListResponse = subscriptionsListMySubscriptionsRequest.execute();
            // Items from every page are gathered before any section is built, so a failure on a
            // later page adds no subscription sections at all.
            channelSubscriptions.addAll(subscriptionListResponse.getItems());
            // A null next-page token ends the loop; 120 subscriptions, for example, take three
            // requests returning 50, 50 and 20.
            nextPageToken = subscriptionListResponse.getNextPageToken();
        }
        while(nextPageToken != null);

        Iterator<Subscription> iteratorSubscriptionResults = channelSubscriptions.iterator();

        while (iteratorSubscriptionResults.hasNext()) {
            Subscription singleChannel = iteratorSubscriptionResults.next();

            YTSection section = new YTSection();
            section.type = "channel";
            section.title = singleChannel.getSnippet().getTitle();
            // The subscribed channel's ID, not the subscription's own ID, becomes the section id
            // that loadVideos later passes to loadSubscriptionVideos.
            section.id = singleChannel.getSnippet().getResourceId().getChannelId();

            // Unlike addSection, the section is appended only after isEnabled is set.
            section.isEnabled = isSectionEnabled(section);

            sections.add(section);
        }
    }

    /**
     * Load the list of videos for a given video section
     */
    public ArrayList<YTVideo> loadVideos(String type, String id) throws IOException {
        // without an account, the account based sections fall through to an empty list
        switch(type) {
            case "popular":
                // Popular videos are loaded whether or not an account is signed in.
                return loadMostPopularVideos();
            case "recent":
                // With no account, this case falls through "recommended", "channel" and "liked",
                // each failing its own check, until it reaches default.
                if(getAccount() != null) {
                    return loadRecentVideos();
                }
            case "recommended":
                if(getAccount() != null) {
                    return loadRecommendationVideos();
                }
            case "channel":
                if(getAccount() != null) {
                    // id here is the channel ID that addSubscriptionSections stored in the
                    // section.
                    return loadSubscriptionVideos(id, VIDEOS_PER_SECTION);
                }
            case "liked":
                if(getAccount() != null) {
                    return loadLikedVideos();
                }
            default:
                return new ArrayList<YoutubeApiBase.YTVideo>();
        }
    }

    /**
     * Load "most popular" YouTube videos
     */
    private ArrayList<YTVideo> loadMostPopularVideos() throws IOException {
        ArrayList<YTVideo> mostPopularVideos = new ArrayList<YoutubeApiBase.YTVideo>();

        // The default locale's country picks the chart region; a locale with no country, such as
        // plain "en", gives an empty string and falls back to "US".
        String countryCode = Locale.getDefault().getCountry();
        if(countryCode == null || countryCode.length() == 0) {
            countryCode = "US";
        }

        // The chart is filtered by region and by the category ID given, and capped at five videos
        // in a single request.
        List<Video> mostPopularVideosList = yt.videos()
                .list("snippet").setKey(KeyUtil.makeKey(KEY1, KEY2)).setMaxResults(5L)
                .setChart("mostPopular").setRegionCode(countryCode).setVideoCategoryId("0")
                .execute()
                .getItems();

        // A video missing any field is dropped by the catch, so fewer than five can come back.
        for (Video video : mostPopularVideosList) {
            try {
                String videoTitle = video.getSnippet().getTitle();
                String thumbnailURL = video.getSnippet().getThumbnails().getMedium().getUrl();
                String author = video.getSnippet().getChannelTitle();
                String description = new TextToHyperText(video.getSnippet().getDescription()).getHyperText();
                String id = video.getId();
                long publishedAt = video.getSnippet().getPublishedAt().getValue();

                mostPopularVideos.add(createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt));
            } catch (Exception e) {
            }
        }

        return mostPopularVideos;
    }

    /**
     * Load the YouTube videos currently in the user's history
     */
    private ArrayList<YTVideo> loadRecentVideos() throws IOException {
        ArrayList<YTVideo> recentVideos = new ArrayList<YoutubeApiBase.YTVideo>();

        // The signed-in user's first channel supplies the watch-history playlist ID; if no channel
        // comes back, get(0) throws and the whole call fails.
        String watchHistoryPlaylistId = yt.channels()
                .list("contentDetails").setKey(KeyUtil.makeKey(KEY1, KEY2)).setMine(true)
                .execute()
                .getItems()
                .get(0)
                .getContentDetails()
                    .getRelatedPlaylists()
                    .getWatchHistory();

        // Only the first five items of the history playlist are fetched, in one page.
        List<PlaylistItem> playlistItemList = yt.playlistItems()
                .list("snippet,contentDetails").setMaxResults(5L).setPlaylistId(watchHistoryPlaylistId)
                .execute()
                .getItems();

        for (PlaylistItem playlistItem : playlistItemList) {
            try {
                String videoTitle = playlistItem.getSnippet().getTitle();
                String thumbnailURL = playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
                String description = new TextToHyperText(playlistItem.getSnippet().getDescription()).getHyperText();
                String id = playlistItem.getContentDetails().getVideoId();
                long publishedAt = playlistItem.getSnippet().getPublishedAt().getValue();

                // History items are stored with an empty author; loadLikedVideos does the same.
                recentVideos.add(createYTVideo(id, videoTitle, "", description, downloadImage(thumbnailURL), publishedAt));
            } catch (Exception e) {
            }
        }

        return recentVideos;
    }

    /**
     * Load the list of YouTube videos YouTube recommends for the current user
     */
    private ArrayList<YTVideo> loadRecommendationVideos() throws IOException {
        ArrayList<YTVideo> recommendedVideos = new ArrayList<YoutubeApiBase.YTVideo>();

        // The home activity feed of five items is the only source, and the first pass keeps only
        // recommendation activities from it.
        List<Activity> activityList = yt.activities()
                .list("snippet,contentDetails").setKey(KeyUtil.makeKey(KEY1, KEY2))
                .setHome(true).setMaxResults(5L)
                .execute()
                .getItems();

        for (Activity feedItem : activityList) {
            try {
                // Comparing with the literal on the left keeps a null activity type from throwing.
                if ("recommendation".equals(feedItem.getSnippet().getType())) {
                    String videoTitle = feedItem.getSnippet().getTitle();
                    String thumbnailURL = feedItem.getSnippet().getThumbnails().getMedium().getUrl();
                    String author = feedItem.getSnippet().getChannelTitle();
                    String description = new TextToHyperText(feedItem.getSnippet().getDescription()).getHyperText();
                    String id = feedItem.getContentDetails().getRecommendation().getResourceId().getVideoId();
                    long publishedAt = feedItem.getSnippet().getPublishedAt().getValue();

                    recommendedVideos.add(createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt));
                }
            } catch (Exception e) {
            }
        }

        if(recommendedVideos.size() == 0) {
            // no recommended items, get some recent upload videos instead so we don't show an empty section
            for (Activity feedItem : activityList) {
                // The fallback walks the same five activities already fetched, so no second
                // request is made, and it stops at three uploads.
                if(recommendedVideos.size() >= 3) {
                    break;
                }
                try {
                    if ("upload".equals(feedItem.getSnippet().getType())) {
                        String videoTitle = feedItem.getSnippet().getTitle();
                        String thumbnailURL = feedItem.getSnippet().getThumbnails().getMedium().getUrl();
                        String author = feedItem.getSnippet().getChannelTitle();
                        String description = new TextToHyperText(feedItem.getSnippet().getDescription()).getHyperText();
                        // Upload activities keep the video ID under contentDetails.upload rather
                        // than under recommendation.resourceId.
                        String id = feedItem.getContentDetails().getUpload().getVideoId();
                        long publishedAt = feedItem.getSnippet().getPublishedAt().getValue();

                        recommendedVideos.add(createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt));
                    }
                } catch (Exception e) {
                }
            }
        }

        return recommendedVideos;
    }

    /**
     * Load the list of recent YouTube videos of the given channel
     */
    private ArrayList<YTVideo> loadSubscriptionVideos(String channelId, int videoCount) throws IOException {
        ArrayList<YTVideo> videos = new ArrayList<YoutubeApiBase.YTVideo>();

        // Looks the channel up by ID to find its uploads playlist; an unknown channel gives an
        // empty list and get(0) throws.
        String videoChannelUploadPlaylistId = yt.channels()
                    .list("snippet,contentDetails").setKey(KeyUtil.makeKey(KEY1, KEY2)).setId(channelId)
                    .execute()
                    .getItems()
                    .get(0)
                    .getContentDetails()
                        .getRelatedPlaylists()
                        .getUploads();

        // The request itself is capped at videoCount items, so the loop below receives at most
        // that many.
        List<PlaylistItem> playlistItemList = yt.playlistItems()
                        .list("snippet,contentDetails").setMaxResults((long)videoCount).setPlaylistId(videoChannelUploadPlaylistId)
                        .execute()
                        .getItems();

        // only successfully added videos are counted
        int count = 0;
        // A playlist item missing any field is dropped by the catch and is not counted.
        for (PlaylistItem playlistItem : playlistItemList) {
            try {
                String videoTitle = playlistItem.getSnippet().getTitle();
                String thumbnailURL = playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
                String author = playlistItem.getSnippet().getChannelTitle();
                String description = new TextToHyperText(playlistItem.getSnippet().getDescription()).getHyperText();
                String id = playlistItem.getContentDetails().getVideoId();
                long publishedAt = playlistItem.getSnippet().getPublishedAt().getValue();

                videos.add(createYTVideo(id, videoTitle, author, description, downloadImage(thumbnailURL), publishedAt));

                if (count++ >= videoCount) {
                    break;
                }
            } catch (Exception e) {
            }
        }

        return videos;
    }

    /**
     * Load the list of YouTube videos that the user has "liked" ("thumbs up")
     */
    private ArrayList<YTVideo> loadLikedVideos() throws IOException {
        ArrayList<YTVideo> likedVideos = new ArrayList<YoutubeApiBase.YTVideo>();

        // Same channel lookup as loadRecentVideos, but it takes the likes playlist instead of the
        // watch history.
        String likedVideosPlaylistId = yt.channels()
                .list("contentDetails").setKey(KeyUtil.makeKey(KEY1, KEY2)).setMine(true)
                .execute()
                .getItems()
                .get(0)
                .getContentDetails()
                    .getRelatedPlaylists()
                    .getLikes();

        // Only the first five items of the likes playlist are fetched, and each failing item is
        // dropped by the catch below.
        List<PlaylistItem> playlistItemList = yt.playlistItems()
                .list("snippet,contentDetails").setMaxResults(5L).setPlaylistId(likedVideosPlaylistId)
                .execute()
                .getItems();

        for (PlaylistItem playlistItem : playlistItemList) {
            try {
                String videoTitle = playlistItem.getSnippet().getTitle();
                String thumbnailURL = playlistItem.getSnippet().getThumbnails().getMedium().getUrl();
                String description = new TextToHyperText(playlistItem.getSnippet().getDescription()).getHyperText();
                String id = playlistItem.getContentDetails().getVideoId();
                long publishedAt = playlistItem.getSnippet().getPublishedAt().getValue();

                likedVideos.add(createYTVideo(id, videoTitle, "", description, downloadImage(thumbnailURL), publishedAt));
            } catch (Exception e) {
            }
        }

        return likedVideos;
    }

    /**
     * Download an image from the given URL into a byte buffer
     */
    private byte[] downloadImage(String imageURL) {
        // Any IOException, including a malformed URL, makes this return null rather than
        // throw; the stream is closed either way.
        try (InputStream in = new URL(imageURL).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 1000-byte chunks until read returns -1; a short read just writes fewer
            // bytes, so the result is the whole image whatever its size.
            byte[] buf = new byte[1000];
            while (true) {
                int n = in.read(buf);
                if (n == -1) {
                    break;
                }
                out.write(buf, 0, n);
            }
            // Closing a ByteArrayOutputStream has no effect, so toByteArray still works
            // afterwards.
            out.close();
            return out.toByteArray();
        }
        catch (IOException e) {
            return null;
        }
    }

    /**
     * Like or unlike the specified video
     */
    public void likeVideo(String videoId) throws IOException {
        // Toggles the rating: anything other than like, including dislike, becomes like, and an
        // existing like is cleared with "none"; each call costs two requests, getRating then rate.
        if(!getRatingOfVideo(videoId).equals("like")) {
            yt.videos().rate(videoId, "like").execute();
        }
        else {
            yt.videos().rate(videoId, "none").execute();
        }
    }

    /**
     * Get the current user's rating of the specified video
     */
    public String getRatingOfVideo(String videoId) throws IOException {
        // Only one video ID is asked for, so the first item is that video's rating.
        VideoGetRatingResponse getRatingResponse = yt.videos().getRating(videoId).setKey(KeyUtil.makeKey(KEY1, KEY2)).execute();
        List<VideoRating> list = getRatingResponse.getItems();
        String ratingValue = list.get(0).getRating();
        // The service value is mapped onto the three strings likeVideo compares against; any value
        // other than like or dislike is reported as "none".
        if(ratingValue.equals("like")) {
            return "like";
        }
        else if(ratingValue.equals("dislike")) {
            return "dislike";
        }
        else {
            return "none";
        }
    }

    /**
     * Helper function to create a YTVideo object
     */
    private static YTVideo createYTVideo(String id, String videoTitle, String author, String description, byte[] image, long publishedAt) {
        // Plain field copy: the image array is stored as given and may be null.
        YTVideo video = new YTVideo();

        video.id = id;
        video.title = videoTitle;
        video.author = author;
        video.description = description;
        video.thumbnail = image;
        video.publishedAt = publishedAt;

        return video;
    }

    /**
     * Is the specified Youtube section enabled?  Derived class provides this setting.
     */
    protected abstract boolean isSectionEnabled(YTSection section);

    /**
     * Should the list of search results be limited?  Derived class provides this setting.
     */
    protected abstract boolean limitSearchResults();
}
