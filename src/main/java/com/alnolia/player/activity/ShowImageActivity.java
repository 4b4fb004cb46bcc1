/*
 * Shows one image, loaded with Universal Image Loader from the "imgurl" extra, and reloads the
 * same view when a new intent arrives.
 */
package com.alnolia.player.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.xunlei.tv.player.R;

/**
 * 用于查看图片(DLNA)
 */
public class ShowImageActivity extends BaseActivity
{
	
	private ImageView imageView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//初始化组件
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimg);
		//获取组件
		imageView = findViewById(R.id.dlna_img);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String s = bundle.getString("imgurl");
		//加载图片
		ImageLoader.getInstance().displayImage(s, imageView);

	}

	@Override
	protected String getPageName()
	{
		return null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) 
	{
		setIntent(intent);
		// The new intent is stored with setIntent so later getIntent calls see it, then its
		// "imgurl" is shown in the view set up in onCreate.
		String s = intent.getExtras().getString("imgurl");
		ImageLoader.getInstance().displayImage(s, imageView);
	}

}
