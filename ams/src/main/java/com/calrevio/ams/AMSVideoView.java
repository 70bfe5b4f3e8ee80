/*
 * Fetches a video ad from the ad service, plays it in an embedded VideoView, and then plays the
 * caller's own video in the same view. start() queues a network job, and didCompleteNetworkJob()
 * parses the JSON reply. It then plays the first ad's first file and posts an impression, or goes
 * straight to the main video when the list is empty. While the ad runs, onPrepared and
 * myPlayTimeRunnable post play-time milestones through callAddPlayTimeAPI on a Handler, and ad
 * completion or stopPlayback() reports the full-play label and switches to the main video. Callers
 * set the URI, controller, query fields and listeners before start().
 */
package com.calrevio.ams;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calrevio.ams.network.NetworkInterface;
import com.calrevio.ams.network.NetworkJob;
import com.calrevio.ams.network.NetworkManager;

import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a VideoView that plays one ad before the caller's video. isAds is true while the ad plays.
 * It is cleared when the ad completes, when stopPlayback() skips it, or when no ad is returned. The
 * caller's listeners only hear about the main video.
 */
public class AMSVideoView extends RelativeLayout implements NetworkInterface {
	
	//Ads
	private int adsSize = AMSAdsSize.VIDEO;
	/**
	 * Ad query values: each is passed to the ad link and, when not null, added as a POST field to
	 * the impression and play-time reports.
	 */
	private String tag = null;
	private String lang = null;
	private String filter = null;
	/**
	 * Filled by jsonParser; index 0 supplies the ad that plays and the adID that every report
	 * sends.
	 */
	private ArrayList<AMSAds>adsList;
	/**
	 * True from init() until the ad finishes, is skipped, or no ad comes back; it decides whether
	 * player callbacks belong to the ad or go to the caller's listeners.
	 */
	private boolean isAds;
	private Context mContext;
	
	//Video
	private VideoView videoView;
	private MediaController controller;
	/**
	 * Position in milliseconds saved by pause() and restored by resume(); 0 means resume() does
	 * not seek.
	 */
	private int nowPlayPosition;
	/**
	 * The caller's main video, held until the ad phase ends; setting it does not start playback.
	 */
	private Uri videoUri;
	private Timer timer;
	
	/**
	 * Counter reset in init() and incremented by handleMessage() on message 1.
	 */
	private int playTime;
	/**
	 * Delays in milliseconds between play-time reports, indexed by nowPlayTimeTag. Each delay
	 * counts from the previous report, so reports land at about 0, 1, 3, 8 and 18 seconds into the
	 * ad, then every 10 seconds.
	 */
	private long playTimeArray[] = { 0, 1000, 2000, 5000, 10000 };
	/**
	 * Index into both arrays, advanced after each report and held at 4 so it stays inside
	 * playTimeArray; label index 5 is sent only for a full play or a skip.
	 */
	private int nowPlayTimeTag = 0;
	private String playTimeTextArray[] = { "playTime_0", "playTime_1",
			" playTime_2", "playTime_5", "playTime_10", "playTime_Full" };

	/**
	 * Set from every parsed ad's skipDuration, so it ends up holding the value from the last ad
	 * read; 0 until an ad reply is parsed.
	 */
	private int skipTime = 0;

	//MediaPlayer Listener
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private MediaPlayer.OnInfoListener onInfoListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	
	//Ads
	private MediaPlayer.OnPreparedListener onAdsPreparedListener;

	public AMSVideoView(Context context) {
		super(context);
		mContext = context;
		
		init();
	}

