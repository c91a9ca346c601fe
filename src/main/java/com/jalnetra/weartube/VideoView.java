/*
 * Shows one video on a wearable page. A full-screen container holds either the local player or a
 * cast view, followed by a title row, a linked description and an action drawer for related
 * videos, like, share, open on phone and cast. loadVideo is the entry point: it records
 * currentVideo, fills the views and then either starts local playback and builds the drawer, or
 * hands the video to the cast view. The cast view's callbacks later set the casting flag, swap the
 * container content and rebuild the cast action. Page and lifecycle hooks keep the screen on,
 * reset the drawer and post a notification card for the current video on stop. Each method calls
 * RT on entry and on a throw only while the matching static toggle is set, then rethrows the same
 * throwable.
 */
package com.jalnetra.weartube;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.View;

import com.jalnetra.util.BitmapHelper;
import com.jalnetra.util.YouTubeLinks;
import com.jalnetra.wear.browser.Browser;
import com.jalnetra.wear.browser.BrowserListener;
import com.jalnetra.wearlibrary.wear.features.PhoneActions;
import com.jalnetra.wearlibrary.wear.features.PhoneData;
import com.jalnetra.wearlibrary.wear.features.PhoneIntents;
import com.jalnetra.wearlibrary.wear.features.WearIntents;
import com.jalnetra.wearlibrary.wear.util.Analytics;
import com.jalnetra.wearlibrary.wear.util.RateNotification;
import com.jalnetra.wearlibrary.wear.util.VersionHelper;
import com.jalnetra.wearlibrary.wear.views.ActivityActionDrawerItem;
import com.jalnetra.wearlibrary.wear.views.FormActivityLayout;
import com.jalnetra.wearlibrary.wear.views.FormFullScreenView;
import com.jalnetra.wearlibrary.wear.views.FormTextView;
import com.jalnetra.wearlibrary.wear.views.FormTitleView;
import com.probelytics.runtime.ClassMetadata;
import com.probelytics.runtime.FieldMetadata;
import com.probelytics.runtime.MethodMetadata;
import com.probelytics.runtime.OnEnterToggle;
import com.probelytics.runtime.OnThrowToggle;
import com.probelytics.runtime.RT;

/**
 * Extends FormActivityLayout, so appendView and getDrawer come from that base; every drawer item
 * built below is added to the drawer that getDrawer returns.
 */
@ClassMetadata(clazz = -2090020931906307081L, container = -2090020931906307081L, user = true)
public class VideoView extends FormActivityLayout {

  /**
   * Chooses cast or local playback in loadVideo and whether onPageSelected keeps the screen on. It
   * is set true only when the cast view reports an active session, and only the stop-cast click
   * sets it back to false; a callback reporting no session leaves it set.
   */
  @FieldMetadata(field = 2836517555543752752L)
  private boolean casting;
  /**
   * Local player, created once in init; it is the container's screen by default and again after
   * casting stops.
   */
  @FieldMetadata(field = -3046051369491707803L)
  private PlayerView playerView;
  /**
   * Container whose screen setPlayerViewLayout swaps between playerView and chromecastVideoView.
   */
  @FieldMetadata(field = 1896563385799672237L)
  private FormFullScreenView fullScreenView;
  /**
   * Title row filled with the video title, launcher icon and author in loadVideo, and shown again
   * by onVideoCompleted.
   */
  @FieldMetadata(field = 1598490525687258060L)
  private FormTitleView titleView;
  @FieldMetadata(field = 5658810003688266360L)
  private FormTextView descriptionView;
  /**
   * Guards the one-time creation of the drawer items in addOrUpdateActions; onPageSelected clears
   * the drawer and resets it to false so the next call rebuilds them.
   */
  @FieldMetadata(field = -4642286943195701952L)
  private boolean actionsAdded;
  /**
   * Like slot, added disabled and armed by refreshLikeUnlikeAction when the rating arrives and
   * again after each successful like or unlike.
   */
  @FieldMetadata(field = 516902205306306471L)
  private ActivityActionDrawerItem likeActivityActionDrawerItem;
  /**
   * Cast slot, created without an action alongside the other items; every addOrUpdateActions call
   * sets it to cast or stop-cast according to casting.
   */
  @FieldMetadata(field = -51176741331712039L)
  private ActivityActionDrawerItem castActivityActionDrawerItem;
  /**
   * Video last passed to loadVideo; while it is null, addOrUpdateActions and onStop do nothing.
   * Action listeners read it at click time, so they act on whichever video is current then, not
   * the one present when they were built.
   */
  @FieldMetadata(field = -540776881712079085L)
  private YoutubeApiBase.YTVideo currentVideo;

