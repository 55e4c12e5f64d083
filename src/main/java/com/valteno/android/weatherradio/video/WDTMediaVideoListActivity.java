/*
 * Lists media videos from a feed, or a single live stream, and plays the chosen one in a VideoView
 * that can move between an inline area and a full-screen layout. onCreate sizes the 16:9 area,
 * wires listeners and starts loading, and onFeedLoaded fills records. A row click chooses between
 * an external player, an error dialog or inline playback; onPrepared then hides progress and
 * branding, attaches the controller and resumes at savedPosition. fullScreen and savedPosition are
 * shared with the full-screen and exit listeners, which re-attach the player listeners after each
 * move.
 */
package com.valteno.android.weatherradio.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.go.abclocal.kgo.android.weather.R;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.extras.SafeJsonObject;
import com.valteno.android.common.rss.FeedListener;
import com.valteno.android.common.rss.FeedLoader;
import com.valteno.android.common.rss.WDTRSSFeedRecord;
import com.valteno.android.weatherradio.audio.WDTAlertPlaybackService;
import com.valteno.android.weatherradio.branding.WDTMediaVideoBranding;
import com.valteno.android.weatherradio.core.WDTBaseListActivity;
import com.valteno.android.weatherradio.gui.WDTNavigationBarRightImageButton;
import com.valteno.android.weatherradio.sidebar.SidebarListener;
import com.valteno.android.weatherradio.sidebar.WDTSidebarButton;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.DisplayUtils;
import unnamed.MediaConfig;
import unnamed.ResourceUtils;
import unnamed.Strings;
import unnamed.UiUtils;

/**
 * Media Video Playback Activity
 * <p>
 * Lists the media videos and plays the selected one inline or full screen;
 * all video player related callbacks are resolved here.
 */

