/*
 * Builds a scrolling black page with an optional search box, a column of suggestion rows, and a
 * content column that the YoutubeApi callbacks fill. On creation it shows a loading row and asks
 * for the sections. Once a search or a related list starts, showingSections turns false and a late
 * sections reply is dropped. A search or related request first shows its title and a loading row;
 * the reply replaces them with the title, the video rows and, for a free-version list, a closing
 * note. Each video row opens its video through WearableActivity.
 */
package com.jalnetra.weartube;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.util.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A list page of the watch: the enabled sections with their videos, or the videos of a search or
 * of the related videos. Tapping a video shows it on the video page.
 */
public class VideoListView extends ScrollView {
    /**
     * list is the ScrollView's only child, as a ScrollView allows just one; it holds search,
     * suggestions and content in that order.
     */
    private final LinearLayout list;
    private final EditText search;
    private final LinearLayout suggestions;
    private final LinearLayout content;
    /** Sections show until a search or a related list takes the page's place. */
    private boolean showingSections = true;

    public VideoListView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        search = new EditText(context);
        search.setHint(R.string.search);
        search.setSingleLine();
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        search.setTextColor(Color.WHITE);
        search.setHintTextColor(Color.GRAY);
        search.setVisibility(GONE);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit asks for suggestions for the whole current text.
                querySuggestions(s.toString());
            }
        });
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Any editor action runs the search, not only the search key.
                setSearchQuery(view.getText().toString());
                return true;
            }
        });
        list.addView(search);
        suggestions = new LinearLayout(context);
        suggestions.setOrientation(LinearLayout.VERTICAL);
        list.addView(suggestions);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        list.addView(content);
        // A placeholder until the sections reply replaces the content.
        content.addView(row(getContext().getString(R.string.loading), false));
        YoutubeApi.getInstance().querySections(new PhoneData.PhoneDataCallback<YoutubeApiBase.SectionsData>() {
            @Override
            public Context getContext() {
                return VideoListView.this.getContext();
            }

            @Override
            public void onDataReceived(YoutubeApiBase.SectionsData data) {
                // Skipped once the page shows a search or related list, so a slow sections reply
                // doesn't overwrite it.
                if (showingSections) {
                    showSections(data.sections);
                }
            }
        });
    }

    public void setSearchEnabled(boolean enabled) {
        search.setVisibility(enabled ? VISIBLE : GONE);
    }

    /** Shows the videos that the query finds. */
    public void setSearchQuery(final String query) {
        showingSections = false;
        // Old suggestions go away when a search starts.
        suggestions.removeAllViews();
        showLoading(getContext().getString(R.string.search_results, query));
        YoutubeApi.getInstance().searchVideos(query, language(), new PhoneData.PhoneDataCallback<YoutubeApiBase.SearchVideosResult>() {
            @Override
            public Context getContext() {
                return VideoListView.this.getContext();
            }

            @Override
            public void onDataReceived(YoutubeApiBase.SearchVideosResult result) {
                // The title is rebuilt from the query that this request was made for.
                showVideos(getContext().getString(R.string.search_results, query), result.videos, result.isFreeVersionList);
            }
        });
    }

    /** Shows the videos related to the video. */
    public void searchRelated(String id) {
        showingSections = false;
        showLoading(getContext().getString(R.string.related_videos_title));
        YoutubeApi.getInstance().searchRelatedVideos(id, language(), new PhoneData.PhoneDataCallback<YoutubeApiBase.SearchRelatedVideosResult>() {
            @Override
            public Context getContext() {
                return VideoListView.this.getContext();
            }

            @Override
            public void onDataReceived(YoutubeApiBase.SearchRelatedVideosResult result) {
                showVideos(getContext().getString(R.string.related_videos_title), result.videos, result.isFreeVersionList);
            }
        });
    }

    public void onPageSelected() {
        Analytics.logScreenEvent(getContext(), "Video Views", "Video list");
    }

    public void scrollToTop() {
        scrollTo(0, 0);
    }

    private void querySuggestions(String text) {
        suggestions.removeAllViews();
        // Blank or whitespace-only text sends no request, and the rows were already cleared above.
        if (text.trim().isEmpty()) {
            return;
        }
        YoutubeApi.getInstance().querySuggestions(text, language(), new PhoneData.PhoneDataCallback<ArrayList<String>>() {
            @Override
            public Context getContext() {
                return VideoListView.this.getContext();
            }

            @Override
            public void onDataReceived(ArrayList<String> data) {
                // Cleared again on each reply, so this reply's rows replace any shown since the
                // request rather than adding to them.
                suggestions.removeAllViews();
                for (final String suggestion : data) {
                    TextView row = row(suggestion, false);
                    row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Setting the text fires the watcher and its suggestion request;
                            // setSearchQuery then clears the rows and runs the search.
                            search.setText(suggestion);
                            setSearchQuery(suggestion);
                        }
                    });
                    suggestions.addView(row);
                }
            }
        });
    }

    private void showSections(List<YoutubeApiBase.YTSection> sections) {
        // Drops the loading row before the sections are built.
        content.removeAllViews();
        for (YoutubeApiBase.YTSection section : sections) {
            // A section the API reports as disabled gets no header and no request.
            if (!YoutubeApi.getInstance().isSectionEnabled(section)) {
                continue;
            }
            // An empty section title falls back to the API's title for that section.
            content.addView(row(section.title.length() != 0 ? section.title : YoutubeApi.getInstance().getTitle(section), true));
            final LinearLayout videos = new LinearLayout(getContext());
            videos.setOrientation(LinearLayout.VERTICAL);
            // Each section's video column is added before its request, so the sections keep their
            // order whichever reply comes first.
            content.addView(videos);
            YoutubeApi.getInstance().querySectionVideos(section, new PhoneData.PhoneDataCallback<ArrayList<YoutubeApiBase.YTVideo>>() {
                @Override
                public Context getContext() {
                    return VideoListView.this.getContext();
                }

                @Override
                public void onDataReceived(ArrayList<YoutubeApiBase.YTVideo> data) {
                    // Only this section's column is cleared and filled.
                    videos.removeAllViews();
                    addVideos(videos, data);
                }
            });
        }
    }

    private void showLoading(String title) {
        content.removeAllViews();
        content.addView(row(title, true));
        content.addView(row(getContext().getString(R.string.loading), false));
    }

    private void showVideos(String title, List<YoutubeApiBase.YTVideo> videos, boolean isFreeVersionList) {
        content.removeAllViews();
        content.addView(row(title, true));
        addVideos(content, videos);
        if (isFreeVersionList) {
            content.addView(row(getContext().getString(R.string.free_version_list), false));
        }
        // A new list starts at the top, not where the last one was scrolled to.
        scrollToTop();
    }

    private void addVideos(LinearLayout container, List<YoutubeApiBase.YTVideo> videos) {
        // An empty list gets a single no-videos row, and the loop below then adds nothing.
        if (videos.isEmpty()) {
            container.addView(row(getContext().getString(R.string.no_videos), false));
        }
        for (final YoutubeApiBase.YTVideo video : videos) {
            LinearLayout item = new LinearLayout(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            ImageView thumbnail = new ImageView(getContext());
            if (video.thumbnail != null) {
                thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(video.thumbnail, 0, video.thumbnail.length));
            }
            // Thumbnails are 48 dp wide at 16:9; at density 2 that is 96 by 54 px, with the height
            // from integer division.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            item.addView(thumbnail, new LinearLayout.LayoutParams(size, size * 9 / 16));
            item.addView(row(video.title, false));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each row's listener captures its own final video, so the row opens that
                    // video.
                    WearableActivity.showVideo(getContext(), video);
                }
            });
            container.addView(item);
        }
    }

    private TextView row(String text, boolean header) {
        TextView row = new TextView(getContext());
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // Headers are bold and red; other rows are plain white.
        row.setTextColor(header ? Color.rgb(244, 67, 54) : Color.WHITE);
        if (header) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
        }
        row.setText(text);
        return row;
    }

    private static String language() {
        // The default locale's language code, such as en, sent with search, related and suggestion
        // requests.
        return Locale.getDefault().getLanguage();
    }
}