  /**
   * Cast view, created in init and placed in the container only by stopPlayerOnWatch.
   */
  @FieldMetadata(field = -6782508738753423840L)
  private ChromecastVideoView chromecastVideoView;

  /**
   * All three constructors call the matching superclass constructor first and then init, so the
   * child views exist however the view is created.
   */
  @MethodMetadata(method = 182928452480419065L)
  public VideoView(Context context) {

    super(context);
    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-817127478032508048L, null, context);
    }

    try {
      init();
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -817127478032508048L, null, context);
      }
      throw t;
    }
  }

  /**
   * Used when inflating from XML; attrs go only to the superclass.
   */
  @MethodMetadata(method = -2989437869371913680L)
  public VideoView(Context context, AttributeSet attrs) {

    super(context, attrs);
    if($ON_ENTER_TOGGLE) {
      RT.onEnter(1480524211951326675L, null, context, attrs);
    }

    try {
      init();
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 1480524211951326675L, null, context, attrs);
      }
      throw t;
    }
  }

  /**
   * defStyleAttr and attrs are passed only to the superclass; init uses neither.
   */
  @MethodMetadata(method = -1408796160111806901L)
  public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {

    super(context, attrs, defStyleAttr);
    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-4020389839084077056L, null, context, attrs, defStyleAttr);
    }

    try {
      init();
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -4020389839084077056L, null, context, attrs, defStyleAttr);
      }
      throw t;
    }
  }

  /**
   * Builds the child views and appends the full-screen container, then the title, then the
   * description. The other methods dereference these fields, mostly without null checks, so init
   * must have completed first.
   */
  @MethodMetadata(method = -591265255838872832L)
  private void init() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(1961193752083070971L, this);
    }

    try {
      chromecastVideoView = new ChromecastVideoView(getContext());
      // getActivity casts the context, so a context that is not a WearableActivity throws
      // ClassCastException here and the rest of the views are never built. The activity is asked
      // to open the fixed player page before the player view exists.
      getActivity().openUrl("https://videoplayer.example/player.html");
      playerView = new PlayerView(getContext());
      fullScreenView = new FormFullScreenView(getContext());
      // The local player is the container's first screen; setPlayerViewLayout replaces it later.
      fullScreenView.setScreen(playerView);
      appendView(fullScreenView);
      titleView = new FormTitleView(getContext());
      appendView(titleView);
      descriptionView = new FormTextView(getContext());
      appendView(descriptionView);
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 1961193752083070971L, this);
      }
      throw t;
    }
  }

  /**
   * Replaces what the full-screen container shows; callers pass either playerView or
   * chromecastVideoView.
   */
  @MethodMetadata(method = 7929454872017940829L)
  private void setPlayerViewLayout(View view) {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-3718179094092255324L, this, view);
    }

    try {
      fullScreenView.setScreen(view);
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -3718179094092255324L, this, view);
      }
      throw t;
    }
  }

  /**
   * Shows the given video and plays it locally or on the cast device depending on casting. It can
   * be called again for another video, or by playVideoOnWatch for the same one. Each call logs a
   * view, re-posts the delayed drawer close and resets the title, description and thumbnail.
   */
  @MethodMetadata(method = -1689278523171631299L)
  public void loadVideo(final YoutubeApiBase.YTVideo video) {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(518610369532373040L, this, video);
    }

    try {
      Analytics.logScreenEvent(getContext(), "Video Views", "Video view");
      currentVideo = video;
      fullScreenView.show();
      // new Handler() binds to the calling thread's Looper, so loadVideo must run on a thread that
      // has one, normally the UI thread. The action menu closes 1000 ms later, not at once.
      new Handler().postDelayed(new Runnable() {
        @Override
        @MethodMetadata(method = -1628734044315066719L)
        public void run() {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(5055759259746753651L, this);
          }

          try {
            getDrawer().closeActionMenu();
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, 5055759259746753651L, this);
            }
            throw t;
          }
        }
      }, 1000);
      // Reads currentVideo rather than the parameter; both refer to the same object at this point.
      titleView.setTitle(currentVideo.title, R.drawable.ic_launcher, currentVideo.author);
      // Description links are passed to this handler, which returns true only for URLs that
      // YouTubeLinks.isYouTubeUrl accepts and false for all others, without acting on either.
      descriptionView.setHyperText(currentVideo.description, new FormTextView.LinkHandler() {
        @Override
        @MethodMetadata(method = 876116187117416585L)
        public boolean onInterceptLink(String url) {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(-3598287116748240325L, this, url);
          }

          try {
            if(YouTubeLinks.isYouTubeUrl(url)) {
              return true;
            }
            return false;
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, -3598287116748240325L, this, url);
            }
            throw t;
          }
        }
      });
      playerView.setThumbnail(currentVideo.thumbnail);
      // When casting, the drawer is not built here; the cast view's onCastingChanged callback
      // calls addOrUpdateActions once a session is reported.
      if(casting) {
        startCasting();
      } else {
        // Local playback starts before the drawer actions are built.
        playerView.startPlaying(currentVideo.id);
        addOrUpdateActions();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 518610369532373040L, this, video);
      }
      throw t;
    }
  }

  /**
   * Builds the drawer items once per page selection and refreshes the state-dependent parts. With
   * currentVideo null it does nothing. On the first call after actionsAdded is cleared it adds
   * related videos, a disabled like placeholder, share, open on phone and an empty cast slot, in
   * that order. Every call then sets the cast slot for the current casting state and requests the
   * rating that arms the like slot. Repeated calls without clearing the drawer add no duplicate
   * items.
   */
  @MethodMetadata(method = -4990132608971687808L)
  private void addOrUpdateActions() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-5859041266122338491L, this);
    }

    try {
      if(currentVideo != null) {
        if(!actionsAdded) {
          actionsAdded = true;
          // onInterceptDelay returns false in this listener and in every other listener built in
          // this class.
          getDrawer().addAction().setAction(R.drawable.action_videos, R.string.related_videos, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            @MethodMetadata(method = -6145800695105247296L)
            public boolean onInterceptDelay() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(14555913376036989L, this);
              }

              try {
                return false;
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 14555913376036989L, this);
                }
                throw t;
              }
            }

            @Override
            @MethodMetadata(method = 633558631725027255L)
            public void onClick() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(1246256680124670416L, this);
              }

              try {
                // Searches for videos related to the id of the video current at click time.
                WearableActivity.searchRelated(getContext(), currentVideo.id);
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 1246256680124670416L, this);
                }
                throw t;
              }
            }
          });
          // Kept disabled until getVideoRating answers and refreshLikeUnlikeAction replaces it
          // with a like or unlike phone action.
          likeActivityActionDrawerItem = getDrawer().addAction();
          likeActivityActionDrawerItem.setDisabledAction(R.drawable.action_like, R.string.like);
          getDrawer().addAction().setAction(R.drawable.action_share, R.string.share, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            @MethodMetadata(method = 357729696848815851L)
            public boolean onInterceptDelay() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(15151939957586368L, this);
              }

              try {
                return false;
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 15151939957586368L, this);
                }
                throw t;
              }
            }

            @Override
            @MethodMetadata(method = 3157102993941082368L)
            public void onClick() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(1248327456789404943L, this);
              }

              try {
                // Shares the watch page address formed by appending currentVideo.id to the fixed
                // prefix, together with the literal "Video".
                WearIntents.showShareActivityChooser(getContext(), "Video", "https://www.youtube.com/watch?v=" + currentVideo.id);
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 1248327456789404943L, this);
                }
                throw t;
              }
            }
          });
          getDrawer().addAction().setAction(R.drawable.open_on_phone, R.string.open_on_phone, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            @MethodMetadata(method = -2435041223389852203L)
            public boolean onInterceptDelay() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(15748450731960837L, this);
              }

              try {
                return false;
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 15748450731960837L, this);
                }
                throw t;
              }
            }

            @Override
            @MethodMetadata(method = -116294527789546064L)
            public void onClick() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(1250398717646964560L, this);
              }

              try {
                // Opens the current video on the phone by its id.
                PhoneIntents.openYoutube(getContext(), currentVideo.id);
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 1250398717646964560L, this);
                }
                throw t;
              }
            }
          });
          castActivityActionDrawerItem = getDrawer().addAction();
        }
        // Runs on every call, not only the first, so the same slot switches between cast and
        // stop-cast as casting changes.
        if(casting) {
          castActivityActionDrawerItem.setDelayedAction(R.drawable.action_stop_cast, R.string.stop_cast, R.string.stopping_cast, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            @MethodMetadata(method = 2120892753879409871L)
            public boolean onInterceptDelay() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(16345445699160396L, this);
              }

              try {
                return false;
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 16345445699160396L, this);
                }
                throw t;
              }
            }

            @Override
            @MethodMetadata(method = -679910759601340688L)
            public void onClick() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(1252470462697349267L, this);
              }

              try {
                chromecastVideoView.stopCasting();
                // casting must be false before playVideoOnWatch runs, or its loadVideo call would
                // route back to startCasting instead of local playback.
                casting = false;
                // playVideoOnWatch puts playerView back and calls loadVideo, which restarts local
                // playback and calls addOrUpdateActions, turning this slot back into cast.
                playVideoOnWatch();
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 1252470462697349267L, this);
                }
                throw t;
              }
            }
          });
        } else {
          castActivityActionDrawerItem.setAction(R.drawable.action_cast, R.string.cast, new ActivityActionDrawerItem.OnActionListener() {
            @Override
            @MethodMetadata(method = 3276974220269859984L)
            public boolean onInterceptDelay() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(16942924859185045L, this);
              }

              try {
                return false;
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 16942924859185045L, this);
                }
                throw t;
              }
            }

            @Override
            @MethodMetadata(method = -481134138248989809L)
            public void onClick() {

              if($ON_ENTER_TOGGLE) {
                RT.onEnter(1254542691940559064L, this);
              }

              try {
                // Starts a cast of the video current at click time.
                startCasting();
              } catch(Throwable t) {
                if($ON_THROW_TOGGLE) {
                  RT.onThrow(t, 1254542691940559064L, this);
                }
                throw t;
              }
            }
          });
        }
        // The rating is requested on every call, so each casting change also re-arms the like slot
        // once the answer arrives.
        YoutubeApi.getInstance().getVideoRating(currentVideo.id, new PhoneData.PhoneDataCallback<String>() {
          @Override
          @MethodMetadata(method = 3388585511987447680L)
          public Context getContext() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-1529660748323078864L, this);
            }

            try {
              // Qualified with VideoView.this because this callback declares its own getContext.
              return VideoView.this.getContext();
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -1529660748323078864L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 3662305521003235113L)
          public void onDataReceived(String result) {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(2411807260767885457L, this, result);
            }

            try {
              // Only the exact string "like" counts as liked; any other answer arms the item as a
              // like action.
              refreshLikeUnlikeAction(likeActivityActionDrawerItem, result.equals("like"));
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, 2411807260767885457L, this, result);
              }
              throw t;
            }
          }
        });
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -5859041266122338491L, this);
      }
      throw t;
    }
  }

  /**
   * Clears the cast info line and asks the cast view to play the current video's title, thumbnail
   * and id with the "highres" argument; results arrive through the callback. casting is not set
   * here: it becomes true only when onCastingChanged reports an active session.
   */
  @MethodMetadata(method = 1286798385994642661L)
  private void startCasting() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-3429084120005086368L, this);
    }

    try {
      chromecastVideoView.showInfo("");
      chromecastVideoView.startVideo(currentVideo.title, currentVideo.thumbnail, currentVideo.id, "highres", new ChromecastVideoView.Callback() {
        @Override
        @MethodMetadata(method = 443609632465655648L)
        public void onCompleted() {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(-486631504997694240L, this);
          }

          try {
            // Cast playback completion uses the same handler as local completion.
            onVideoCompleted();
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, -486631504997694240L, this);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = 3877112180978326935L)
        public void onNotCasting() {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(241905921491310041L, this);
          }

          try {
            // With no session, the cast view is asked to start one; startVideo is not called again
            // from this callback.
            chromecastVideoView.startCasting();
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, 241905921491310041L, this);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = -666447887038329927L)
        public void onCastingChanged(boolean isCasting, String deviceName) {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(5657666130228030237L, this, isCasting, deviceName);
          }

          try {
            if(isCasting) {
              // casting is set before addOrUpdateActions so the cast slot becomes stop-cast. The
              // local player is then swapped out and paused, and finally the info line names the
              // device.
              casting = true;
              addOrUpdateActions();
              Analytics.logScreenEvent(getContext(), "Video Views", "Cast view");
              stopPlayerOnWatch();
              chromecastVideoView.showInfo(getResources().getString(R.string.video_playing_on, deviceName));
            } else {
              // A session that ends only clears the info line; casting, the container content and
              // the cast action stay as they were.
              chromecastVideoView.showInfo("");
            }
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, 5657666130228030237L, this, isCasting, deviceName);
            }
            throw t;
          }
        }
      });
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -3429084120005086368L, this);
      }
      throw t;
    }
  }

  /**
   * Puts the cast view in the container and calls pausePlaying, not stopPlaying, on the local
   * player if it exists.
   */
  @MethodMetadata(method = -5086055340336256825L)
  private void stopPlayerOnWatch() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-778750137031387720L, this);
    }

    try {
      setPlayerViewLayout(chromecastVideoView);
      if(playerView != null) {
        playerView.pausePlaying();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -778750137031387720L, this);
      }
      throw t;
    }
  }

  /**
   * Reverses stopPlayerOnWatch: puts playerView back in the container and reloads currentVideo
   * through loadVideo; callers must clear casting first.
   */
  @MethodMetadata(method = 3907209765910194931L)
  private void playVideoOnWatch() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-2012614159531405248L, this);
    }

    try {
      setPlayerViewLayout(playerView);
      loadVideo(currentVideo);
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -2012614159531405248L, this);
      }
      throw t;
    }
  }

  /**
   * Casts the hosting context; throws ClassCastException if the view was created with any other
   * context.
   */
  @MethodMetadata(method = 4358099233632428205L)
  private WearableActivity getActivity() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-576431878447643920L, this);
    }

    try {
      return (WearableActivity) getContext();
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -576431878447643920L, this);
      }
      throw t;
    }
  }

  /**
   * Shared end-of-video handler for the local player and the cast view. It shows the title row,
   * peeks the drawer's action menu and passes "videocompleted" to
   * RateNotification.mayShowRateNotification.
   */
  @MethodMetadata(method = 4917540399234908485L)
  private void onVideoCompleted() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-1077523287103580240L, this);
    }

    try {
      titleView.show();
      getDrawer().peekActionMenu();
      RateNotification.mayShowRateNotification(getContext(), "videocompleted");
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -1077523287103580240L, this);
      }
      throw t;
    }
  }

  /**
   * Arms the given drawer item as a phone action whose labels follow liked: true gives unlike and
   * unliking, false gives like and liking. In both cases onExecute passes currentVideo.id and the
   * supplied callback to YoutubeApi.likeVideo. onSuccess calls this method again with the opposite
   * flag, so each success flips the item; onTimeout and onFail leave it unchanged.
   */
  @MethodMetadata(method = -5313429604542251344L)
  private void refreshLikeUnlikeAction(final ActivityActionDrawerItem likeUnlikeAction, boolean liked) {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-3511740115975703139L, this, likeUnlikeAction, liked);
    }

    try {
      if(liked) {
        likeUnlikeAction.setPhoneAction(R.drawable.action_unlike, R.string.unlike, R.string.unliking, new ActivityActionDrawerItem.OnPhoneActionListener() {
          @Override
          @MethodMetadata(method = 4484808663028012935L)
          public boolean onInterceptDelay() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-1015402024168242368L, this);
            }

            try {
              return false;
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -1015402024168242368L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = -682768108225752504L)
          public void onExecute(PhoneActions.PhoneActionCallback callback) {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(1992696704273064293L, this, callback);
            }

            try {
              YoutubeApi.getInstance().likeVideo(currentVideo.id, callback);
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, 1992696704273064293L, this, callback);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 3740407554278186335L)
          public void onSuccess() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-27122779607016040L, this);
            }

            try {
              // After a successful unlike, the same item is re-armed as like.
              refreshLikeUnlikeAction(likeUnlikeAction, false);
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -27122779607016040L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 3688419706872869159L)
          public void onTimeout() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-11859284516394040L, this);
            }

            // Timeout and failure are ignored, so the item keeps showing unlike.
            try {
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -11859284516394040L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = -544519490786187276L)
          public void onFail(String error) {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(739600325339233113L, this, error);
            }

            try {
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, 739600325339233113L, this, error);
              }
              throw t;
            }
          }
        });
      } else {
        likeUnlikeAction.setPhoneAction(R.drawable.action_like, R.string.like, R.string.liking, new ActivityActionDrawerItem.OnPhoneActionListener() {
          @Override
          @MethodMetadata(method = -3532736989540127607L)
          public boolean onInterceptDelay() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-1013159522383387599L, this);
            }

            try {
              return false;
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -1013159522383387599L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 1764687614181044112L)
          public void onExecute(PhoneActions.PhoneActionCallback callback) {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(1830287561048761776L, this, callback);
            }

            try {
              YoutubeApi.getInstance().likeVideo(currentVideo.id, callback);
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, 1830287561048761776L, this, callback);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 3295453723461056729L)
          public void onSuccess() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-27277559243597565L, this);
            }

            try {
              // After a successful like, the same item is re-armed as unlike.
              refreshLikeUnlikeAction(likeUnlikeAction, true);
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -27277559243597565L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 3242751595657124245L)
          public void onTimeout() {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-11889281014448353L, this);
            }

            // Timeout and failure are ignored, so the item keeps showing like.
            try {
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -11889281014448353L, this);
              }
              throw t;
            }
          }

          @Override
          @MethodMetadata(method = 2827113406936872L)
          public void onFail(String error) {

            if($ON_ENTER_TOGGLE) {
              RT.onEnter(-2132634881079686528L, this, error);
            }

            try {
            } catch(Throwable t) {
              if($ON_THROW_TOGGLE) {
                RT.onThrow(t, -2132634881079686528L, this, error);
              }
              throw t;
            }
          }
        });
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -3511740115975703139L, this, likeUnlikeAction, liked);
      }
      throw t;
    }
  }

  /**
   * Routes local completion to onVideoCompleted, puts playerView back in the container and then
   * hands the browser to the player through browserReady.
   */
  @MethodMetadata(method = -2845393451693908731L)
  public void showBrowser(Browser browser) {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-1264304005723397000L, this, browser);
    }

    try {
      playerView.setOnCompletionListener(new PlayerView.OnCompletionListener() {
        @Override
        @MethodMetadata(method = -2798130492193124980L)
        public void onCompleted() {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(-367602159611930400L, this);
          }

          try {
            onVideoCompleted();
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, -367602159611930400L, this);
            }
            throw t;
          }
        }
      });
      setPlayerViewLayout(playerView);
      playerView.browserReady(browser);
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -1264304005723397000L, this, browser);
      }
      throw t;
    }
  }

  /**
   * Puts the player into its loading state and returns a new Browser with its progress bar
   * suppressed. Only didFinishInitialization does any work: it registers playerView's JavaScript
   * interface under the name JavaPlayerInterface. The other listener callbacks are empty.
   */
  @MethodMetadata(method = -2036591126136858232L)
  public Browser createBrowser() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(2606396998938879611L, this);
    }

    try {
      playerView.startLoading();
      // Declared final so the listener below can reach it when initialization finishes.
      final Browser browser = new Browser(getContext());
      browser.setSuppressProgressbar(true);
      browser.setBrowserListener(new BrowserListener() {
        @Override
        @MethodMetadata(method = -433157858130770045L)
        public void onUpdateUrl(String url) {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(-4310143707360190371L, this, url);
          }

          try {
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, -4310143707360190371L, this, url);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = -136269558636995340L)
        public void onLoadProgressChanged(double progress) {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(-1660555869738518400L, this, progress);
          }

          try {
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, -1660555869738518400L, this, progress);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = 873992837411699760L)
        public void aboutToShowSoftKeyboard() {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(1020806614888960408L, this);
          }

          try {
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, 1020806614888960408L, this);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = 340374669051142795L)
        public void didFinishInitialization() {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(39414990661285735L, this);
          }

          try {
            // Registration waits for this callback rather than happening right after construction.
            browser.addJavaScriptInterface(playerView.getJavascriptInterface(), "JavaPlayerInterface");
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, 39414990661285735L, this);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = -2462345018076776800L)
        public void didFinishLoad(String url) {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(-1358401204772367780L, this, url);
          }

          try {
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, -1358401204772367780L, this, url);
            }
            throw t;
          }
        }

        @Override
        @MethodMetadata(method = -3640339377244477149L)
        public void onScrollOffsetOrExtentChanged(int offset, int extent) {

          if($ON_ENTER_TOGGLE) {
            RT.onEnter(3497287867631561987L, this, offset, extent);
          }

          try {
          } catch(Throwable t) {
            if($ON_THROW_TOGGLE) {
              RT.onThrow(t, 3497287867631561987L, this, offset, extent);
            }
            throw t;
          }
        }
      });
      return browser;
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 2606396998938879611L, this);
      }
      throw t;
    }
  }

  /**
   * Stops the cast view's events if the view was created.
   */
  @MethodMetadata(method = 486387931226676301L)
  public void onDestroy() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-1314948061525362444L, this);
    }

    try {
      if(chromecastVideoView != null) {
        chromecastVideoView.stopEvents();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -1314948061525362444L, this);
      }
      throw t;
    }
  }

  /**
   * Forwards resume to the local player if it exists.
   */
  @MethodMetadata(method = 455726224411204488L)
  public void onResume() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(819240904540622025L, this);
    }

    try {
      if(playerView != null) {
        playerView.onResume();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 819240904540622025L, this);
      }
      throw t;
    }
  }

  /**
   * Asks the local player to refresh its connectivity icon if it exists.
   */
  @MethodMetadata(method = 5860899690746376200L)
  public void onConnectivityChanged() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(3085308945348826231L, this);
    }

    try {
      if(playerView != null) {
        playerView.updateConnectivityIcon();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 3085308945348826231L, this);
      }
      throw t;
    }
  }

  /**
   * Posts the video card only after a video has been loaded, since updateVideoCard reads
   * currentVideo without a check.
   */
  @MethodMetadata(method = 1547048280137957337L)
  public void onStop() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-1483977994817763040L, this);
    }

    try {
      if(currentVideo != null) {
        updateVideoCard();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -1483977994817763040L, this);
      }
      throw t;
    }
  }

  /**
   * Stops the local player if it exists; a cast session is not touched.
   */
  @MethodMetadata(method = -4512725566571878956L)
  public void stopPlaying() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(502676989063690245L, this);
    }

    try {
      if(playerView != null) {
        playerView.stopPlaying();
      }
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 502676989063690245L, this);
      }
      throw t;
    }
  }

  /**
   * Posts a notification card for currentVideo that reopens it through the activity's start
   * PendingIntent, with the thumbnail background as its large icon. The notification id is fixed,
   * so each post replaces the previous card, because NotificationManager replaces a notification
   * that has the same id.
   */
  @MethodMetadata(method = 2263441385696658560L)
  private void updateVideoCard() {

    if($ON_ENTER_TOGGLE) {
      RT.onEnter(-3851978512100999499L, this);
    }

    try {
      PendingIntent startPendingIntent = WearableActivity.getStartPendingIntent(getContext(), currentVideo);
      Bitmap bitmap = BitmapHelper.createThumbnailBackground(currentVideo.thumbnail);
      Notification notification;
      // On Wear 2 the card opens the video through its content intent. Older platforms get a
      // WearableExtender whose first action, with an empty icon and blank label, becomes the
      // content action through setContentAction(0), followed by a labelled play action; both fire
      // the same intent.
      if(VersionHelper.isAndroidWear2(getContext())) {
        // Both builders use the channel id "other".
        notification = new NotificationCompat //
          .Builder(getContext(), "other") //
          .setSmallIcon(R.drawable.action_videos) //
          .setContentTitle(currentVideo.title) //
          .setContentText(currentVideo.author) //
          .setContentIntent(startPendingIntent) //
          .setLargeIcon(bitmap)//
          .build();
      } else {
        notification = new NotificationCompat //
          .Builder(getContext(), "other") //
          .setSmallIcon(R.drawable.ic_launcher) //
          .setContentTitle(currentVideo.title) //
          .setContentText(currentVideo.author) //
          .setLargeIcon(bitmap)//
          .extend(new NotificationCompat.WearableExtender() //
            .addAction(new NotificationCompat.Action.Builder(R.drawable.empty, "", startPendingIntent).build()) //
            .addAction(new NotificationCompat.Action.Builder(R.drawable.action_play, getContext().getString(R.string.play), startPendingIntent).build())
            .setContentAction(0) //
          ).build();
      }
      NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      postNotification(notificationManager, 72564, notification);
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, -3851978512100999499L, this);
      }
      throw t;
    }
  }

  /**
   * Runs when this page becomes current. It keeps the screen on unless a cast is running, rebuilds
   * the drawer from scratch and leaves the menu closed.
   */
  @MethodMetadata(method = -1506429578656979615L)
  public void onPageSelected() {
    if($ON_ENTER_TOGGLE) {
      RT.onEnter(1653683465592048464L, this);
    }

    try {
      if(!casting) {
        getActivity().setScreenOn(true);
      }
      // The drawer must be cleared before actionsAdded is reset; otherwise addOrUpdateActions
      // would append a second set of items next to the old ones.
      getDrawer().clearActions();
      actionsAdded = false;
      addOrUpdateActions();
      // Closing happens after the rebuild, so the newly added items are not left showing.
      getDrawer().closeActionMenu();
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 1653683465592048464L, this);
      }
      throw t;
    }
  }

  /**
   * Turns screen-on off regardless of whether onPageSelected turned it on.
   */
  @MethodMetadata(method = -5203056525955182912L)
  public void onPageDeselected() {
    if($ON_ENTER_TOGGLE) {
      RT.onEnter(2217433187249747781L, this);
    }

    try {
      getActivity().setScreenOn(false);
    } catch(Throwable t) {
      if($ON_THROW_TOGGLE) {
        RT.onThrow(t, 2217433187249747781L, this);
      }
      throw t;
    }
  }

  /**
   * RT.on_notify runs only after notify returns, so a failing notify skips it. This call is not
   * gated by either toggle.
   */
  private static void postNotification(NotificationManager notificationManager, int id, Notification notification) {
    notificationManager.notify(id, notification);
    RT.on_notify(notificationManager, id, notification);
  }

  /**
   * Checked before every RT.onEnter and RT.onThrow call in this class; the class-init and
   * on_notify calls do not depend on them.
   */
  @OnEnterToggle private static boolean $ON_ENTER_TOGGLE;
  @OnThrowToggle private static boolean $ON_THROW_TOGGLE;

  static {
    // Runs once when the class is initialized, before any instance is constructed.
    RT.onClassInit(VideoView.class);
  }
}
