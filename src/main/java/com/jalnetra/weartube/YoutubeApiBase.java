/*
 * Defines the serializable selector, action and result types that describe YouTube queries and
 * their data. It also defines the string constants for complications and section types, and turns
 * a section's type into a display title. The constructor stores an Android Context, and getTitle
 * uses it to read localized string resources. Every nested type is a plain holder with public
 * fields and no behavior.
 */
package com.jalnetra.weartube;

import android.content.Context;

import com.example.youtubeapi.R;

import java.io.Serializable;
import java.util.ArrayList;

public class YoutubeApiBase {

	/**
	 * Has no fields, so an instance carries nothing but its class. SectionsSelector, SignOutAction
	 * and SignInAction are the same.
	 */
	public static class AccountsSelector implements Serializable {
	}

	public static class QueryVideoByIdSelector implements Serializable {
		public String videoId;
	}

	public static class SearchVideosSelector implements Serializable {
		public String search;
		public String lang;
	}

	public static class SearchRelatedVideosSelector implements Serializable {
		public String videoId;
		public String lang;
	}

	public static class SuggestionsSelector implements Serializable {
		public String searchFilter;
		public String lang;
	}

	public static class SectionsSelector implements Serializable {
	}

	public static class SectionsVideosSelector implements Serializable {
		public String sectionId;
		public String sectionType;
	}

	/**
	 * Pairs an account string with the list of sections shown for it.
	 */
	public static class SectionsData implements Serializable {
		public String account;
		public ArrayList<YTSection> sections;
	}

	public static class YTSection implements Serializable {
		public String id;
		public String title;
		public String type;
		public boolean isEnabled;
	}

	public static class YTVideo implements Serializable {
		public String id;
		public String title;
		public String author;
		public String description;
		public long publishedAt;
		public byte[] thumbnail;
	}

	public static class SearchVideosResult implements Serializable {
		/**
		 * The search and related-video results share this same field pair.
		 */
		public boolean isFreeVersionList;
		public ArrayList<YTVideo> videos;
	}

	public static class SearchRelatedVideosResult implements Serializable {
		public boolean isFreeVersionList;
		public ArrayList<YTVideo> videos;
	}

	public static class LikeAction implements Serializable {
		public String videoId;
	}

	public static class VideoRatingSelector implements Serializable {
		public String videoId;
	}

	public static class SignOutAction implements Serializable {
	}

	public static class SignInAction implements Serializable {
	}

	public static final String LATEST_VIDEO_COMPLICATION = "LATEST_VIDEO_COMPLICATION";
	public static final String LATEST_VIDEO_THUMBNAIL_COMPLICATION = "LATEST_VIDEO_THUMBNAIL_COMPLICATION";
	public static final String NEW_VIDEOS_COMPLICATION = "NEW_VIDEOS_COMPLICATION";

	/**
	 * These are the values compared against YTSection.type in getTitle.
	 */
	public static final String POPULAR = "popular";
	public static final String RECENT = "recent";
	public static final String LIKED = "liked";
	public static final String RECOMMENDED = "recommended";
	public static final String SUBSCRIPTION = "channel";
	public static final String SUBSCRIPTIONS = "channels";

	/**
	 * Set only by the constructor, so getTitle needs a non-null context whenever a type matches
	 * one of its cases.
	 */
	private Context context;

	// No-op by default; subclasses override to reload their data
	protected void reloadSectionsAndVideos() {
	}

	/**
	 * A null section.type throws NullPointerException from the string switch.
	 */
	public String getTitle(YTSection section) {
		switch (section.type) {
			case YoutubeApiBase.POPULAR:
				return context.getString(R.string.section_popular);
			case YoutubeApiBase.RECOMMENDED:
				return context.getString(R.string.section_recommended);
			case YoutubeApiBase.RECENT:
				return context.getString(R.string.section_recent);
			case YoutubeApiBase.SUBSCRIPTIONS:
				return context.getString(R.string.section_channels);
			case YoutubeApiBase.LIKED:
				return context.getString(R.string.section_liked);
			// Types outside the five cases, including SUBSCRIPTION's "channel", fall back to the
			// section's own title. That title may itself be null.
			default:
				return section.title;
		}
	}

	public YoutubeApiBase(Context context) {
		this.context = context;
	}
}
