/*
 * Displays one help entry's title and content from the launching intent. finish(View) reports the
 * entry id to the server and closes only once that succeeds, while feedback switches to the
 * category list.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.widget.AppLoading;

public class HelpActivity3 extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help3);
		
		((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		((TextView)findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
		
	}
	
	/**
	 * On failure the screen stays open and shows the server message, so the user can try again.
	 */
	public void finish(View v){
		AppLoading.show(this);
		MainHttp.addStudentHelp(getIntent().getStringExtra("id"), new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				finish();
			}
			
			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}
	
	public void feedback(View v){
		startActivity(new Intent(getApplicationContext(), HelpActivity2.class));
		// Closing here means going back from the category list returns past this entry.
		finish();
	}
	
}