	public AMSVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public AMSVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}
	
	/**
	 * Builds the inner VideoView filling this layout and routes its four player callbacks through
	 * isAds, so one player serves the ad and then the main video.
	 */
	private void init(){
		timer = new Timer(true);
		playTime = 0;
		isAds = true;
		videoView = new VideoView(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoView.setLayoutParams(params);
		addView(videoView);
		
		//Video setting
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ad ended: clear isAds before loading the main video so that video's own prepared
				// and completion events reach the caller.
				if (isAds) {
					// Ad finished: switch to the actual video
					isAds = false;
					// Drop any pending play-time report; otherwise the runnable would keep posting
					// ad reports while the main video plays.
					handler.removeCallbacks(myPlayTimeRunnable);
					
					callAddPlayTimeAPI(playTimeTextArray[5]);
					
					try {
						// Start the MediaController
						if (controller != null) {
							// The controller is attached only now, so the ad itself plays without
							// controls.
							videoView.setMediaController(controller);
						}
						videoView.setVideoURI(videoUri);
						videoView.start();

					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}else{
					if (onCompletionListener != null)
						onCompletionListener.onCompletion(mp);	
				}
				
			}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.e("MediaPlayer", "onError what:" + what + " extra:"
						+ extra);

				// Errors during the ad are logged and returned as not handled, and never passed to
				// the caller.
				if (isAds == false && onErrorListener != null) {
					return onErrorListener.onError(mp, what, extra);
				}
				return false;

			}
		});

		videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// As with errors, only the main video's info reaches the caller.
				if (isAds == false && onInfoListener != null) {
					return onInfoListener.onInfo(mp, what, extra);
				}
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.e("MediaPlayer", "onPrepared ");

				if (isAds == false) {
					if (onPreparedListener != null)
						onPreparedListener.onPrepared(mp);
				} else {
					// Only onAdsPreparedListener hears the ad's prepared event; the caller's
					// onPreparedListener does not.
					if (onAdsPreparedListener != null)
						onAdsPreparedListener.onPrepared(mp);
					
					// First milestone: with the index at 0, label 0 is reported as soon as the ad
					// is ready, the index moves to 1, and the next report is scheduled after
					// playTimeArray[1], 1000 ms.
					callAddPlayTimeAPI(playTimeTextArray[nowPlayTimeTag]);
					nowPlayTimeTag++;
					if(nowPlayTimeTag >= 4){
						nowPlayTimeTag = 4;
					}
					
					handler.postDelayed(myPlayTimeRunnable, playTimeArray[nowPlayTimeTag]);

				}
			}
		});
	}
	
	/**
	 * Overloads View.setTag(Object); a String argument resolves here, so this sets the ad query
	 * tag, not the view's tag.
	 */
	public void setTag(String _tag) {
		tag = _tag;
	}

	public void setLang(String _lang) {
		lang = _lang;
	}

	public void setFilter(String _filter) {
		filter = _filter;
	}
	
	public void setAdsSize(int _size) {
		adsSize = _size;
	}
	
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}
	
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}
	
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
		onInfoListener = listener;
	}
	
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}
	
	public void setOnAdsPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onAdsPreparedListener = listener;
	}

	/**
	 * Saves the position before pausing so resume() can seek back to it; e.g. pause at 12,345 ms
	 * and resume() seeks to 12345 before start().
	 */
	public void pause() {
		nowPlayPosition = videoView.getCurrentPosition();
		
		videoView.pause();
		Log.i("AMSVideoView", "pause" + nowPlayPosition);
	}

	public void resume() {
		if (nowPlayPosition > 0)
			videoView.seekTo(nowPlayPosition);
		
		Log.i("AMSVideoView", "resume" + nowPlayPosition);
		
		videoView.start();
		
	}
	
	public void canPause() {
		if (!isAds)
			videoView.canPause();
	}

	public void canSeekBackward () {
		if (!isAds)
			videoView.canSeekBackward();
	}

	public void canSeekForward () {
		if (!isAds)
			videoView.canSeekForward();
	}
	
	/**
	 * Reports whichever video is loaded, ad or main.
	 */
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}
	
	public int getDuration() {
		return videoView.getDuration();
	}
	
	/**
	 * Stored and attached only when the main video starts.
	 */
	public void setMediaController (MediaController _controller) {
		controller = _controller;
	}
	
	public void setVideoURI(Uri uri) {
		videoUri = uri;
	}
	
	/**
	 * Begins the sequence with the ad request. The main video starts only from
	 * didCompleteNetworkJob, onCompletion or stopPlayback, so setVideoURI and setMediaController
	 * must be called first.
	 */
	public void start() {
		if (AMSAddress.getAMSDomain() == null) {
			throw new AMSNoDomainException("Please enter domain in AMSAddress");
		}
		NetworkManager nm = NetworkManager.getInstance(mContext);
		NetworkJob job = new NetworkJob();
		job.url = AMSAddress.getAdslink(adsSize, tag, lang, filter);
		job.networkInterface = this;
		// The ADS tag routes the reply back to the ad branch of didCompleteNetworkJob.
		job.tag = "ADS";
		Log.v("ADS", job.url);
		nm.addJob(job);
	}
	
	/**
	 * Builds one AMSAds per entry of the advertising array, each with its adsInfo list. A missing
	 * key or bad JSON throws JSONException, which ends parsing and returns the ads already added.
	 * A failure before the array gives an empty list, so didCompleteNetworkJob plays the main
	 * video directly.
	 */
	private ArrayList<AMSAds> jsonParser(String txt) {
		ArrayList<AMSAds> adsList = new ArrayList<AMSAds>();
		
		try {
			JSONObject jObj = new JSONObject(txt);
			 
			JSONArray advertisingList = jObj.getJSONArray("advertising");
			 
			for(int i = 0; i < advertisingList.length(); i++){
				JSONObject adsObj = advertisingList.getJSONObject(i);
				AMSAds ads = new AMSAds();
				ads.adID = adsObj.getString("adID");
				ads.typeID = adsObj.getString("typeID");
				ads.typeName = adsObj.getString("typeName");
				ads.clientID = adsObj.getString("clientID");
				ads.status = adsObj.getString("status");
				ads.lastUpdateTime = adsObj.getString("lastUpdateTime");
				skipTime = Integer.valueOf(adsObj.getString("skipDuration"));
				
				ArrayList<AMSAdsInfo> adsInfoList = new ArrayList<AMSAdsInfo>();
				JSONArray adsInfoArray = adsObj.getJSONArray("adsInfo");
				for (int j = 0; j < adsInfoArray.length(); j++) {
					JSONObject adsInfoObj = adsInfoArray.getJSONObject(j);
					AMSAdsInfo adsInfo = new AMSAdsInfo();
					adsInfo.langID = adsInfoObj.getString("langID");
					adsInfo.langCode = adsInfoObj.getString("langCode");
					adsInfo.langName = adsInfoObj.getString("langName");
					adsInfo.alias = adsInfoObj.getString("alias");
					adsInfo.desc = adsInfoObj.getString("desc");
					adsInfo.filePath = adsInfoObj.getString("filePath");
					
					adsInfoList.add(adsInfo);
				}
				 
				ads.adsInfoList = adsInfoList;
		 
				adsList.add(ads);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return adsList;
	}

	/**
	 * Posts one impression for the ad at index 0, so adsList must hold an ad; optional fields are
	 * sent only when set.
	 */
	private void callImpressionAPI() {
		NetworkManager nm = NetworkManager.getInstance(mContext);
		NetworkJob job = new NetworkJob();
		// POST
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.url = AMSAddress.getAddImpressionlink();
		job.networkInterface = this;
		job.tag = "Impression";

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("adID", adsList.get(0).adID));
		
		if (lang != null) {
			postParams.add(new BasicNameValuePair("langID", lang));
		}

		if (tag != null) {
			postParams.add(new BasicNameValuePair("tag", tag));
		}

		if (filter != null) {
			postParams.add(new BasicNameValuePair("filter", filter));
		}

		job.postParams = postParams;

		nm.addJob(job);
		
		Log.v("callImpressionAPI", job.url);
	}
	
	/**
	 * Posts one play-time report with the same fields as the impression plus playTime; it reads
	 * adsList.get(0), so adsList must hold an ad.
	 */
	private void callAddPlayTimeAPI(String playTime) {
		NetworkManager nm = NetworkManager.getInstance(mContext);
		NetworkJob job = new NetworkJob();
		// POST
		job.requestMethod = NetworkJob.REQUEST_POST;
		job.url = AMSAddress.getAddPlayTimelink();
		job.networkInterface = this;
		job.tag = "callAddPlayTimeAPI";

		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("adID", adsList.get(0).adID));
		
		if (lang != null) {
			postParams.add(new BasicNameValuePair("langID", lang));
		}

		if (tag != null) {
			postParams.add(new BasicNameValuePair("tag", tag));
		}

		postParams.add(new BasicNameValuePair("playTime", playTime));
		
		if (filter != null) {
			postParams.add(new BasicNameValuePair("filter", filter));
		}

		job.postParams = postParams;

		nm.addJob(job);
		
		Log.v("callAddPlayTimeAPI", job.url);
	}

	@Override
	public void didCompleteNetworkJob(NetworkJob networkJob) {
		// Ad reply: show the view, decode the body with the platform default charset, then play
		// the ad or fall back to the main video.
		if (networkJob.tag.equals("ADS")) {
			setVisibility(VISIBLE);
			
			String result = new String(networkJob.receiveData);
			
			Log.i("AMSVideoView", result);
			
			adsList = jsonParser(new String(
					networkJob.receiveData));
			
			if (adsList.size() > 0) {
				// Only the first file of the first ad is played; the other parsed entries are not.
				String url = adsList.get(0).adsInfoList.get(0).filePath;
				videoView.setVideoURI(Uri.parse(url));
				// Removes controls while the ad plays.
				videoView.setMediaController(null);
				videoView.start();
				
				// The impression is posted when playback is requested, not when the ad is
				// prepared.
				callImpressionAPI();
			} else {
				// No ad: leave the ad phase at once, so the main video's callbacks reach the
				// caller and no play-time report is posted.
				isAds = false;
				try {
					// Start the MediaController
					if (controller != null) {
						videoView.setMediaController(controller);
					}
					videoView.setVideoURI(videoUri);
					videoView.start();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}

		} else if (networkJob.tag.equals("Impression")) {
			// Impression replies are only logged; play-time replies match neither tag and are
			// ignored.
			Log.e("didCompleteNetworkJob", "Impression "
					+ new String(networkJob.receiveData));
		}
	}

	@Override
	public void didFailNetworkJob(NetworkJob networkJob) {
	}
	
	/**
	 * Handler() binds to the looper of the thread that builds the view, so myPlayTimeRunnable runs
	 * on that thread and can touch videoView.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Log.v("ADS", "callImpressionAPI: " + playTime);
				playTime++;
			}
		}
	};
	
	
	/**
	 * Ends the ad early. It reports the full play label, then switches to the main video the same
	 * way ad completion does. With no ad playing (none asked for yet, none returned, or the main
	 * video already on) it only stops playback.
	 */
	public void stopPlayback() {
		videoView.stopPlayback();
		// A null adsList means no ad reply has been parsed yet, so there is no ad to report.
		if (isAds == false || adsList == null) {
			return;
		}
		isAds = false;
		handler.removeCallbacks(myPlayTimeRunnable);
		
		callAddPlayTimeAPI(playTimeTextArray[5]);
		
		try {
			// Start the MediaController
			if (controller != null) {
				videoView.setMediaController(controller);
			}
			videoView.setVideoURI(videoUri);
			videoView.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	
	// Reports the ad play time at each step of playTimeArray
	private Runnable myPlayTimeRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				videoView.getCurrentPosition();
				
				// Report the label for the current index, then move to the next delay; once the
				// index is 4, the 10000 ms delay repeats with label index 4.
				callAddPlayTimeAPI(playTimeTextArray[nowPlayTimeTag]);
				nowPlayTimeTag++;
				if(nowPlayTimeTag > 4){
					nowPlayTimeTag = 4;
				}
				int nextTag = (int) playTimeArray[nowPlayTimeTag];

				// Reschedules only while the ad's duration exceeds the next delay. E.g. for a
				// 4,000 ms ad, after the 1 s report the delay is 2000 and 4000 > 2000, so the 3 s
				// report runs; then 5000 is not below 4000, so reporting stops and completion
				// sends the full label. Any exception also ends the chain, because the repost sits
				// inside the try.
				if (videoView.getDuration() > nextTag) {
						handler.postDelayed(myPlayTimeRunnable,
								playTimeArray[nowPlayTimeTag]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	
	/**
	 * Skip duration as sent by the server for the last parsed ad; 0 before any ad reply.
	 */
	public int getSkipTime(){
		return skipTime;
	}
}
