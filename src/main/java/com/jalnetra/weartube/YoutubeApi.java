/*
 * Sets up the watch-side entry point for video data: the constructor registers loaders and
 * executors with PhoneData and PhoneActions. Each public query method then builds a selector and
 * hands it to PhoneData.query with the caller's callback. Every registered loader and executor
 * accepts work only when WatchApp.runStandalone is true, and then works through the
 * YoutubeApiProvider held in ytProvider. getInstance returns null until init or the constructor
 * has run. Section visibility lives in the "Sections" SharedPreferences, keyed by section id,
 * which initDefaults fills while empty and isSectionEnabled reads; two complication refreshers
 * derive a new-video count and the latest video from the same section queries.
 */
package com.jalnetra.weartube;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalnetra.util.ExecutionQueue;
import com.jalnetra.wearlibrary.wear.complications.ComplicationsData;
import com.jalnetra.wearlibrary.wear.connection.WatchApp;
import com.jalnetra.wearlibrary.wear.features.LicenseState;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.Analytics;
import com.jalnetra.wearlibrary.wear.util.ConfirmAnimation;
import com.jalnetra.wearlibrary.wear.util.SuggestionsRestClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YoutubeApi extends YoutubeApiBase {
    /**
     * Holds the most recently constructed object; as a static field it stays null until init or
     * the constructor runs, so getInstance can return null before then.
     */
    private static YoutubeApi instance;

    public static YoutubeApi getInstance() {
        return instance;
    }

    /**
     * The new object is not kept here; the constructor stores itself in instance, which
     * getInstance then returns.
     */
    public static void init(Context context) {
        new YoutubeApi(context);
    }

    private Context context;
    /**
     * The loaders and executors below delegate to this provider, and they read the field when they
     * run. It is assigned before any registration, so they find it set.
     */
    private YoutubeApiProvider ytProvider;

    public YoutubeApi(Context context) {
        super(context);
        // Set first, so getInstance already returns this object while the registrations,
        // initDefaults and the sign-in check below run.
        instance = this;
        this.context = context;

        //queue shared by most of the phone data queries and actions
        ExecutionQueue queue = new ExecutionQueue();
        ExecutionQueue accountQueue = new ExecutionQueue(); //separate queue for the account query

        //provider that talks to the YouTube API
        ytProvider = new YoutubeApiProvider(context, this) {
            @Override
            protected boolean isSectionEnabled(YTSection section) {
                return true;
            }

            @Override
            protected boolean limitSearchResults() {
                return !LicenseState.isFullVersion(context);
            }
        };

        //Register the couple of phone data queries you need to send to the phone
        PhoneData.register(context, AccountsSelector.class, false, 0, 0, 0, accountQueue, new PhoneData.PhoneDataLoader<AccountsSelector, String>() {
            // Like every loader and executor here, this one accepts a request only when the watch
            // runs standalone. The boolean and numeric arguments to register are passed to
            // PhoneData unchanged and differ from selector to selector.
            @Override
            public boolean canLoad(AccountsSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public String loadData(AccountsSelector selector, boolean isNewQuery) throws Exception {
                // The answer is the provider's current account string; isSectionEnabled and
                // initDefaults treat a null account as not signed in.
                return ytProvider.getAccount();
            }
        });

        // The section list query bundles the account with the sections in one payload, so a
        // receiver such as initDefaults can adopt the account from the same result.
        PhoneData.register(context, SectionsSelector.class, true, 1, 1, Long.MAX_VALUE, queue, new PhoneData.PhoneDataLoader<SectionsSelector, SectionsData>() {
            @Override
            public boolean canLoad(SectionsSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public SectionsData loadData(SectionsSelector selector, boolean isNewQuery) throws Exception {
                SectionsData data = new SectionsData();
                // The account is read before the sections, so one loadData call fills both fields.
                data.account = ytProvider.getAccount();
                data.sections = ytProvider.loadVideoSections();
                return data;
            }
        });

        // Runs on the shared queue; 60 * 60 * 1000 is 3,600,000 ms, one hour, the only finite
        // non-zero long among these registrations.
        PhoneData.register(context, SectionsVideosSelector.class, true, 10, 200, 60 * 60 * 1000, queue, new PhoneData.PhoneDataLoader<SectionsVideosSelector, ArrayList<YTVideo>>() {
            @Override
            public boolean canLoad(SectionsVideosSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public ArrayList<YTVideo> loadData(SectionsVideosSelector selector, boolean isNewQuery) throws Exception {
                // Videos are chosen by both section type and section id, which querySectionVideos
                // copies from the YTSection.
                return ytProvider.loadVideos(selector.sectionType, selector.sectionId);
            }
        });

        PhoneData.register(context, SearchVideosSelector.class, false, 0, 0, 0, queue, new PhoneData.PhoneDataLoader<SearchVideosSelector, SearchVideosResult>() {
            @Override
            public boolean canLoad(SearchVideosSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public SearchVideosResult loadData(SearchVideosSelector selector, boolean isNewQuery) throws Exception {
                // Search text and language come straight from searchVideos; any limit on results
                // is left to the provider's limitSearchResults hook.
                return ytProvider.searchVideos(selector.search, selector.lang);
            }
        });

        PhoneData.register(context, SearchRelatedVideosSelector.class, false, 1, 0, Long.MAX_VALUE, queue, new PhoneData.PhoneDataLoader<SearchRelatedVideosSelector, SearchRelatedVideosResult>() {
            @Override
            public boolean canLoad(SearchRelatedVideosSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public SearchRelatedVideosResult loadData(SearchRelatedVideosSelector selector, boolean isNewQuery) throws Exception {
                // Serves both searchRelatedVideos and preSearchRelatedVideos, which build
                // identical selectors for the same videoId and lang.
                return ytProvider.searchRelatedVideos(selector.videoId, selector.lang);
            }
        });

        PhoneData.register(context, QueryVideoByIdSelector.class, false, 0, 0, 0, queue, new PhoneData.PhoneDataLoader<QueryVideoByIdSelector, YTVideo>() {
            @Override
            public boolean canLoad(QueryVideoByIdSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public YTVideo loadData(QueryVideoByIdSelector selector, boolean isNewQuery) throws Exception {
                return ytProvider.queryVideoByID(selector.videoId);
            }
        });

        PhoneData.register(context, SuggestionsSelector.class, true, 0, 0, 0, queue, new PhoneData.PhoneDataLoader<SuggestionsSelector, ArrayList<String>>() {
            @Override
            public boolean canLoad(SuggestionsSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public ArrayList<String> loadData(SuggestionsSelector selector, boolean isNewQuery) throws Exception {
                // Suggestions bypass ytProvider and go to SuggestionsRestClient with the
                // Bing/YouTube scope, but they are still gated on standalone mode like the rest.
                return SuggestionsRestClient.call(selector.searchFilter, selector.lang, SuggestionsRestClient.SCOPE_BING_YOUTUBE);
            }
        });

        PhoneData.register(context, VideoRatingSelector.class, false, 0, 0, 0, queue, new PhoneData.PhoneDataLoader<VideoRatingSelector, String>() {
            @Override
            public boolean canLoad(VideoRatingSelector selector) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public String loadData(VideoRatingSelector selector, boolean isNewQuery) throws Exception {
                return ytProvider.getRatingOfVideo(selector.videoId);
            }
        });

        //Register some actions that can be executed on the phone
        PhoneActions.register(context, queue, LikeAction.class, new PhoneActions.PhoneActionExecutor<LikeAction>() {
            @Override
            public boolean canExecute(LikeAction action) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public void execute(LikeAction action) throws Exception, PhoneActions.PhoneActionException {
                // Forwards only the video id; the analytics event logged in likeVideo labels this
                // action as like/unlike.
                ytProvider.likeVideo(action.videoId);
            }
        });

        PhoneActions.register(context, queue, SignOutAction.class, new PhoneActions.PhoneActionExecutor<SignOutAction>() {
            @Override
            public boolean canExecute(SignOutAction action) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public void execute(SignOutAction action) throws Exception, PhoneActions.PhoneActionException {
                // Called with true here, whereas the constructor's re-sign-in path calls
                // shutdown(false).
                ytProvider.shutdown(true);
            }
        });

        PhoneActions.register(context, queue, SignInAction.class, new PhoneActions.PhoneActionExecutor<SignInAction>() {
            @Override
            public boolean canExecute(SignInAction action) {
                return WatchApp.runStandalone(context);
            }

            @Override
            public void execute(SignInAction action) throws Exception, PhoneActions.PhoneActionException {
                // The account chooser opens on the phone, as a task of its own.
                ytProvider.startAccountChooser(null, true);
            }
        });

        //Register some refreshers for the watch complications: new videos and latest video
        ComplicationsData.addRefresher(
                context, "NEW_VIDEOS_COMPLICATION",
                6 * 60 * 60 * 1000,  //every 6 hours
                new ComplicationsData.ComplicationRefresher() {
                    // 6 * 60 * 60 * 1000 is 21,600,000 ms. Both refreshers run the same full
                    // recompute, so either one rewrites the new-video count and, when a video
                    // exists, both latest-video keys.
                    @Override
                    public void refreshComplication() {
                        updateVideosComplication();
                    }
                });

        ComplicationsData.addRefresher(
                context, "LATEST_VIDEO_COMPLICATION",
                1 * 60 * 60 * 1000,  //every hour
                new ComplicationsData.ComplicationRefresher() {
                    // 1 * 60 * 60 * 1000 is 3,600,000 ms, so the new-video count is also
                    // recomputed each time this hourly refresher fires.
                    @Override
                    public void refreshComplication() {
                        updateVideosComplication();
                    }
                });

        //set any defaults to the "Sections" preferences
        initDefaults();

        //sign out if a new sign-in is required
        if (ytProvider.checkReSignInRequired()) {
            // Runs last, after the registrations and after initDefaults has issued its sections
            // query.
            ytProvider.shutdown(false);
        }
    }

    /**
     * Stops playback first, then reloads the account, the section list and every
     * SectionsVideosSelector, in that order. The videos are addressed by class rather than by a
     * single selector.
     */
    @Override
    public void reloadSectionsAndVideos() {
        //try to stop any playback
        WearableActivity.stopPlaying(context);

        PhoneData.reload(context, new AccountsSelector());
        PhoneData.reload(context, new SectionsSelector());
        PhoneData.reload(context, SectionsVideosSelector.class);
    }

    /**
     * Recomputes the complications in stages: once when the section list arrives, with an empty
     * video map, and again as each enabled section's videos arrive. The first pass therefore
     * writes a count of 0 and leaves the latest-video keys untouched.
     */
    public void updateVideosComplication() {
        YoutubeApi.getInstance().querySections(new PhoneData.PhoneDataCallback<SectionsData>() {
            // Shared by the outer callback and every nested one; sections is assigned before any
            // video query is issued.
            public ArrayList<YTSection> sections;
            public Map<String, ArrayList<YTVideo>> sectionVideos = new HashMap<>();

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onDataReceived(SectionsData data) {
                sections = data.sections;

                updateComplications();

                //process all enabled sections and get the latest videos
                for (YTSection section : data.sections) {
                    // Queries are issued only for sections that isSectionEnabled accepts, while
                    // updateComplications filters by each section's own isEnabled flag; in
                    // standalone mode these two checks can disagree.
                    if (isSectionEnabled(section)) {
                        //make a query for each video section
                        YoutubeApi.getInstance().querySectionVideos(section, new PhoneData.PhoneDataCallback<ArrayList<YTVideo>>() {
                            @Override
                            public Context getContext() {
                                return context;
                            }

                            @Override
                            public void onDataReceived(ArrayList<YTVideo> data) {
                                // Keyed by section id, so a repeated delivery for the same section
                                // replaces its earlier list instead of adding to it.
                                sectionVideos.put(section.id, data);
                                updateComplications();
                            }
                        });
                    }
                }
            }

            private void updateComplications() {
                int newVideos = 0; //number of new videos in the last 24 hours

                //pick the most recent video
                YTVideo latest = null;
                for (YTSection section : sections) {
                    if (section.isEnabled) {
                        ArrayList<YTVideo> videos = sectionVideos.get(section.id);
                        if (videos != null) {
                            for (YTVideo video : videos) {
                                // Strict less-than keeps the first video seen when two share a
                                // publishedAt. A video listed in several enabled sections adds to
                                // newVideos once per section.
                                if (latest == null || latest.publishedAt < video.publishedAt) {
                                    latest = video;
                                }

                                // The gap is measured in milliseconds against
                                // System.currentTimeMillis(); 24 * 60 * 60 * 1000 is 86,400,000
                                // and fits an int. A video from 2 hours ago (7,200,000) counts and
                                // one from 25 hours ago (90,000,000) does not. A publishedAt later
                                // than now gives a negative gap and counts.
                                if (System.currentTimeMillis() - video.publishedAt <= 24 * 60 * 60 * 1000) {
                                    newVideos++;
                                }
                            }
                        }
                    }
                }

                //update the complications
                ComplicationsData.setTextAndIcon(context, "NEW_VIDEOS_COMPLICATION", "" + newVideos, R.drawable.action_videos);
                // The latest-video keys are written only when some enabled section has videos, so
                // otherwise they keep their previous values; the count is written on every pass.
                if (latest != null) {
                    ComplicationsData.setImage(context, "LATEST_VIDEO_THUMBNAIL_COMPLICATION", latest.thumbnail);
                    ComplicationsData.setTextAndImage(context, "LATEST_VIDEO_COMPLICATION", latest.title, latest.thumbnail);
                }
            }
        });
    }

    public void save() {
        // Persists PhoneData's state; this class saves nothing separately.
        PhoneData.save(context);
    }

    public void queryAccount(PhoneData.PhoneDataCallback<String> callback) {
        PhoneData.query(context, new AccountsSelector(), callback);
    }

    public void querySuggestions(String query, String lang, PhoneData.PhoneDataCallback<ArrayList<String>> callback) {
        SuggestionsSelector selector = new SuggestionsSelector();
        selector.searchFilter = query;
        selector.lang = lang;
        PhoneData.query(context, selector, callback);
    }

    public void querySections(PhoneData.PhoneDataCallback<SectionsData> callback) {
        PhoneData.query(context, new SectionsSelector(), callback);
    }

    /**
     * Copies id and type, the two fields the SectionsVideosSelector loader passes to loadVideos.
     */
    public void querySectionVideos(YTSection section, PhoneData.PhoneDataCallback<ArrayList<YTVideo>> callback) {
        SectionsVideosSelector selector = new SectionsVideosSelector();
        selector.sectionId = section.id;
        selector.sectionType = section.type;
        PhoneData.query(context, selector, callback);
    }

    public void searchVideos(String query, String lang, PhoneData.PhoneDataCallback<SearchVideosResult> callback) {
        SearchVideosSelector selector = new SearchVideosSelector();
        selector.search = query;
        selector.lang = lang;
        PhoneData.query(context, selector, callback);
    }

    public void searchRelatedVideos(String videoId, String lang, PhoneData.PhoneDataCallback<SearchRelatedVideosResult> callback) {
        SearchRelatedVideosSelector selector = new SearchRelatedVideosSelector();
        selector.videoId = videoId;
        selector.lang = lang;
        PhoneData.query(context, selector, callback);
    }

    /**
     * Issues the same related-videos query as searchRelatedVideos, but with a callback that
     * supplies this context and ignores the data.
     */
    public void preSearchRelatedVideos(String videoId, String lang) {
        SearchRelatedVideosSelector selector = new SearchRelatedVideosSelector();
        selector.videoId = videoId;
        selector.lang = lang;
        PhoneData.query(context, selector, new PhoneData.PhoneDataCallback<Serializable>() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onDataReceived(Serializable data) {
                //the result is not used here
            }
        });
    }

    public void queryVideoForId(String videoId, PhoneData.PhoneDataCallback<YTVideo> callback) {
        QueryVideoByIdSelector selector = new QueryVideoByIdSelector();
        selector.videoId = videoId;
        PhoneData.query(context, selector, callback);
    }

    public void getVideoRating(String videoId, PhoneData.PhoneDataCallback<String> callback) {
        VideoRatingSelector selector = new VideoRatingSelector();
        selector.videoId = videoId;
        PhoneData.query(context, selector, callback);
    }

    public void likeVideo(String videoId, PhoneActions.PhoneActionCallback callback) { //this uses PhoneActions to execute on the phone
        // The event is logged before the action is sent, so it is recorded whatever the action's
        // outcome.
        Analytics.logEvent(context, "Tube", "Like/Unlike video");

        LikeAction action = new LikeAction();
        action.videoId = videoId;
        PhoneActions.execute(context, action, callback);
    }

    /**
     * In standalone mode with no account, only sections of type "popular" pass (the check is
     * null-safe on type); otherwise the stored "Sections" entry for the id decides, defaulting to
     * true. Example: no account and any other type gives false; an account and no stored entry
     * gives true. When not standalone, the flag carried on the section decides.
     */
    public boolean isSectionEnabled(YTSection section) {
        if (WatchApp.runStandalone(context)) {
            String account = ytProvider.getAccount();
            if (account == null && !"popular".equals(section.type)) {
                return false; //not signed in, hide sections that require sign-in
            } else {
                SharedPreferences preferences = context.getSharedPreferences("Sections", Context.MODE_PRIVATE);
                return preferences.getBoolean(section.id, true);
            }
        } else {
            return section.isEnabled;
        }
    }

    /**
     * Acts only while the "Sections" file is empty, so clearSectionsPreferences makes the next
     * construction write the defaults again.
     */
    private void initDefaults() {
        final SharedPreferences preferences = context.getSharedPreferences("Sections", Context.MODE_PRIVATE);
        if (preferences.getAll().isEmpty()) { //check to see if we have any defaults. If not, we need to pre-populate the sections preferences
            querySections(new PhoneData.PhoneDataCallback<SectionsData>() {
                @Override
                public Context getContext() {
                    return YoutubeApi.this.context;
                }

                @Override
                public void onDataReceived(SectionsData data) {
                    if (data != null && data.sections != null) {
                        // Adopts the account from the sections result only when the provider has
                        // none, so an existing account is never replaced.
                        if (ytProvider.getAccount() == null && data.account != null) {
                            ytProvider.setAccount(data.account);
                        }

                        // The callback stays subscribed, so only the first delivery may write the
                        // defaults; later ones would overwrite the user's choices.
                        if (preferences.getAll().isEmpty()) {
                            // Each putBoolean is committed on its own, and commit writes
                            // synchronously, so every id is stored as true before the loop moves
                            // on.
                            for (YTSection section : data.sections) {
                                //enable all sections by default
                                preferences.edit().putBoolean(section.id, true).commit();
                            }
                        }
                    }
                }
            });
        }
    }

    public void signOut(PhoneActions.PhoneActionCallback callback) { //this uses PhoneActions to execute on the phone
        SignOutAction action = new SignOutAction();
        // No data is attached; the phone-side executor calls shutdown(true) on the provider.
        PhoneActions.execute(context, action, callback);
    }

    /**
     * In standalone mode, the account chooser opens from the given activity. Otherwise, the watch
     * shows an open-on-phone animation and sends SignInAction with no callback, and its executor
     * opens the chooser with no activity.
     */
    public void signIn(Activity currentActivity) {
        if (WatchApp.runStandalone(currentActivity)) {
            ytProvider.startAccountChooser(currentActivity, false);
        } else {
            ConfirmAnimation.showOpenOnPhone(currentActivity, R.string.account_sign_in_on_phone);

            SignInAction action = new SignInAction();
            PhoneActions.execute(context, action);
        }
    }

    public void clearSectionsPreferences() {
        // Removes every stored section choice at once; in standalone mode with an account,
        // isSectionEnabled then falls back to true for every section.
        context.getSharedPreferences("Sections", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
