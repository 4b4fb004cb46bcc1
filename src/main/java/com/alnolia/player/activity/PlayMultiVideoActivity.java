/*
 * Plays a sequence of videos described by the intent's "path" extra: the first ';'-separated
 * segment is downloaded as an m3u8-style list, and its stream URLs are merged with the remaining
 * segments into a playlist. Each entry starts on the system player. On an error it resumes at the
 * same position on the built-in VideoView, and completion moves to the next entry or finishes. For
 * media of at least 120000 duration, a background property query and subtitle loading post
 * EventBus events, and the main-thread handlers turn these into a choice through processSubtitle;
 * a 200 ms runnable then draws cues from a parsed track. Menu and key actions reach the player as
 * coded messages to the main-looper handler, which targets whichever view player() returns.
 */
package com.alnolia.player.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.media.TimedText;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnolia.media.Media;
import com.alnolia.media.MediaPlayer;
import com.alnolia.player.api.rest.subtitle.QueryVideoProperty;
import com.alnolia.player.app.AppLogger;
import com.alnolia.player.event.LocalSubtitleEvent;
import com.alnolia.player.event.OnlineSubtitleEvent;
import com.alnolia.player.event.SimilarSubtitleEvent;
import com.alnolia.player.event.SubtitleResetEvent;
import com.alnolia.player.event.UpdateSubtitleEvent;
import com.alnolia.player.dao.model.Subtitle;
import com.alnolia.player.item.VideoItem;
import com.alnolia.player.model.GetSubtitleModel;
import com.alnolia.player.subtitle.SubtitleText;
import com.alnolia.player.subtitle.SubtitleTrack;
import com.alnolia.player.subtitle.SubtitleType;
import com.alnolia.player.util.CidUtil;
import com.alnolia.player.util.PathUtil;
import com.alnolia.player.util.PlaybackHelper;
import com.alnolia.player.util.SmbPathUtil;
import com.alnolia.player.view.MediaController;
import com.alnolia.player.view.MediaPlayerReleaseListener;
import com.alnolia.player.view.SystemVideoView;
import com.alnolia.player.view.VideoView;
import com.plugin.common.utils.CustomThreadPool;
import com.plugin.common.utils.SingletonFactory;
import com.plugin.common.utils.files.FileDownloader;
import com.plugin.common.utils.files.FileNameUtil;
import com.plugin.internet.core.RequestExecutor;
import com.umeng.analytics.MobclickAgent;
import com.xunlei.tv.player.R;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * 视频的播放由本页面主导
 */
public class PlayMultiVideoActivity extends BaseActivity
{

	final String tag = PlayMultiVideoActivity.class.getSimpleName();

	/**
	 * Created on the main looper, so every message and posted runnable below runs on the UI
	 * thread; onDestroy clears all of them.
	 */
	Handler handler = new PlayMultiVideoHandler(this);

	/**
	 * Bumped once per processSubtitle call and passed with each local load and online download;
	 * LocalSubtitleEvent results are applied only when their requestId equals the latest value, so
	 * a slower, older load is dropped.
	 */
	private long subtitleRequestSeq = 0;

	/**
	 * Parsed cues from the latest accepted local load; PlayMultiSubtitleRunnable reads it every
	 * 200 ms and stops polling when it is null.
	 */
	SubtitleTrack subtitleTrack;

	/**
	 * Position in the display subtitle list that is currently chosen; it is also sent to
	 * MenuActivity as key_subtitle_type, and SubtitleResetEvent resets it to 0.
	 */
	private int subtitleIndex;


	/**
	 * Last display mode picked from the menu, sent back to the menu as key_display_mode and
	 * applied through player().setDisplayMode.
	 */
	int displayMode;


	//内建播放器
	VideoView videoView;

	//系统播放器
	SystemVideoView systemVideoView;


	//显示字幕
	private TextView subtitleView;


	private View adView;


	//媒体控制器
	MediaController mediaController;


	/**
	 * Length of the current item, taken from VideoItem or, when that is 0, from Media.getDuration;
	 * prepareMediaInfo compares it with 120000.
	 */
	private int duration;

	//当前播放的资源的信息
	VideoItem videoItem;


	/**
	 * When true, the next processSubtitle ignores the requested index and picks the preferred
	 * entry or entry 0; resetState sets it for each new item.
	 */
	private boolean needsSubtitleRefresh;

	int adCount; // indicate current ad index
	ImageView adImageView;

	RelativeLayout tipsAssistantLayout;

	@Override
	protected String getPageName()
	{
		return "PlayVideoActivity";
	}



