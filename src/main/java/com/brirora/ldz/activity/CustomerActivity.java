/*
 * Profile screen that loads the user's data with myCenter, keeps isPassword, mobile and
 * schoolDegreeIds, and fills the text views and round avatar. Each edit goes through
 * UpdateCustomer, which saves one key and value and then reloads with GetCustomer(key); that key
 * lets a reload chain to the next step, so a saved school opens the grade list and a saved grade
 * opens the class-code dialog. Child screens report back through result codes that
 * onActivityResult maps to fields, while RESULT_OK means a photo was taken or picked and is
 * uploaded as the new avatar. When HttpBase.token is non-empty, the edit rows are made unclickable
 * and the password and exit entries are hidden.
 */
package com.brirora.ldz.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.TypeAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.MyCenter;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;

public class CustomerActivity extends BaseActivity  implements View.OnClickListener{
	/**
	 * Starts true until the first load replaces it; UpdatePassword uses it to pick which password
	 * screen to open.
	 */
	private Boolean isPassword = true;
	/**
	 * Passed to BindActivity so that screen can reject rebinding the same number.
	 */
	private String mobile;
	/**
	 * Null until the first successful load; onClick calls isEmpty on it to choose between the
	 * grade list and school selection.
	 */
	private String schoolDegreeIds;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer);
		if(!HttpBase.token.isEmpty()){
			findViewById(R.id.PictureUrl).setClickable(false);
			findViewById(R.id.layout1).setClickable(false);
			findViewById(R.id.layout2).setClickable(false);
			findViewById(R.id.layout3).setClickable(false);
			findViewById(R.id.layout4).setClickable(false);
			findViewById(R.id.layout5).setClickable(false);
			findViewById(R.id.UpdateGrade).setClickable(false);
			findViewById(R.id.UpdateClass).setClickable(false);
			findViewById(R.id.UpdatePassword).setVisibility(View.GONE);
			findViewById(R.id.exit).setVisibility(View.GONE);
		}
		// Without a network nothing is loaded, and the fields keep their defaults.
		if (isNetworkAvailable()) {
			GetCustomer("");
		}
		userVisit(System.currentTimeMillis(), this.getClass().getSimpleName());
	}
	/**
	 * key is "" for a plain refresh, or "schoolId" or "gradeId" to continue with the grade list or
	 * the class-code dialog after a save.
	 */
	private void GetCustomer(final String key){
		AppLoading.show(this);
		MainHttp.myCenter(new ResponseHandler() {
			@Override
			public void onSuccess(String s) {
				MyCenter model = new Gson().fromJson(s, new TypeToken<MyCenter>() {}.getType());
				isPassword = model.isPassword;
				mobile = model.student.mobile;
				schoolDegreeIds = model.student.schoolDegreeIds;
				String headPic = model.student.headPic;
				String name = model.student.name;
				String realName = model.student.realName;
				Boolean sex = model.student.sex;
				// This local shadows the field of the same name; both hold the value just read.
				String mobile = model.student.mobile;
				String schoolName = model.student.schoolName;	
				String gradeName = model.student.gradeName;
				String classesName = model.student.classesName;
				
				((TextView) findViewById(R.id.NickName)).setText(name == null ? mobile : name);
				((TextView) findViewById(R.id.nickName)).setText(name == null ? "" : name);
				((TextView) findViewById(R.id.realName)).setText(realName == null ? "" : realName);
				((TextView) findViewById(R.id.sex)).setText(sex == null ? "" : (sex ? "男" : "女"));
				((TextView) findViewById(R.id.mobile)).setText(mobile == null ? "" : mobile);
				((TextView) findViewById(R.id.schoolName)).setText(schoolName == null ? "" : schoolName);
				((TextView) findViewById(R.id.gradeName)).setText(gradeName == null ? "" : gradeName);
				((TextView) findViewById(R.id.classesName)).setText(classesName == null ? "" : classesName);
				
				if (headPic != null) {
					Glide.with(getApplicationContext()).load(headPic).bitmapTransform(new Utils.CircleTransform(getApplicationContext())).into((ImageView) findViewById(R.id.PictureUrl));
				}
				// Setting a click listener makes the view clickable again, so with a token the two
				// rows keep the setClickable(false) from onCreate and get none.
				if (HttpBase.token.isEmpty()) {
					// The grade and class rows get this activity as their listener only after a
					// load, so onClick never runs before schoolDegreeIds is set.
					findViewById(R.id.UpdateGrade).setOnClickListener(CustomerActivity.this);
					findViewById(R.id.UpdateClass).setOnClickListener(CustomerActivity.this);
				}
				AppLoading.close();
				// The grade list opens only after the reload, so it receives the schoolDegreeIds
				// of the school just saved.
				if( key.equals("schoolId")  ){
					Intent intent = new Intent(getApplicationContext(), ListGrade.class);
					intent.putExtra("schoolDegreeIds", schoolDegreeIds);
					startActivityForResult(intent, 0);
				}else if(  key.equals("gradeId")  ){
					classesCode();
				}
			}

			@Override
			public void onFailure(final String s) {
				AppLoading.close();
				showText(s);
			}
		});
	}
	public void UpdatePicture(View v) {
		// Editing the avatar is possible only while the token is empty.
		if(HttpBase.token.isEmpty()){
			final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
			dialog.setContentView(R.layout.dialog_sex);
			dialog.show();
			dialog.findViewById(R.id.title).setVisibility(View.GONE);
			final ListView listview = (ListView) dialog.findViewById(R.id.listview);
			String[] name = { "相机", "相册" };
			TypeAdapter adapter = new TypeAdapter(CustomerActivity.this, name);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dialog.dismiss();
					// Row 0 is the camera and row 1 the gallery; their request codes 1 and 2 later
					// tell Utils.getPhoto where the image came from.
					if (position == 0) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					          //检查是否有相机拍照权限
					          if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					                //没有拍照权限时，开启动态权限申请
					                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
					          }else {
					        	  Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						            startActivityForResult(intent, 1);
					          }
						}else{
					          //普通方式打开相机
					          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					          startActivityForResult(intent, 1);
					    }
					} else {
						// ACTION_GET_CONTENT throws ActivityNotFoundException when no installed
						// app can pick an image.
						try {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
						} catch (ActivityNotFoundException e) {
							showText("未能找到照片");
						}
					}
				}
			});
			dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	     if (requestCode == 1) {
	            // An empty grantResults array, as when the request is interrupted, is handled the
	            // same as a denial.
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                //拍照权限允许拍照事件并响应
	                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	                startActivityForResult(intent, 1);
	            } else {
	                showText("系统相机打开失败");
	            }
	        }
	 }
	/**
	 * Type 1 edits the nickname; onActivityResult reads the reply under result code 1 and saves it
	 * as "name".
	 */
	public void NickName(View v) {
		Intent intent = new Intent(this, UpdateName.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, 0);
	}

	/**
	 * Type 2 edits the real name; the reply comes back as result code 2 and is saved as
	 * "realName".
	 */
	public void RealName(View v) {
		Intent intent = new Intent(this, UpdateName.class);
		intent.putExtra("type", 2);
		startActivityForResult(intent, 0);
	}

	public void UpdateSex(View v) {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_sex);
		dialog.show();
		((TextView) dialog.findViewById(R.id.title)).setText("选择性别");
		final ListView listview = (ListView) dialog.findViewById(R.id.listview);
		String[] name = { "女", "男" };
		TypeAdapter adapter = new TypeAdapter(CustomerActivity.this, name);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// The row position is sent as the value, so 女 at row 0 sends "0" and 男 at row 1
				// sends "1".
				UpdateCustomer("sex", position + "");
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	
	public void bindPhone(View v) {
		Intent intent = new Intent(this, BindActivity.class);
		intent.putExtra("mobile", mobile);
		startActivityForResult(intent, 0);
	}
	
	public void updateSchool(View v){
		Intent intent = new Intent(this, SchoolActivity.class);
		startActivityForResult(intent, 0);
	}

	public void UpdatePassword(View v) {
		// With a password already set, SetPassword2 opens without a result; otherwise SetPassword
		// is started for a result, and its code 6 marks the password as set.
		if (isPassword) {
			startActivity(new Intent(getApplicationContext(), SetPassword2.class));
		} else {
			startActivityForResult(new Intent(getApplicationContext(), SetPassword.class), 0);
		}
	}

	/**
	 * Saves one key and value, then reloads with the same key so GetCustomer can run any follow-up
	 * step for that key.
	 */
	private void UpdateCustomer(final String key, String value) {
		AppLoading.show(this);
		MainHttp.saveInfo(key, value, new ResponseHandler() {
			@Override
			public void onSuccess(String s) {
				AppLoading.close();
				GetCustomer(key);
			}

			@Override
			public void onFailure(String s) {
				AppLoading.close();
				showText(s);
			}
		});
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Child screens are all started with request code 0, so they are told apart by resultCode;
		// RESULT_OK (-1) is the camera or gallery, whose request code says which.
		switch (resultCode) {
		case Activity.RESULT_OK:
			AppLoading.show(this);
			// The image is cropped to a 300-pixel centre square and sent as Base64; after the
			// upload the profile reloads.
			Bitmap bitmap = Utils.getPhoto(requestCode, data, this);
			bitmap = Utils.centerSquareScaleBitmap(bitmap,300);
			MainHttp.uploadHeadPic(Utils.getBase64(bitmap), new ResponseHandler() {
				@Override
				public void onSuccess(String s) {
					AppLoading.close();
					GetCustomer("");
				}

				@Override
				public void onFailure(String s) {
					AppLoading.close();
					showText(s);
				}
			});
			break;
		case 1:
			UpdateCustomer("name", data.getStringExtra("name"));
			break;
		case 2:
			UpdateCustomer("realName", data.getStringExtra("name"));
			break;
		case 3:
			GetCustomer("");
			break;
		case 4: 
			// Saving the school reloads with key "schoolId", which then opens ListGrade.
			UpdateCustomer("schoolId", data.getStringExtra("schoolId"));
			break;
		case 5: 
			// Saving the grade reloads with key "gradeId", which then opens the class-code dialog.
			UpdateCustomer("gradeId", data.getStringExtra("gradeId"));
			break;
		case 6:
			// Marks the password as set locally, without reloading, so the next tap opens
			// SetPassword2.
			isPassword=true;
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Asks for a class invitation code, sends it with classesCode and reloads the profile on
	 * success; a wrong length keeps the dialog open.
	 */
	private void classesCode() {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_classes);
		dialog.show();
		final Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		final EditText code = (EditText) dialog.findViewById(R.id.code);
		// 确定按钮
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The trimmed code must be exactly 8 characters before the dialog closes and is
				// what the request sends.
				if (code.getText().toString().trim().length() == 8) {
					dialog.dismiss();
					AppLoading.show(CustomerActivity.this);
					MainHttp.classesCode(code.getText().toString().trim(), new ResponseHandler() {
						@Override
						public void onSuccess(String s) {
							AppLoading.close();
							GetCustomer("");
						}

						@Override
						public void onFailure(String s) {
							AppLoading.close();
							showText(s);
						}
					});
				} else {
					showText("请输入8位邀请码");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.UpdateGrade:
			// With no school degrees yet the user must first pick a school, whose result code 4
			// saves it and leads on to the grade list.
			if (!schoolDegreeIds.isEmpty()) {
				Intent intent = new Intent(this, ListGrade.class);
				intent.putExtra("schoolDegreeIds", schoolDegreeIds);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(this, SchoolActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.UpdateClass: 
			classesCode();
			break;
		}
	}
	

	/**
	 * Ends the session only on this device: clears the in-memory token and the stored password and
	 * token, sets HttpBase.refresh, opens the login screen and finishes both the home screen and
	 * this one.
	 */
	private void exit() {
		AppLoading.close();
		HttpBase.refresh = true;
		HttpBase.token = "";
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(CustomerActivity.this).edit();
		edit.putString("password", "");
		edit.putString("token", "");
		edit.apply();
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		// Finishes the home screen through its static reference so it does not stay below the
		// login screen.
		HomeActivity.context.finish();
		CustomerActivity.this.finish();
	}
	public void exit(View v) {
		final CustomDialog dialog = new CustomDialog(CustomerActivity.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		TextView message = (TextView) dialog.findViewById(R.id.notice);
		message.setText("是否退出当前登录状态?");
		// 确定按钮
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				AppLoading.show(CustomerActivity.this);
				MainHttp.exitLogin(new ResponseHandler() {
					@Override
					public void onSuccess(String s) {
						// Both callbacks call exit(), so the local logout happens even when the
						// server call fails.
						exit();
					}

					@Override
					public void onFailure(String s) {
						exit();
					}
				});
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
}
