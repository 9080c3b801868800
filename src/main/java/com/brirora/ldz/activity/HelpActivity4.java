/*
 * Collects a written problem, an optional phone number and up to three pictures, and sends them as
 * feedback for the category id from the launching intent. filelist is shared by the grid adapter
 * and the submit code: its index 0 holds null for the add tile, and picked bitmaps follow it.
 * Tapping the add tile starts the system picker, whose result is appended before the adapter is
 * rebuilt. Tapping a picture asks for confirmation before removing it.
 */
package com.brirora.ldz.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.brirora.ldz.R;
import com.brirora.ldz.adapter.HelpAdapter4;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity4 extends BaseActivity {

	private HelpAdapter4 adapter;
	private GridView gridview;
	private List<Bitmap> filelist;
	private AlertDialog clearDialog;
	/**
	 * flag is false while a submission is in flight and turns true again only on failure, so
	 * repeated taps send one request.
	 */
	private Boolean flag=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help4);
		
		gridview = (GridView) findViewById(R.id.gridview);
		
		filelist=new ArrayList<Bitmap>();
		// Placeholder for the add-picture cell at grid position 0.
		filelist.add(null);
		getList();
	}

	public void feedback(View v){
		String feedbackTypeId=getIntent().getStringExtra("id");
		String content=((EditText)findViewById(R.id.content)).getText().toString();
		String mobile=((EditText)findViewById(R.id.mobile)).getText().toString();
		if (content.isEmpty()) {
			showText("请描述具体问题");
		}else{
			if (flag) {
				flag=false;
				AppLoading.show(this);
				StringBuffer picture=new StringBuffer();
				// Starts at 1 to skip the placeholder and joins the Base64 images with commas,
				// none after the last. Two pictures give "p1,p2"; none give an empty string.
				for (int i = 1; i < filelist.size(); i++) {
					picture.append(Utils.getBase64(filelist.get(i)));
					if (i<filelist.size()-1) {
						picture.append(",");
					}
				}
				
				// Stays null when the package lookup fails, and is sent as null in that case.
				String app_version=null;
				try {
					PackageInfo info=getPackageManager().getPackageInfo("com.brirora.ldz", 0);
					app_version=info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				MainHttp.studentFeedback(app_version, feedbackTypeId, content, mobile, picture.toString(), new ResponseHandler() {
					@Override
					public void onSuccess(String response) {
						AppLoading.close();
						showText("您的反馈信息已提交");
						finish();
					}
					
					@Override
					public void onFailure(String message) {
						AppLoading.close();
						flag=true;
						showText(message);
					}
				});
			}
		}
	}
	
	private void getList(){
		adapter = new HelpAdapter4(this,filelist);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Since index 0 is the placeholder, a size under 4 means fewer than three pictures
				// are attached.
				if(position==0){
					if(filelist.size()<4){
						pickPicture();
					}else{
						showText("最多可添加3张图片");
					}
				}else{
					fileDelete(position);
				}
			}
		});
	}
	
	// 删除图片
	private void fileDelete(final int position) {
		// No second dialog opens while one is already showing.
		if (clearDialog == null || !clearDialog.isShowing()) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("提示").setMessage("确定删除吗?").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The grid position matches the filelist index because the adapter is
							// built from this same list.
							filelist.remove(filelist.get(position));
							adapter.notifyDataSetChanged();
						}
							
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			clearDialog = dialog.create();
			clearDialog.show();
		}
	}
	
	// 启动图片选择器
	private void pickPicture() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// Request code 2 is passed on to Utils.getPhoto along with the returned data.
			startActivityForResult(intent, 2);
		} catch (ActivityNotFoundException e) {
			showText("未能找到照片");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The adapter is rebuilt even when the picker is cancelled, with the list unchanged.
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = Utils.getPhoto(requestCode,data,this);
			filelist.add(bitmap);
		}
		getList();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		// Recycles each picked bitmap and takes it out of the list; the null placeholder is
		// skipped and stays.
		for (int i = 0; i < filelist.size(); i++) {
			Bitmap bit = filelist.get(i);
			if (bit != null && !bit.isRecycled()) {
				bit.recycle();
				filelist.remove(i);
				// the next item has shifted into index i
				i--;
			}
		}
		// System.gc only asks the runtime to collect; it does not force a collection.
		System.gc();
	}
	
}