	/**
	 * @Description: 获取字幕，完成后由主线程执行Runnable SubtitleRunnable 展现字幕
	 */
	private void processSubtitle(int index)
	{
		// Reads the model's display list and flags once; the flags decide which entry a refresh
		// falls back to.
		AppLogger.log("[[PlayVideoActivity]] handleProcessSubtitle index=" + index);
		List<Subtitle> list = subtitleModel.getDisplaySubtitleList();
		boolean hasAuto = subtitleModel.needAutoloadSubtitle();
		boolean hasHardCoded = subtitleModel.hasHardSubtitle();

		// 判断是否访问的是自动加载的字幕
		boolean auto = false;
		// An out-of-range index, such as 3 on a list of 3 entries, is treated like a fresh item
		// and forces the refresh below.
		if (index >= list.size())
		{
			//不存在字幕film
			needsSubtitleRefresh = true;
		}

		if (needsSubtitleRefresh)
		{
			needsSubtitleRefresh = false;
			auto = true;
			// With auto-load on and no hard subtitle, the index becomes the position of the first
			// entry equal to the preferred subtitle, e.g. preferred at position 2 gives index 2;
			// otherwise entry 0 is used.
			if (hasAuto && !hasHardCoded)
			{
				Subtitle cur = subtitleModel.getPreferredSubtitle();
				index = 0;
				for (Subtitle o : list)
				{
					if (o.equals(cur))
					{
						break;
					}
					index++;
				}
			}
			else
				index = 0;
		}

		// 判断理想的字幕和选择的字幕是否一样
		boolean change = !auto && subtitleIndex != index;
		// Stored before loading so that showSubtitleText, which reads this index, styles cues for
		// the entry being loaded; a refresh always logs if_change as 0.
		subtitleIndex = index;

		// Each call gets a new sequence number, so a LocalSubtitleEvent from an earlier call no
		// longer matches and is ignored.
		subtitleRequestSeq++;

		Subtitle sub = list.get(index);

		String from = "none";

		// Clears the previous cue at once so old text isn't left on screen while the new source
		// loads.
		subtitleView.setText("");
		if (sub.getType() == SubtitleType.NONE.ordinal())
		{
			from = "none";
			// 关闭内置字幕
			MediaPlayer mediaPlayer = videoView.getmMediaPlayer();
			if (mediaPlayer != null)
			{
				// Passes -1 as the track index here and in the local and online cases; only the
				// inner case passes the entry's own index.
				mediaPlayer.selectTrack(2, -1);
			}
			// Stops cue polling so a previously loaded external track no longer redraws over the
			// hidden view.
			if (null != handler && null != subtitleRunnable)
			{
				handler.removeCallbacks(subtitleRunnable);
			}

			subtitleView.setVisibility(View.INVISIBLE);

		}
		else if (sub.getType() == SubtitleType.INNER.ordinal())
		{
			// 内置字幕
			if (false == useSystemPlayer)
			{
				// Inner tracks are switched only on the built-in player; on the system player this
				// branch does nothing and the analytics source stays none.
				MediaPlayer mediaPlayer = videoView.getmMediaPlayer();
				if (mediaPlayer != null)
				{
					mediaPlayer.selectTrack(2,
						sub.getIndex());
				}
				if (null != handler && null != subtitleRunnable)
				{
					handler.removeCallbacks(subtitleRunnable);
				}

				subtitleView.setVisibility(View.VISIBLE);
				from = "incore";
			}

		}
		else if (sub.getType() == SubtitleType.LOCAL.ordinal())
		{
			// 本地字幕
			if (false == useSystemPlayer)
			{
				MediaPlayer mediaPlayer = videoView.getmMediaPlayer();
				if (mediaPlayer != null)
				{
					mediaPlayer
						.selectTrack(2, -1);
				}
			}
			// The load carries the current sequence number; its result arrives as a
			// LocalSubtitleEvent and is applied in onEventMainThread.
			subtitleModel.loadSubtitle(sub.getLocalpath(), subtitleRequestSeq);
			// Duration -1 keeps the tip visible, because showTip schedules no hide for it.
			showTipResource(R.string.tips_subtitle_local_loading, -1);
			from = "local";
		}
		else if (sub.getType() == SubtitleType.ONLINE.ordinal())
		{
			// 网络字幕
			if (false == useSystemPlayer)
			{
				MediaPlayer mediaPlayer = videoView.getmMediaPlayer();
				if (mediaPlayer != null)
				{
					mediaPlayer
						.selectTrack(2, -1);
				}
			}

			// The video path is passed along with the URL and the sequence number used to match
			// the result.
			subtitleModel.downloadSubTitle(sub.getDownloadurl(),
				videoItem.getFilePath(), subtitleRequestSeq);

			showTipResource(R.string.tips_subtitle_online_loading, -1);

			from = "online";

		}

		// Logs one Subtitle_use event per call with the source (none, incore, local or online) and
		// whether the user switched entries.
		HashMap<String, String> subtitleMap = new HashMap<String, String>();
		subtitleMap.put("From", from);
		subtitleMap.put("if_change", change ? "1" : "0");
		MobclickAgent.onEvent(this, "Subtitle_use", subtitleMap);
	}

	private void showTipResource(int resId, long duration)
	{
		String tips = getResources().getString(resId);
		showTip(tips, duration);
	}

	/**
	 * Starts the property query on the thread pool, and subtitle loading follows it; onStop calls
	 * this while propertyQueried is false. A null item does nothing.
	 */
	private void prepareVideoItem(VideoItem videoItem)
	{
		if (null != videoItem)
		{
			CustomThreadPool.asyncWork(new PlayMultiVideoItemTask(this, videoItem));
		}
	}



