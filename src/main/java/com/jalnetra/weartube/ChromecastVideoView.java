/*
 * A watch layout that shows a thumbnail, a status line and a video controller, and drives playback
 * on a cast device through the ChromecastMediaPlayer looked up from Connection. startVideo stores
 * the title, URL and content type, then castVideo registers event handlers on the player. When a
 * cast starts, those handlers play the stored video; cast stop and play completion go to the
 * caller's Callback and show or hide the controls. The controller's Player forwards every command
 * to the same cast player.
 */
package com.jalnetra.weartube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnetra.util.AndroidHelper;
import com.jalnetra.wearlibrary.wear.connection.Connection;
import com.jalnetra.wearlibrary.wear.views.VideoControllerView;
import com.jalnetra.wearlibrary.wear.views.WearLinearLayout;

public class ChromecastVideoView extends WearLinearLayout {

	// FIELDS //
	private boolean isActivityStart;
	/**
	 * Set only in startVideo, and the cast event handlers call it directly, so startVideo must run
	 * before startCasting or any cast event.
	 */
	private Callback callback;
	private String videoTitle;
	private String videoContent;
	private String videoContentType;
	
	
	// ACTIONS //
	public ChromecastVideoView(Context context) {
		super(context);
		
		init();
	}

	public ChromecastVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public ChromecastVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init();
	}

	private void init() {
        this.addView(LayoutInflater.from(getContext()).inflate(R.layout.video_cast_view, null), android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

        // Each controller command is forwarded unchanged to the cast player, so the controller
        // reflects the device's state rather than a local one.
        getController().setPlayer(new com.jalnetra.wearlibrary.wear.views.VideoControllerView.Player() {

			@Override
			public void seek(long msec) {
				getCastPlayer().seekInVideo(msec);
			}

			@Override
			public void resume() {
				getCastPlayer().resumeVideo();
			}

			@Override
			public void replay() {
				// Replay sends the stored URL again instead of seeking, so it needs the fields set
				// by startVideo.
				getCastPlayer().playVideo(videoContent, videoContentType, videoTitle);
			}

			@Override
			public void pause() {
				getCastPlayer().pauseVideo();
			}

			@Override
			public boolean isPlaying() {				
				return getCastPlayer().isPlaying();
			}

			@Override
			public boolean isPaused() {
				return getCastPlayer().isPaused();
			}

			@Override
			public boolean isFinished() {				
				return getCastPlayer().isFinished();
			}

			@Override
			public long getDuration() {		
				return getCastPlayer().getDuration();
			}

			@Override
			public long getCurrentTime() {
				return getCastPlayer().getCurrentTime();
			}

			@Override
			public void setVolume(int volume) {
				getCastPlayer().setVolume(volume);
				
			}

			@Override
			public int getVolume() {				
				return getCastPlayer().getVolume();
			}

			@Override
			public boolean canSeek() {				
				// Seeking is always offered, whatever the cast player reports.
				return true;
			}
        	
        }, false);
	}
	
	public void stopCasting(){
		getCastPlayer().stopCasting();
	}
	
	public void startCasting(){
		// Events are re-registered with the flag false before the device chooser opens, so
		// connecting to a chosen device always starts the stored video.
		castVideo(false);
		ChromecastDeviceChooserActivity.show(getContext());
	}
	
	public void stopEvents(){
		getCastPlayer().stopEvents();
	}

	public void showInfo(String info){
		((TextView)findViewById(R.id.videoViewTextView)).setText(info);
	}
	
	public void startVideo(String title, byte thumbnail[], String videoUrl, String contentType, Callback callback){
		this.videoTitle = title;
		this.callback = callback;
		this.videoContent = videoUrl;
		this.videoContentType = contentType;
		
		// A null thumbnail, or bytes BitmapFactory cannot decode, leave a null bitmap and so clear
		// the image.
		Bitmap image = thumbnail == null ? null : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
		((ImageView)findViewById(R.id.videoViewImageView)).setImageBitmap(image);
		// Clears any status text left from the previous video.
		showInfo("");
		
		castVideo(true);		
	}
	
	private void castVideo(boolean activityStart){
		// True only for the cast set up by startVideo; the first start or stop event clears it, so
		// later events act as user-started.
		this.isActivityStart = activityStart;
		
		final ChromecastMediaPlayer player = getCastPlayer();
		
		player.startEvents(new ChromecastMediaPlayer.Callback() {			
			@Override
			public void onPlayCompleted() {
				// Controls reappear at the end so the user can replay.
				getController().showControls();		
				callback.onCompleted();
			}
			
			@Override
			public void onCastStopped() {
				callback.onCastingChanged(false, null);		
				getController().hideControls();
				// onNotCasting fires only if casting stops before any cast started after
				// startVideo.
				if(isActivityStart){
					isActivityStart = false;
					callback.onNotCasting();
				}
			}
			
			@Override
			public void onCastStarted(ChromecastMediaPlayer.Device device) {
				callback.onCastingChanged(true, device.name);
				// on activity start, keep the content that is already playing on the device
				if (!isActivityStart || !videoContent.equals(player.getCurrentContent()))
					player.playVideo(videoContent, videoContentType, videoTitle);
				// Example: the device already plays URL A and startVideo(A) is called, so A keeps
				// playing; a later startCasting then always replays A.
				isActivityStart = false;
			}
		});
	}
	
	private ChromecastMediaPlayer getCastPlayer(){
		return Connection.get(getContext(), ChromecastMediaPlayer.class);
	}
	
	private VideoControllerView getController(){
		return findViewById(R.id.videoViewController);
	}
	
	@Override
	protected void onApplyWatchLayout(){
		super.onApplyWatchLayout();
		
		// On round screens the status text gets 50dp side margins and a 10dp top margin to keep it
		// inside the circle.
		if (isRoundWatch())
			AndroidHelper.setLayoutMarginsDp(findViewById(R.id.videoViewTextView), 50, 10, 50, 0);		
	}
	
	// EMBEDDED CLASSES //
	public interface Callback {
		
		public void onCastingChanged(boolean isCasting, String castDevice);
		
		public void onCompleted();
		
		public void onNotCasting();
	}
}