public class WDTMediaVideoListActivity extends WDTBaseListActivity
		implements MediaPlayer.OnCompletionListener,
				   MediaPlayer.OnErrorListener,
				   MediaPlayer.OnInfoListener,
				   MediaPlayer.OnPreparedListener,
				   MediaPlayer.OnVideoSizeChangedListener,
		           FeedListener,
				   SidebarListener
{
	View fullScreenLayout;
	VideoView videoView;
	WDTMediaVideoBranding branding;

	private VideoListAdapter adapter;
	private TextView emptyText;
	private ProgressBar emptyProgress;
	private ProgressBar videoLoadingProgress;
	ProgressBar fullScreenProgress;
	/**
	 * Holds the videos that are shown in the listView.
	 */
	ArrayList records;
	
	View navBarFrame;
	private WDTNavigationBarRightImageButton fullScreenButton;
	private ImageButton exitFullScreenButton;
	
	/**
	 * UI visibility state.
	 */
	boolean fullScreen = false;
	boolean externalPlayer = false;
	boolean playing = false;
	/**
	 * Playback offset in ms saved before the VideoView is moved between layouts, and reset to 0
	 * when a new URL is loaded; onPrepared seeks to it.
	 */
	int savedPosition = 0;

	private MediaController mediaPlayerController;
	private String currentUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mediavideos);

		String stationName = MediaConfig.getInstance().getStationName();
		
		TextView tv = (TextView)findViewById(R.id.sidebarContentTitle);
		tv.setText(stationName);
		
		records = new ArrayList();

		adapter = new VideoListAdapter(this, this);
		adapter.setNotifyOnChange(true);
		setListAdapter(adapter);

		videoLoadingProgress = (ProgressBar)findViewById(R.id.videoLoadingProgressBar);

		fullScreenProgress = (ProgressBar)findViewById(R.id.fullScreenProgressbar);

		emptyProgress = (ProgressBar)findViewById(R.id.emptyProgressBar);
		emptyProgress.setVisibility(View.VISIBLE);

		emptyText = (TextView)findViewById(R.id.emptyTextView);
		emptyText.setText("Loading...");

		// Init video component(s)
		navBarFrame = findViewById(R.id.navBarFrame);
		mediaPlayerController = new VideoMediaController(this, this);
		videoView = (VideoView)findViewById(R.id.videoView);

		// Also repeated after each layout move (see restoreInlineLayout), so this is only the
		// first registration.
		attachVideoListeners();

		
		// Exit full screen button
		this.exitFullScreenButton = (ImageButton)findViewById(R.id.exitFullScreenModeButton);
		this.exitFullScreenButton.setOnClickListener(new ExitFullScreenListener(this));
		
		// Branding image
		branding = (WDTMediaVideoBranding)findViewById(R.id.videoViewBrandingImageView);
		
		int screenWidth = DisplayUtils.screenWidth();
		// Height for a 16:9 area at full screen width, with integer division: a width of 1080
		// gives 388800 / 640 = 607.
		int videoHeight = (screenWidth * 360) / 640;
		ImageView placeholder = (ImageView)findViewById(R.id.videoViewImageTmpPlaceHolder);
		placeholder.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, videoHeight));
		
		branding.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, videoHeight));
		

		// Load feed
		SafeJsonObject extras = this.getExtras();

        if (extras != null) {
            String videoType = extras.getString("type");
            String videoUrl = extras.getString("url");
            if(Strings.isValid(videoType) && Strings.isValid(videoUrl)) {
                // A live entry skips the feed: a single record is built locally and the list is
                // filled immediately.
                if(videoType.toLowerCase().equals("live")) {
                    WDTRSSFeedRecord rec = new WDTRSSFeedRecord();
                    // Removes everything from the first '?' on, so a.m3u8?x=1 becomes a.m3u8.
                    videoUrl = videoUrl.replaceAll("\\?.*","");
                    WDTBaseApplication.logDebugWithTag("WDTMediaVideoListActivity", "--- LIVE");
                    rec.setTitle(ResourceUtils.getString2(R.string.mediaFeedLiveTitle));
                    rec.setMediaUrl(videoUrl);
                    rec.setThumbnailUrl("x");
                    // The guid holds the type string as given in the extras; onListItemClick
                    // treats a guid equal to "LIVE" as a stream.
                    rec.setGuid(videoType);
                    records.add(rec);
                    updateEmptyState();
                } else {
                    // Other types are treated as a feed URL; results arrive in onFeedLoaded.
                    new FeedLoader(videoUrl, this).load();
                }
            }
        }


		// Navigation bar full screen and exit full screen
		fullScreenLayout = findViewById(R.id.videoViewFullScreenLayout);
		fullScreenButton = (WDTNavigationBarRightImageButton) findViewById(R.id.sidebarContentNavBarRightImageButton);
		fullScreenButton.setImageResource(R.drawable.navbar_full_screen);
		// Hidden until a video is prepared or replayed, so full screen cannot be entered with
		// nothing loaded.
		fullScreenButton.setVisibility(View.GONE);
		fullScreenButton.setOnClickListener(new FullScreenToggleListener(this));
		
		// Slide button (used to open the sidebar)
		WDTSidebarButton slideButton = (WDTSidebarButton)findViewById(R.id.slideButton);
		// The slide button may be absent from this layout, hence the null check.
		if (slideButton != null) {
			slideButton.setListener(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Registers this activity for error, completion and prepared events; called in onCreate and
	 * again after each move of videoView between layouts.
	 */
	final void attachVideoListeners() {
		// Register error, completion, and prepared listeners.
		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
	}
	
	private void showBranding() {
		branding.setVisibility(View.VISIBLE);
		// Fades the branding overlay in over one second; fill is disabled so it ends at its normal
		// visible state.
		final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(1000);
		fadeIn.setFillEnabled(false);
		fadeIn.setFillAfter(false);
		branding.setAnimation(fadeIn);
	}
	
	/**
	 * Reverse of the full-screen toggle: forces portrait, moves videoView back to the inline
	 * container and re-registers its listeners.
	 */
	final void restoreInlineLayout() {
		videoView.setVisibility(View.VISIBLE);
		fullScreen = false;
		navBarFrame.setVisibility(View.VISIBLE);
		fullScreenLayout.setVisibility(View.GONE);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		ViewGroup group = (ViewGroup)findViewById(R.id.videoViewFullScreenOuterLayout);
		group.removeView(videoView);

		group = (ViewGroup)findViewById(R.id.videoViewOuterLayout);
		group.addView(videoView);
		
		attachVideoListeners();
		// If nothing is playing the branding covers the inline area; otherwise the loading spinner
		// stays until onPrepared hides it.
		if (playing == false) {
			showBranding();
		} else {
			videoLoadingProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Keeps the screen awake during playback; onCompletion turns this off again.
		videoView.setKeepScreenOn(true);
		// Stops alert audio so it does not overlap the video.
		WDTAlertPlaybackService.stop();
		WDTRSSFeedRecord rec = (WDTRSSFeedRecord)records.get(position);
		String lastUrl = currentUrl;
		currentUrl = rec.getMediaUrl();
		WDTBaseApplication.logDebugWithTag("WDTMediaVideoListActivity","-- position: " + position + "   mVideoUrl: " + currentUrl);
		
		// External mode hands the URL to any app that can view its MIME type, derived from the
		// file extension.
		if(this.externalPlayer) {
			// MIME Type of file
		    String extension = MimeTypeMap.getFileExtensionFromUrl(currentUrl);
		    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	
		    
		    // Open video file
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(Uri.parse(currentUrl), mimeType);
		    startActivity(intent);
		} else {
			
			// HLS format requires API level 14+
			if ((((currentUrl.endsWith(".m3u8") || rec.getGuid().equals("LIVE")) 
				|| rec.getTitle().equals("Watch Live Now"))) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				
				// HLS and live entries on devices below API 14 get an error dialog instead of
				// playback.
				UiUtils.showDialogActivity("Video Error", "Live streaming is not supported by this device.");
			} else if (   currentUrl.endsWith(".mp4")
					   || currentUrl.endsWith(".m4v")
					   || currentUrl.endsWith(".mov")
					   || currentUrl.endsWith(".m3u8") 
					   || rec.getGuid().equals("LIVE")) {
				
				// Reference comparison: when currentUrl is the same String object as before, the
				// loaded source is kept and only the controller and full-screen button are
				// restored; any other URL resets savedPosition and loads a new URI.
				if ((lastUrl != null) && (currentUrl == lastUrl)) {
					
					if (videoView.isPlaying() == false) {
						branding.setVisibility(View.GONE);
					}
					
					videoView.setMediaController(mediaPlayerController);
					mediaPlayerController.setAnchorView(videoView);
					fullScreenButton.setVisibility(View.VISIBLE);
					
				} else {
					savedPosition = 0;
					videoLoadingProgress.setVisibility(View.VISIBLE);
					
					videoView.setVideoURI(Uri.parse(currentUrl));
				}
				
				// Calling start right after setVideoURI is allowed; VideoView begins once
				// preparation finishes, and onPrepared then hides the spinner.
				videoView.start();
				playing = true;
				
				SafeJsonObject json = new SafeJsonObject();
				json.put("wdtStationId", AppPreferences.getStringPref("MEDIA_STATION_ID"));
				
				this.trackEvent("play", json);
			} else {
				videoLoadingProgress.setVisibility(View.INVISIBLE);
				// Unsupported extensions clear the source and show the branding and an error
				// dialog.
				videoView.setVideoURI(null);
				playing = false;
				showBranding();
				String dialogMessage = "Video format not supported, video cannot be played.";
				UiUtils.showDialogActivity("Video Error", dialogMessage);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The video is only played in portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Show the branding image
		branding.setVisibility(View.VISIBLE);
		showBranding();

	}

	private void updateEmptyState() {
		// Only an empty list swaps the loading text for the empty message; a non-empty list is
		// just redrawn.
		if (records.size() == 0) {
			emptyText.setText( ResourceUtils.getString2(R.string.mediaFeedEmpty) );
			emptyProgress.setVisibility( View.GONE );
		}
		adapter.notifyDataSetChanged();
	}
	
	// FeedListener methods ///////////////////////////////////////////////////

	/**
	 * Fills the list with the loaded feed, keeping at most 10 records
	 * that have a media url.
	 */
	@Override
	public final void onFeedLoaded(List feed) {
		int sz = feed.size();

		// An empty feed leaves existing records untouched, and updateEmptyState then shows the
		// empty message only if records is still empty.
		if (sz > 0) {
			this.records.clear();
			// j counts only records that already have a media URL, so a feed of 15 such items
			// keeps the first 10; records filled in from their link are added without counting
			// toward j.
			for (int i = 0,j = 0;j < 10 && i < sz;i++) {
				WDTRSSFeedRecord rec = (WDTRSSFeedRecord)feed.get(i);

				if ((rec.getMediaUrl() != null) && !rec.getMediaUrl().equals("")) {
					records.add(rec);
					j++;
				} else if(Strings.isValid(rec.getLink())) {
					rec.setMediaUrl(rec.getLink());
					rec.setThumbnailUrl("x");
					records.add(rec);
					updateEmptyState();
				}
			}
		}
		
		updateEmptyState();
	}
	
	@Override
	public final void onClose() {
		// SidebarListener: the branding is hidden on close only while a video plays, and always
		// shown on open.
		if (playing) {
			branding.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public final void onOpen() {
		branding.setVisibility(View.VISIBLE);
	}
	
	// MediaPlayer Event Listeners ////////////////////////////////////////////
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Ends playback state, returns to the inline layout if needed, lets the screen sleep and
		// removes the controller so it no longer shows over the branding.
		this.playing = false;
		fullScreenButton.setVisibility(View.GONE);
		
		if (this.fullScreen) {
			this.restoreInlineLayout();
		}
		videoView.setKeepScreenOn(false);
		showBranding();
		videoView.setMediaController(null);
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Resets to the idle state: source cleared, branding shown, spinner hidden and an error
		// dialog raised.
		videoView.setVideoURI(null);
		playing = false;
		showBranding();
		String title = ResourceUtils.getString2(R.string.mediaFeedErrorTitle);
		String message = ResourceUtils.getString2(R.string.mediaFeedErrorMsg);
		UiUtils.showDialogActivity(title, message);
		
		videoLoadingProgress.setVisibility(View.INVISIBLE);
		
		// Returns false, signalling that the error was not consumed here.
		return false;
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		// Ignores preparation before any row was chosen.
		if (currentUrl != null) {
			// If full screen, don't show the branding image view
			if (this.fullScreen) {
				fullScreenProgress.setVisibility(View.INVISIBLE);
			} else {
				videoLoadingProgress.setVisibility(View.INVISIBLE);
				// The branding fades out only during playback started by a click; in full screen
				// only the full-screen spinner is hidden.
				if (playing) {
					final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
					fadeOut.setDuration(1000);
					fadeOut.setFillEnabled(false);
					fadeOut.setFillAfter(false);
					branding.setAnimation(fadeOut);
					branding.setVisibility(View.GONE);
				}
				
			}
			
			// Enable the mediaController
			videoView.setMediaController(mediaPlayerController);
			
			// and anchor it to the video view.
			mediaPlayerController.setAnchorView(videoView);
			// Resumes at savedPosition, which is 0 for a fresh URL or the offset saved when the
			// view changed layout.
			if (playing) {
				videoView.seekTo(this.savedPosition);
				videoView.start();
			}
			fullScreenButton.setVisibility(View.VISIBLE);			
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		
	}
}
