/*
 * Opens a practice summary that uses a tablet or phone layout, asks the server for the user's
 * practice and exam-paper counts, and shows the is_practice and is_exampaper markers only when the
 * matching count is above zero. On failure, the server's message is shown. The two layout click
 * handlers open MyTestActivity2 and MyTestActivity3.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.MyPractice;
import com.brirora.ldz.utils.Utils;

public class MyTestActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Utils.isTabletDevice(this)){
			setContentView(R.layout.activity_mytest_pad);
		} else {
			setContentView(R.layout.activity_mytest);
		}
		myPractice();
	}
	private void myPractice() {
		MainHttp.myPractice(new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				Gson gson = new Gson();
				MyPractice model = gson.fromJson(response, new TypeToken<MyPractice>() {}.getType());
				// A count of zero or less hides the marker, so a section with nothing in it shows
				// no indicator.
				if(model.practiseCount>0){
					findViewById(R.id.is_practice).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.is_practice).setVisibility(View.GONE);
				}
				if(model.exampaperCount>0){
					findViewById(R.id.is_exampaper).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.is_exampaper).setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(String message) {
				showText(message);
			}
		});
	}
	public void test1(View view) {
		startActivity(new Intent(this,MyTestActivity2.class));
	}
	public void test2(View view) {
		startActivity(new Intent(this,MyTestActivity3.class));
	}
}
