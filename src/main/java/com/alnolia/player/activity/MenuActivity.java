/*
 * Builds the MENU list from the intent's extras and from the subtitle list shared through the
 * GetSubtitleModel singleton. Each row is recorded as a label and a message code at the same
 * index, and a tap hands that code back and closes. The launching activity must send the video
 * path, the current subtitle, display and audio selections, and the flags that say which audio
 * channels exist.
 */
package com.alnolia.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnolia.player.dao.model.Subtitle;
import com.alnolia.player.model.GetSubtitleModel;
import com.plugin.common.utils.SingletonFactory;
import com.plugin.common.utils.files.FileNameUtil;

import java.util.ArrayList;
import java.util.List;

/** The MENU key's choices; a tap returns the PlayMultiVideoHandler message code as "key_what". */
public class MenuActivity extends BaseActivity {

	/**
	 * Kept in step with codes: the label at position p belongs to the code at position p, which is
	 * how a tapped row finds its code.
	 */
	private final List<String> labels = new ArrayList<String>();
	private final List<Integer> codes = new ArrayList<Integer>();

	@Override
	protected String getPageName() {
		return "MenuActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		setTitle(FileNameUtil.getFileName(in.getStringExtra("key_video_path")));
		// This is the model's live list, not a copy, so row i describes subtitle i and its code is
		// MSG_SUBTITLE + i.
		List<Subtitle> subtitles = SingletonFactory.getInstance(GetSubtitleModel.class).getDisplaySubtitleList();
		// Indexes the subtitle list; with no extra, 0 ticks the first entry.
		int subtitle = in.getIntExtra("key_subtitle_type", 0);
		for (int i = 0; i < subtitles.size(); i++) {
			add(i == subtitle, subtitles.get(i).getName(), PlayMultiVideoActivity.MSG_SUBTITLE + i);
		}
		// The refresh row is never ticked and always sits right after the subtitle rows.
		add(false, "刷新字幕", PlayMultiVideoActivity.MSG_REFRESH_SUBTITLES);
		// Example: with three subtitles and neither audio flag, the rows are three subtitles,
		// refresh, and two display modes, so tapping position 4 returns MSG_DISPLAY_MODE.
		int display = in.getIntExtra("key_display_mode", 0);
		add(display == 0, "原始比例", PlayMultiVideoActivity.MSG_DISPLAY_MODE);
		add(display == 1, "全屏", PlayMultiVideoActivity.MSG_DISPLAY_MODE + 1);
		int audio = in.getIntExtra("key_audio_mode", 0);
		// An audio row appears only when its flag is true, so the number of rows varies with the
		// video.
		if (in.getBooleanExtra("key_audio_left", false)) add(audio == 0, "左声道", PlayMultiVideoActivity.MSG_AUDIO);
		if (in.getBooleanExtra("key_audio_right", false)) add(audio == 1, "右声道", PlayMultiVideoActivity.MSG_AUDIO + 1);

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener((parent, view, position, id) -> {
			// The result carries only the code; the caller works out what it means.
			setResult(RESULT_OK, new Intent().putExtra("key_what", codes.get(position)));
			finish();
		});
		setContentView(list);
	}

	private void add(boolean current, String label, int code) {
		labels.add((current ? "✓ " : "") + label);
		codes.add(code);
	}
}