	/**
	 * @param path .m3u8地址
	 * @Description: 解析m3u8
	 */
	private void parsePlaylist(String path)
	{
		// Runs from the download listener with the local copy of the list; a missing or empty file
		// finishes the activity instead.
		File m3u8 = new File(path);
		if (m3u8.exists() && m3u8.length() > 0)
		{
			BufferedReader reader = null;
			try
			{
				String readline = null;
				String infoLineStr = null;
				// infoLineStr keeps the duration from the latest #EXTINF line and is added to the
				// next URL line's total.
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(m3u8)));

				// 遇到空行或文件结尾即结束解析
				while (!TextUtils.isEmpty(readline = reader.readLine()))
				{
					Log.e("test", readline);

					// The duration is the text between the first ':' and the first ','; e.g.
					// "#EXTINF:10.5,title" gives "10.5".
					if (readline.startsWith("#EXTINF"))
					{
						//截取时长
						int start = readline.indexOf(":");
						int end = readline.indexOf(",");
						if (start > 0 && end > 0)
						{
							infoLineStr = readline.substring(start + 1, end);
						}

					}
					else if (readline.startsWith("http:"))
					{

						int end = readline.indexOf("?");
						if (end < 0) end = readline.length();
						if (end > 0)
						{
							String key = readline.substring(0, end);
							// Repeats of a key sum their durations, e.g. 10.0 then 5.0 give 15.0.
							if (durations.containsKey(key))
							{
								Double length = durations.get(key);
								length = length + Double.parseDouble(infoLineStr);
								durations.put(key, length);
							}
							else
							{
								durations.put(key, Double.parseDouble(infoLineStr));
							}
						}
					}
				}

				// With no entries parsed, the method returns without building a playlist; the
				// finally block still deletes the file.
				if (durations.size() == 0) return;

				buildPlaylist();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				//删除临时m3u8文件
				m3u8.delete();
			}
		}
		else
		{
			// A missing or empty download ends playback.
			finish();
		}

	}
	/**
	 * Shows text in the tips view; a duration other than -1 sends MSG_SHOW_TIPS after that many
	 * milliseconds, and that message hides the view. With -1 the tip stays until a later timed tip
	 * hides it.
	 */
	private void showTip(String tips, long duration)
	{
		tipsMsgView.setText(tips);
		tipsMsgView.setVisibility(View.VISIBLE);
		if (duration != -1)
			handler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, duration);
	}
	/**
	 * Converts the cue from HTML, so a <br> becomes a line break, and sizes it by the type of the
	 * entry at subtitleIndex.
	 */
	private void showSubtitleText(String subtitle)
	{
		SpannableString ss = new SpannableString(Html.fromHtml(subtitle));
		Subtitle sub = subtitleModel.getDisplaySubtitleList().get(subtitleIndex);

		// For a Chinese-English subtitle, only the text before the first line break is enlarged 1.5x.
		// Every other subtitle is enlarged in full.
		if (GetSubtitleModel.isSubtitleZhEn(sub))
		{
			// 区分中英字幕
			int brIndex = ss.toString().indexOf("\n");
			// E.g. "你好\nHello" gives brIndex 2, so only the first two characters are enlarged.
			if (brIndex != -1)
				ss.setSpan(new RelativeSizeSpan(1.5f), 0, brIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			else
				ss.setSpan(new RelativeSizeSpan(1.5f), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		else
		{
			ss.setSpan(new RelativeSizeSpan(1.5f), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		subtitleView.setText(ss);

		subtitleView.setVisibility(View.VISIBLE);
	}
	/**
	 * @Description: 获取当前视频的关联字幕列表，展开关联字幕列表成功后必需调用该方法，展现字符
	 */
	private void reloadSubtitles(boolean throwsIfEmpty)
	{
		// With the flag set, a list of more than one entry is shown at once; a list of one or none
		// asks for similar subtitles by file name and size. That result comes back as
		// SimilarSubtitleEvent, which calls this again with the flag cleared.
		if (throwsIfEmpty)
		{
			if (subtitleModel.getDisplaySubtitleList().size() > 1)
			{
				processSubtitle(subtitleIndex);
			}
			else
			{
				subtitleModel.querySimilarSubtitle(FileNameUtil.getFileName(videoItem.getFilePath()), fileSize);
			}
		}
		else
		{
			processSubtitle(subtitleIndex);
		}
	}
	/**
	 * Removes one <br/> or <br /> at the very end, e.g. "a<br/>" becomes "a", so the cue doesn't
	 * end with an empty line.
	 */
	private String stripTrailingBr(String s)
	{
		return s.replaceAll("(<br\\s*/>)$", "");
	}

	/**
	 * Plays the current videoItem on the system player from the start. resetState runs first, so
	 * state from the previous item, including useSystemPlayer, is cleared before prepareMediaInfo
	 * may start a new property query.
	 */
	@TargetApi(16)
	private void startSystemVideo(boolean playWhenReady)
	{
		String path = videoItem.getFilePath();
		AppLogger.log("[[PlayVideoAcvitity]] startSystemVideo path = " + path);
		resetState();
		prepareMediaInfo();

		systemVideoView.setVideoPath(PathUtil.toPlayablePath(path));
		systemVideoView.setMediaController(mediaController);
		systemVideoView.setmMediaPlayerReleaseListener(releaseListener);
		// Position 0 means no seek; the error listener passes the current position instead when it
		// switches players.
		systemVideoView.setOnPreparedListener(new PlayMultiPreparedListener(this, 0));
		systemVideoView.setOnCompletionListener(new PlayMultiCompletionListener(this));
		systemVideoView.setOnComingToEndListener(new PlayMultiComingToEndListener(this));
		systemVideoView.setOnErrorListener(new PlayMultiErrorListener(this));
		systemVideoView.openVideo();
	}

	/**
	 * Shows a message in the tips view for 2000 ms.
	 */
	private void showToast(String msg)
	{
		showTip(msg, 2000);
	}

	/**
	 * Index into audioTracks chosen from the menu; code MSG_AUDIO + n selects audioTracks.get(n).
	 */
	int audioMode;


	private boolean returnToMainOnFinish = false;
	private boolean showTipsOnStart = false;

	TextView tipsMsgView;
	/**
	 * Player track indices of the audio tracks, rebuilt on each prepare; the menu gets
	 * key_audio_left with at least one and key_audio_right with at least two.
	 */
	List<Integer> audioTracks = new ArrayList<Integer>();

	TextView restartTipsView;
	View restartLayout;

	/**
	 * Set by each completion and cleared by resetState; Back returns RESULT_OK only while it is
	 * true.
	 */
	private boolean resultOk;


	/**
	 * 是否应该使用系统播放器
	 */
	boolean useSystemPlayer = true;


	/**
	 * Shared instance from SingletonFactory; it holds the display subtitle list and the flags read
	 * by processSubtitle, and is cleared on create and for each long media item.
	 */
	GetSubtitleModel subtitleModel;


	/**
	 * Attached only to the built-in player, in the error fallback.
	 */
	private MediaPlayer.OnTimedTextListener timedTextListener = new PlayMultiTimedTextListener(this);


	private FileDownloader downloader;
	private String firstPath = null;
	private boolean initPathsFromIntent()
	{
		pathSegments = getIntent().getStringExtra("path").split(";");
		firstPath = pathSegments[0];

		if (!TextUtils.isEmpty(firstPath))
		{
			downloadVideo();
			return true;
		}
		return false;

	}

	/**
	 * Builds a fresh controller for each item, titled with the decoded file name of videoItem; it
	 * must run before startSystemVideo, which attaches it to the player.
	 */
	final void initMediaController()
	{
		mediaController = new MediaController(this);
		mediaController.setOnPauseListener(new PlayMultiPauseListener(this));

		String displayTitle = FileNameUtil.getFileName(Uri.decode(videoItem.getFilePath()));
		mediaController.setTitle(displayTitle);
	}
	private boolean hasPendingLoad;

	/**
	 * Entries in play order: kept stream URLs first, then the remaining path segments.
	 */
	List<String> playlist = new ArrayList<String>();

	private String[] pathSegments = null;

	/**
	 * Index of the next entry to play; buildPlaylist sets it to 1 after starting entry 0, and each
	 * completion plays playlist.get(playIndex) and then increments it.
	 */
	int playIndex = 0;

	/**
	 * Summed #EXTINF durations per stream URL, with the query string removed, filled by
	 * parsePlaylist.
	 */
	private HashMap<String, Double> durations = new HashMap<String, Double>();

	/**
	 * Keeps stream URLs whose summed duration is a whole number no greater than 60, e.g. 15.0 is
	 * kept while 12.5 and 75.0 are dropped; kept URLs follow HashMap iteration order.
	 */
	private void buildPlaylist()
	{
		for (Map.Entry<String, Double> entry : durations.entrySet())
		{
			Double length = entry.getValue();
			// 只保留总时长为整数且不超过60的条目
			if ((int) length.doubleValue() == length.doubleValue() && length <= 60.0)
			{
				playlist.add(entry.getKey());
			}
		}

		// Segments after the first are appended unchanged; index 0 is the list file itself.
		for (int i = 0; i < pathSegments.length; i++)
		{
			if (i == 0) continue;
			playlist.add(pathSegments[i]);
		}

		// Entry 0 becomes the current item, and playIndex advances so that the first completion
		// plays entry 1; playback starts through runOnUiThread because it touches views.
		if (playlist != null && playlist.size() > 0)
		{
			videoItem = new VideoItem();
			videoItem.setFilePath(playlist.get(0));
			playIndex = playIndex + 1;
			runOnUiThread(new PlayMultiStartPlaylistRunnable(this));
		}
		else
		{
			// An empty playlist ends the activity.
			finish();
		}
	}
	/**
	 * @Description: 在线加载字幕Runnable，用户下载、加载字幕后调用
	 */
	private Runnable subtitleRunnable = new PlayMultiSubtitleRunnable(this);
	private void  downloadVideo()
	{
		// Downloads the list at firstPath, passing its last three characters as the request's
		// second argument; the listener parses the file on success and finishes on failure.
		downloader.postRequest(new FileDownloader.DownloadRequest(firstPath,firstPath.substring(firstPath.length()-3)), new PlayMultiPlaylistDownloadListener(this));
	}

	private void scheduleTips()
	{
		if (showTipsOnStart)
		{
			// The assistant tips appear after 1 s and hide at 3 s, about 2 s on screen.
			handler.postDelayed(new PlayMultiFirstTipRunnable(this), 1000);

			handler.postDelayed(new PlayMultiSecondTipRunnable(this), 3000);
		}
	}

	/**
	 * 获取文件的大小，判断视频是否是smb://开头的，
	 * 分别取cid
	 */
	long fileSize = 0;
	String subtitleCid;

	/**
	 * Fills fileSize and subtitleCid for the property query on a pool thread. SMB paths use jcifs
	 * for the length and a stream cid; other paths use a file cid and the local length. If an SMB
	 * call throws, the fields keep their earlier values.
	 */
	final void loadFileInfo()
	{
		String path = videoItem.getFilePath();
		if (!TextUtils.isEmpty(videoItem.getFilePath()))
		{
			if (SmbPathUtil.isSmbPath(path))
			{//网络文件
				final String smbPath = SmbPathUtil.toSmbUrl(path);
				try
				{
					SmbFile smbFile = new SmbFile(smbPath);
					fileSize = smbFile.length();
					subtitleCid = CidUtil.getStreamCid(new BufferedInputStream(new SmbFileInputStream(smbFile)), smbFile.length());
				}
				catch (MalformedURLException e)
				{
				}
				catch (SmbException e)
				{
					e.printStackTrace();
				}
				catch (UnknownHostException e)
				{
					e.printStackTrace();
				}
			}
			else
			{//本地文件
				subtitleCid = CidUtil.getFileCid(videoItem.getFilePath());
				fileSize = new File(videoItem.getFilePath()).length();
			}
		}

	}

	final void loadSubtitle()
	{
		Log.d(tag, "loadSubtitle");
		CustomThreadPool.asyncWork(new PlayMultiLoadSubtitleTask(this));
	}

	/**
	 * Filename fragments that mark the video as carrying burned-in subtitles.
	 */
	private String[] hardSubtitleKeywords = {"中英","字幕","中字","人人影视","双字","简体","Chi_Eng","Chi_Ger","国语"};
	/**
	 * Flags a hard subtitle on the model when the path contains any keyword; with the flag set, a
	 * subtitle refresh picks entry 0 rather than the preferred one.
	 */
	private void checkHardSubtitle()
	{
		String path = videoItem.getFilePath();
		if (!TextUtils.isEmpty(path))
		{
			for (int i = 0; i < hardSubtitleKeywords.length; i++)
			{
				if (path.contains(hardSubtitleKeywords[i]))
				{
					subtitleModel.setHasHardSubtitle(true);
					return;
				}
			}
		}
	}
	/**
	 * Set on the pool thread after the property query; onStop starts the query again while it is
	 * false.
	 */
	private boolean propertyQueried;
	private void queryVideoProperty()
	{
		Log.d(tag, "queryVideoProperty");
		CustomThreadPool.asyncWork(new PlayMultiQueryPropertyTask(this));
	}
	/**
	 * Resolves the duration, then stops for items under 120000 or not recognised as media, so
	 * those get no subtitle reset, hard-subtitle check or property query.
	 */
	private void prepareMediaInfo()
	{
		duration = videoItem.getDuration();
		if (duration == 0)
		{
			duration = Media.getDuration(Uri.parse(videoItem.getFilePath()));
		}

		if (duration < 120 * 1000 || false == Media.isMediaFile(Uri.parse(videoItem.getFilePath())))
		{
			return;
		}

		subtitleModel.clearSubtitles();
		checkHardSubtitle();
		queryVideoProperty();
	}


	/**
	 * @Description: 重置播放器 状态
	 */
	private void resetState()
	{
		// Clears per-item state before each item starts; needsSubtitleRefresh makes the first
		// subtitle choice automatic, and useSystemPlayer puts every item on the system player
		// first.
		resultOk = false;
		hasPendingLoad = false;
		propertyQueried = false;
		needsSubtitleRefresh = true;
		audioTracks.clear();
		adCount = 0;

		useSystemPlayer = true;

	}


	/**
	 * @Description: 释放播放器状态的监听器
	 */
	private MediaPlayerReleaseListener releaseListener = new PlayMultiReleaseListener(this);


	/**
	 * 显示字幕
	 */
	public void displaySubtitle(SubtitleText s)
	{
		// A null cue hides the view and leaves the old text in place.
		if (s == null)
		{
			subtitleView.setVisibility(View.INVISIBLE);
		}
		else
		{
			showSubtitleText(stripTrailingBr(s.text));
		}
	}

	/**
	 * @Description: 待播放器准备完成展现字幕，在播放器的onstart回调执行
	 */
	public void playSubtitleWhenReady(final boolean needReload)
	{
		// If the active player has already started, subtitles reload now; otherwise a start
		// listener defers the reload to playback start, passing the flag through.
		if (useSystemPlayer)
		{
			if (systemVideoView.isStarted())
			{
				reloadSubtitles(needReload);
			}
			else
			{
				systemVideoView.setOnStartListener(new PlayMultiSystemStartListener(this, needReload));
			}
		}
		else
		{
			if (videoView.isStarted())
			{
				reloadSubtitles(needReload);
			}
			else
			{
				videoView.setOnStartListener(new PlayMultiStartListener(this, needReload));
			}
		}
	}

	/**
	 * @Description: 刷新字幕列表，在后台重新获取字幕列表
	 */
	public void refreshSubtitles()
	{
		// Reloads local subtitles on AsyncTask's serial executor and then posts
		// OnlineSubtitleEvent, the same path the first load takes.
		AsyncTask.execute(new PlayMultiRefreshSubtitleTask(this));
	}

	public void showAdBanner()
	{
		// Fades the banner in only if it is gone, but logs an AD_suspend event on every call,
		// labelled with adCount, e.g. AD0 for the first pause.
		if (adView.getVisibility() == View.GONE)
		{
			Animation aniShow = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			adView.setAnimation(aniShow);
			adView.setVisibility(View.VISIBLE);
		}

		HashMap<String, String> showMap = new HashMap<String, String>();
		showMap.put("From", "AD" + adCount);
		MobclickAgent.onEvent(this, "AD_suspend", showMap);
	}

	public void hideAdBanner()
	{
		if (adView.getVisibility() == View.VISIBLE)
		{
			Animation aniHide = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			adView.setAnimation(aniHide);
			adView.setVisibility(View.GONE);
		}
	}

	@Override
	public void finish()
	{
		// After finishing, MainActivity starts in a new task when either flag is set.
		super.finish();
		if (returnToMainOnFinish || showTipsOnStart)
		{
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the menu, and its key_what code is forwarded to the handler; a missing key
		// gives -1, which the handler ignores.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
			case 1:
				if (null != data)
				{
					int what = data.getIntExtra("key_what", -1);

					Message.obtain(handler, what).sendToTarget();

					break;
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back reports RESULT_OK once at least one item has completed.
		if (resultOk)
			setResult(Activity.RESULT_OK, new Intent());
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		// The downloader must exist before initPathsFromIntent, which starts the list download.
		downloader = FileDownloader.getInstance(this);
		if (!initPathsFromIntent())
		{
			Toast.makeText(this, "Invalid video path!", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			videoView = findViewById(R.id.video);
			systemVideoView = findViewById(R.id.system_video);
			restartLayout = findViewById(R.id.restart_rl);
			restartTipsView = findViewById(R.id.restart_tips_tv);
			tipsMsgView = findViewById(R.id.tips_msg_tv);
			subtitleView = findViewById(R.id.txtSubtitles);


			adView = findViewById(R.id.ad_rl);
			adImageView = findViewById(R.id.ad_iv);
			tipsAssistantLayout = findViewById(R.id.tips_tvassistant_play_rl);

			// Registered before any subtitle work begins, so the onEventMainThread methods receive
			// the model's events.
			EventBus.getDefault().register(this);

			subtitleModel = SingletonFactory.getInstance(GetSubtitleModel.class);
			subtitleModel.clearSubtitles();

			playbackHelper = PlaybackHelper.getInstance(this);
			scheduleTips();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops pending tips, replays and subtitle polling so that none of them runs after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(SubtitleResetEvent event)
	{
		// Posted when the property query reports subtitle 1: the list restarts at entry 0 with the
		// hard-subtitle flag set, and the choice is shown without a similar-subtitle query.
		subtitleIndex = 0;
		subtitleModel.setHasHardSubtitle(true);
		playSubtitleWhenReady(false);
	}

	public void onEventMainThread(LocalSubtitleEvent event)
	{
		AppLogger.log("[[PlayVideoActivity]] LocalSubtitleEvent");
		// Applied only for the latest request and while the activity is alive; an older or late
		// result is dropped without a toast.
		if (subtitleRequestSeq == event.requestId && !isDestroyed() && !isFinishing())
		{
			if (event != null && event.track != null)
			{
				subtitleTrack = event.track;
				// Starts the 200 ms cue polling for the new track.
				handler.post(subtitleRunnable);
				showToast("字幕加载成功！");
			}
			else
			{
				showToast("字幕加载失败,请重试~");
			}
		}
	}

	public void onEventMainThread(OnlineSubtitleEvent event)
	{
		AppLogger.log("[[PlayVideoActivity]] OnlineSubtitleEvent");
		// Posted after local subtitles load; with the flag set, a list of one entry or none
		// triggers a similar-subtitle query.
		playSubtitleWhenReady(true);
	}

	public void onEventMainThread(SimilarSubtitleEvent event)
	{
		// Stores the similar subtitles in the model, then shows the choice without querying again.
		subtitleModel.setSimilarSubtitle(event.subtitles);
		playSubtitleWhenReady(false);
	}

	public void onEventMainThread(UpdateSubtitleEvent event)
	{
		AppLogger.log("[[PlayVideoActivity]] UpdateSubtitleEvent");
		// Carries a cue from the built-in player's timed text.
		displaySubtitle(event.subtitle);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Suspends whichever player is active.
		if (useSystemPlayer)
		{
			systemVideoView.suspendPlayback();
		}
		else
		{
			videoView.suspendPlayback();
		}

		// If the property query hasn't finished, it starts again for the current item.
		if (!propertyQueried)
			prepareVideoItem(videoItem);
	}

	/**
	 * Hides the tips view; showTip sends it after a timed tip.
	 */
	private static final int MSG_SHOW_TIPS = 265;

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Cleared so the new intent's playlist starts from its own first entry.
		if (playlist != null) playlist.clear();
		// durations is emptied too, so the new list's totals don't add to the old ones.
		playIndex = 0;
		durations.clear();
		setIntent(intent);
		if (!initPathsFromIntent())
		{
			Toast.makeText(this, "Invalid video path!", Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			scheduleTips();
			super.onNewIntent(intent);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			// Sends the current state to the menu; its choice comes back through onActivityResult
			// as a handler code.
			Intent intent = new Intent(PlayMultiVideoActivity.this, MenuActivity.class);
			intent.putExtra("key_video_path", videoItem.getFilePath());
			intent.putExtra("key_display_mode", displayMode);
			intent.putExtra("key_audio_mode", audioMode);
			intent.putExtra("key_audio_left", audioTracks.size() > 0);
			intent.putExtra("key_audio_right", audioTracks.size() > 1);
			intent.putExtra("key_subtitle_type", subtitleIndex);
			startActivityForResult(intent, 1);
		}
		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			// Hides the cue while the controller shows, jumps back, and restarts playback through
			// MSG_REPLAY after 1000 ms.
			if (mediaController.isShowing())
			{
				subtitleView.setVisibility(View.INVISIBLE);
			}
			mediaController.quickBack();

			Message message = Message.obtain(handler, MSG_REPLAY, 0, 0);
			handler.sendMessageDelayed(message, 1000);

			MobclickAgent.onEvent(this, "Play_quickback");
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	static final int MSG_REPLAY = 263;
	/** Menu codes; a subtitle, display mode or audio track adds its number to the base. */
	static final int MSG_REFRESH_SUBTITLES = 264;
	/**
	 * Subtitle codes run from 1000 to 1999, e.g. 1002 selects subtitle entry 2.
	 */
	static final int MSG_SUBTITLE = 1000;
	static final int MSG_DISPLAY_MODE = 2000;
	static final int MSG_AUDIO = 3000;
	PlaybackHelper playbackHelper;

	/**
	 * Returns the active view; the built-in VideoView is used through the SystemVideoView type.
	 */
	SystemVideoView player()
	{
		return useSystemPlayer ? systemVideoView : videoView;
	}

	/**
	 * Base for the callbacks below, holding the activity they act on.
	 */
	static class Part
	{
		final PlayMultiVideoActivity a;

		Part(PlayMultiVideoActivity a)
		{
			this.a = a;
		}
	}

	static class PlayMultiVideoHandler extends Handler
	{
		private final PlayMultiVideoActivity a;

		PlayMultiVideoHandler(PlayMultiVideoActivity a)
		{
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Fixed codes are tested first, then the ranges from the highest base down, so 3001
			// sets audio mode 1 and 2003 sets display mode 3 before the subtitle test is reached;
			// other codes below 1000 are ignored.
			int what = msg.what;
			if (what == MSG_SHOW_TIPS)
				a.tipsMsgView.setVisibility(View.GONE);
			else if (what == MSG_REPLAY)
				a.player().start();
			else if (what == MSG_REFRESH_SUBTITLES)
				a.refreshSubtitles();
			else if (what >= MSG_AUDIO)
			{
				a.audioMode = what - MSG_AUDIO;
				// Maps the menu's audio choice to a player track index, e.g. audioTracks [1, 3]
				// with mode 1 selects track 3.
				a.player().selectTrack(a.audioTracks.get(a.audioMode));
			}
			else if (what >= MSG_DISPLAY_MODE)
			{
				a.displayMode = what - MSG_DISPLAY_MODE;
				a.player().setDisplayMode(a.displayMode);
			}
			else if (what >= MSG_SUBTITLE)
				a.processSubtitle(what - MSG_SUBTITLE);
		}
	}

	static class PlayMultiPlaylistDownloadListener extends Part implements FileDownloader.DownloadListener
	{
		PlayMultiPlaylistDownloadListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void onDownloadFinished(boolean success, String localPath)
		{
			// Parses the downloaded list on success; a failed download finishes the activity.
			if (success)
				a.parsePlaylist(localPath);
			else
				a.finish();
		}
	}

	static class PlayMultiStartPlaylistRunnable extends Part implements Runnable
	{
		PlayMultiStartPlaylistRunnable(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void run()
		{
			// The controller comes first, since startSystemVideo attaches it to the player.
			a.initMediaController();
			a.startSystemVideo(true);
		}
	}

	static class PlayMultiPreparedListener extends Part implements MediaPlayer.OnPreparedListener
	{
		private final int position;

		PlayMultiPreparedListener(PlayMultiVideoActivity a, int position)
		{
			super(a);
			this.position = position;
		}

		@Override
		public void onPrepared(android.media.MediaPlayer mp)
		{
			// A positive position resumes where the system player failed.
			if (position > 0)
				mp.seekTo(position);
			a.audioTracks.clear();
			MediaPlayer.TrackInfo[] tracks = mp.getTrackInfo();
			// Rebuilds audio track indices and, on the built-in player, numbers timed-text tracks
			// from 0 as inner subtitles; e.g. tracks video, audio, text, audio give audioTracks
			// [1, 3] and inner subtitle 0.
			for (int i = 0, inner = 0; i < tracks.length; i++)
			{
				int type = tracks[i].getTrackType();
				if (type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO)
					a.audioTracks.add(i);
				else if (!a.useSystemPlayer && type == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
					a.subtitleModel.addInnerSubtitle(inner++, tracks[i].getLanguage());
			}
			// Hides the restart notice shown by the error fallback, takes audio focus and starts
			// playback.
			a.restartLayout.setVisibility(View.GONE);
			a.playbackHelper.requestFocus();
			a.player().start();
		}
	}

	static class PlayMultiCompletionListener extends Part implements MediaPlayer.OnCompletionListener
	{
		PlayMultiCompletionListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void onCompletion(android.media.MediaPlayer mp)
		{
			// With entries left, the built-in view is stopped and hidden, and the next entry
			// starts on the system player; otherwise the activity finishes.
			if (a.playIndex < a.playlist.size())
			{
				a.videoView.suspendPlayback();
				a.videoView.setVisibility(View.GONE);
				a.videoItem = new VideoItem();
				a.videoItem.setFilePath(a.playlist.get(a.playIndex++));
				a.initMediaController();
				a.startSystemVideo(true);
			}
			else
				a.finish();
			// After the next item's reset, so that Back during it returns RESULT_OK.
			a.resultOk = true;
		}
	}

	static class PlayMultiComingToEndListener extends Part implements SystemVideoView.OnComingToEndListener
	{
		PlayMultiComingToEndListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void onComingToEnd()
		{
			// Announces the next entry by its decoded file name for 5000 ms; nothing is shown on
			// the last entry.
			if (a.playIndex < a.playlist.size())
				a.showTip("即将播放: " + FileNameUtil.getFileName(Uri.decode(a.playlist.get(a.playIndex))), 5000);
		}
	}

	/** A system player error retries the item on the built-in player; an error there moves on. */
	static class PlayMultiErrorListener extends Part implements MediaPlayer.OnErrorListener
	{
		PlayMultiErrorListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public boolean onError(android.media.MediaPlayer mp, int what, int extra)
		{
			if (!a.useSystemPlayer)
			{
				// A failure on the built-in player is handled as a completion, which moves on or
				// finishes.
				new PlayMultiCompletionListener(a).onCompletion(mp);
				return true;
			}
			// The position is read before suspending, so the built-in player can resume there.
			int position = a.systemVideoView.getCurrentPosition();
			a.useSystemPlayer = false;
			a.systemVideoView.suspendPlayback();
			a.systemVideoView.setVisibility(View.GONE);
			a.restartLayout.setVisibility(View.VISIBLE);
			VideoView v = a.videoView;
			v.setVideoPath(PathUtil.toPlayablePath(a.videoItem.getFilePath()));
			v.setMediaController(a.mediaController);
			v.setmMediaPlayerReleaseListener(a.releaseListener);
			v.setOnPreparedListener(new PlayMultiPreparedListener(a, position));
			v.setOnCompletionListener(new PlayMultiCompletionListener(a));
			v.setOnComingToEndListener(new PlayMultiComingToEndListener(a));
			// This listener is reused, and useSystemPlayer is now false, so a second error takes
			// the first branch of onError.
			v.setOnErrorListener(this);
			v.setOnTimedTextListener(a.timedTextListener);
			v.openVideo();
			return true;
		}
	}

	static class PlayMultiPauseListener extends Part implements MediaController.OnPauseListener
	{
		PlayMultiPauseListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void onPause()
		{
			// adCount increases after the banner logs, so the first pause logs AD0 and the next
			// AD1.
			a.showAdBanner();
			a.adCount++;
		}

		@Override
		public void onResume()
		{
			a.hideAdBanner();
		}
	}

	static class PlayMultiFirstTipRunnable extends Part implements Runnable
	{
		PlayMultiFirstTipRunnable(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void run()
		{
			a.tipsAssistantLayout.setVisibility(View.VISIBLE);
		}
	}

	static class PlayMultiSecondTipRunnable extends Part implements Runnable
	{
		PlayMultiSecondTipRunnable(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void run()
		{
			a.tipsAssistantLayout.setVisibility(View.GONE);
		}
	}

	static class PlayMultiQueryPropertyTask extends Part implements Runnable
	{
		PlayMultiQueryPropertyTask(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void run()
		{
			// Runs on a pool thread, with file info first because the query sends subtitleCid and
			// fileSize.
			a.loadFileInfo();
			try
			{
				// A response with subtitle 1 posts SubtitleResetEvent; a failure is only logged,
				// and subtitle loading still goes ahead.
				if (RequestExecutor.execute(new QueryVideoProperty(a.subtitleCid, a.fileSize)).subtitle == 1)
					EventBus.getDefault().post(new SubtitleResetEvent());
			}
			catch (Exception e)
			{
				AppLogger.log("[[PlayVideoActivity]] property query: " + e);
			}
			a.propertyQueried = true;
			a.loadSubtitle();
		}
	}

	/** The property query for the item that was playing when the activity stopped. */
	static class PlayMultiVideoItemTask extends PlayMultiQueryPropertyTask
	{
		PlayMultiVideoItemTask(PlayMultiVideoActivity a, VideoItem item)
		{
			super(a);
		}
	}

	static class PlayMultiLoadSubtitleTask extends Part implements Runnable
	{
		PlayMultiLoadSubtitleTask(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void run()
		{
			// Loads subtitles for the video path, then posts OnlineSubtitleEvent so the main
			// thread shows them once the player starts.
			a.subtitleModel.loadLocalSubtitles(a.videoItem.getFilePath());
			EventBus.getDefault().post(new OnlineSubtitleEvent());
		}
	}

	/**
	 * Same work as the load task; refreshSubtitles runs it on AsyncTask's executor.
	 */
	static class PlayMultiRefreshSubtitleTask extends PlayMultiLoadSubtitleTask
	{
		PlayMultiRefreshSubtitleTask(PlayMultiVideoActivity a)
		{
			super(a);
		}
	}

	/**
	 * Reloads subtitles with the stored flag when playback starts; PlayMultiStartListener reuses
	 * this for the built-in player.
	 */
	static class PlayMultiSystemStartListener extends Part implements SystemVideoView.OnStartListener
	{
		private final boolean needReload;

		PlayMultiSystemStartListener(PlayMultiVideoActivity a, boolean needReload)
		{
			super(a);
			this.needReload = needReload;
		}

		@Override
		public void onStart()
		{
			a.reloadSubtitles(needReload);
		}
	}

	static class PlayMultiStartListener extends PlayMultiSystemStartListener
	{
		PlayMultiStartListener(PlayMultiVideoActivity a, boolean needReload)
		{
			super(a, needReload);
		}
	}

	/** Shows the cue at the player's position, and again every 200 ms. */
	static class PlayMultiSubtitleRunnable extends Part implements Runnable
	{
		PlayMultiSubtitleRunnable(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void run()
		{
			// Pending copies are removed first, so only one polling loop is queued.
			a.handler.removeCallbacks(this);
			if (a.subtitleTrack == null)
				return;
			a.displaySubtitle(a.subtitleTrack.getSubtitle(a.player().getCurrentPosition()));
			a.handler.postDelayed(this, 200);
		}
	}

	static class PlayMultiReleaseListener extends Part implements MediaPlayerReleaseListener
	{
		PlayMultiReleaseListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void onRelease()
		{
			// On player release, cue polling stops and audio focus is given up.
			a.handler.removeCallbacks(a.subtitleRunnable);
			a.playbackHelper.abandonFocus();
		}
	}

	static class PlayMultiTimedTextListener extends Part implements MediaPlayer.OnTimedTextListener
	{
		PlayMultiTimedTextListener(PlayMultiVideoActivity a)
		{
			super(a);
		}

		@Override
		public void onTimedText(android.media.MediaPlayer mp, TimedText text)
		{
			// Wraps the text in a SubtitleText with both times 0 and posts it; a null text posts a
			// null cue, which hides the view.
			String s = text == null ? null : text.getText();
			EventBus.getDefault().post(new UpdateSubtitleEvent(s == null ? null : new SubtitleText(s, 0, 0)));
		}
	}


}
