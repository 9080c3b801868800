/*
 * Runs a home screen that switches between accounts saved in default SharedPreferences and opens
 * the camera and record screens. setAdapter reads the comma-separated "accounts" list and the
 * current studentId and shows them in a grid. The grid toggles between a compact 8-column form and
 * an expanded 4-column form. Tapping an entry in the expanded form calls onAccount, which logs in
 * with that entry's stored credentials, rewrites the entry and the current-user keys, then redraws
 * the grid. onResume rebuilds the grid each time the screen returns, and onKeyDown resets the
 * static HttpBase session fields on exit.
 */
package com.brirora.ldz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brirora.ldz.R;
import com.brirora.ldz.adapter.AccountAdapter2;
import com.brirora.ldz.adapter.TypeAdapter;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.Login;
import com.brirora.ldz.utils.Utils;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.NoScrollGridView;
import com.brirora.ldz.widget.WaveView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity1 extends UpdateActivity {
	
	private NoScrollGridView gridview;
	private AccountAdapter2 adapter;
	private TextView tv_ptjl;
	private SharedPreferences mPerferences;
	private long exitTime = 0;
	/**
	 * Both are cached by setAdapter and reused by onOpen and onAccount, so setAdapter must run
	 * first; onResume does that.
	 */
	private String accounts, studentId;
	private String[] account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home1);
		WaveView mWaveView = (WaveView) findViewById(R.id.mWaveView);
		mWaveView.setColor(ContextCompat.getColor(this,R.color.white));
		mWaveView.start();
		initData();
		// The trial notice and expire-package check run only for a token of exactly 36 characters.
		if (!HttpBase.token.isEmpty() && HttpBase.token.length() == 36) {
			if (HttpBase.isFirstLogin) {
				showText("您获得了30天的全学科试用体验套餐");
			}
			expirePackage();
		}
	}

	private void initData() {
		mPerferences = PreferenceManager.getDefaultSharedPreferences(this);
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
		tv_ptjl = (TextView) findViewById(R.id.tv_ptjl);
		tv_ptjl.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_ptjl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity1.this, HomeActivity2.class));
			}
		});
	}

    /**
     * Reloads the account grid from preferences and always resets it to 8 columns with item size
     * 50. The grid shows only when there are at least two entries, the token is empty and the
     * username is shorter than 20 characters. String.split drops trailing empty strings, so a
     * rebuilt list like "a,b," still gives two entries. An empty preference gives one empty entry,
     * which hides the grid.
     */
    private void setAdapter() {
		String username = mPerferences.getString("username", "");
		studentId = mPerferences.getString("studentId", "");
		accounts = mPerferences.getString("accounts", "");
		account = accounts.split(",");
		if (account.length > 1 && HttpBase.token.isEmpty() && username.length() < 20) {
			gridview.setVisibility(View.VISIBLE);
			gridview.setNumColumns(8);
			adapter = new AccountAdapter2(HomeActivity1.this, studentId, account, 50);
			gridview.setAdapter(adapter);
			gridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The column count doubles as the mode flag: a tap in compact mode only
					// expands the grid to 4 columns with item size 100, and only a tap in expanded
					// mode switches accounts.
					if (gridview.getNumColumns() == 8) {
						gridview.setNumColumns(4);
						adapter = new AccountAdapter2(HomeActivity1.this, studentId, account, 100);
						gridview.setAdapter(adapter);
					} else {
						onAccount(position);
					}
				}
			});
			gridview.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
				@Override
				public boolean onTouchInvalidPosition(int motionEvent) {
					return false;
				}
			});
		} else {
			gridview.setVisibility(View.GONE);
		}
	}

	public void onOpen(View view) {
		if (gridview.getNumColumns() == 8) {
			gridview.setNumColumns(4);
			adapter = new AccountAdapter2(HomeActivity1.this, studentId, account, 100);
		} else {
			gridview.setNumColumns(8);
			adapter = new AccountAdapter2(HomeActivity1.this, studentId, account, 50);
		}
		gridview.setAdapter(adapter);
	}

	/**
	 * With no network, only a message is shown and no login is sent.
	 */
	private void onAccount(int position) {
		if (Utils.isNetworkConnected(HomeActivity1.this)) {
			AppLoading.show(HomeActivity1.this);
			// Stored entry format: studentId-username-realname%password%headPic
			final String username = adapter.accounts[position].split("%")[0].split("-")[1];
			// Stored passwords have "%" written as "###" and "," written as "***" so they can't
			// break the separators; this reverses that, e.g. "a###b***c" becomes "a%b,c".
			final String password = adapter.accounts[position].split("%")[1].replace("###", "%").replace("***", ",");
			MainHttp.passwordLogin(username, password, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					Editor editor = mPerferences.edit();
					Login model = new Gson().fromJson(response, new TypeToken<Login>() {
					}.getType());
					final String studentId = model.token;
					String realName;
					// The display name is the first non-empty value among real_name, mobile and
					// the typed username.
					if (TextUtils.isEmpty(model.real_name)) {
						if (TextUtils.isEmpty(model.mobile)) {
							realName = username;
						} else {
							realName = model.mobile;
						}
					} else {
						realName = model.real_name;
					}
					String headPic;
					if (TextUtils.isEmpty(model.head_pic)) {
						headPic = "headPic";
					} else {
						headPic = model.head_pic;
					}
					// An entry containing the returned token is rewritten with the fresh name,
					// escaped password and picture; other entries are copied unchanged, each
					// followed by a comma. If nothing matches, the list is left as it was.
					if (accounts.contains(studentId)) {
						StringBuilder builder = new StringBuilder();
						for (int i = 0; i < account.length; i++) {
							if (!account[i].contains(studentId)) {
								builder.append(account[i]).append(",");
							} else {
								builder.append(studentId).append("-").append(username).append("-").append(realName)
										.append("%").append(password.replace(",", "***").replace("%", "###"))
										.append("%").append(headPic).append(",");
							}
						}
						editor.putString("accounts", builder.toString());
					}
					// Stores the new account as current, with the returned token as studentId, and
					// clears the saved token. setAdapter then redraws the grid in compact form.
					HttpBase.refresh = true;
					editor.putString("studentId", studentId);
					editor.putString("realname", realName);
					editor.putString("username", username);
					editor.putString("password", password);
					editor.putString("token", "");
					editor.apply();
					setAdapter();
				}

				@Override
				public void onFailure(String description) {
					AppLoading.close();
					// A failure message containing the given word opens the re-add dialog instead
					// of a plain message. The dialog is skipped if the activity is already
					// finishing.
					if (description.contains("错误")) {
						if (!isFinishing()) {
							showTip();
						}
					} else {
						showText(description);
					}
				}
			});
		} else {
			showText("您已进入没有网络的异次元");
		}
	}

	/**
	 * The positive button opens AccountAddActivity with request code 1; the negative button only
	 * closes the dialog.
	 */
	private void showTip() {
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
		Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
		TextView notice = (TextView) dialog.findViewById(R.id.notice);
		positiveButton.setText("去添加");
		negativeButton.setText("返回");
		notice.setText("该账号的登录信息已被修改，请重新添加!");
		notice.setGravity(Gravity.NO_GRAVITY);
		positiveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Intent intent = new Intent(HomeActivity1.this, AccountAddActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 logs in again with the stored credentials and ignores the outcome.
		// Otherwise a result code of 1 rebuilds the grid.
		if (requestCode == 0) {
			final String username = mPerferences.getString("username", "");
			String password = mPerferences.getString("password", "");
			MainHttp.passwordLogin(username, password, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {

				}

				@Override
				public void onFailure(String description) {

				}
			});
		} else if (resultCode == 1) {
			setAdapter();
		}
	}

	/**
	 * Shows the response's "content" text. Unparsable responses are only logged, and failures are
	 * ignored.
	 */
	private void expirePackage() {
		MainHttp.expirePackage(new ResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jo = new JSONObject(response);
					String content = jo.getString("content");
					showText(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(String description) {
				
			}
		});
	}

	private void newIntent() {
		final CustomDialog dialog = new CustomDialog(HomeActivity1.this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_subject);
		dialog.show();
		TextView title = (TextView) dialog.findViewById(R.id.title);
		title.setText("选择学科");
		ListView listview = (ListView) dialog.findViewById(R.id.listview);
		final String[] name = {"数学", "物理", "化学"};
		TypeAdapter adapter = new TypeAdapter(this, name);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				Intent intent = new Intent(HomeActivity1.this, CameraActivity.class);
				// Positions 0 and 1 give 25 and 27; any later position gives 28.
				int subjectId = position == 0 ? 25 : position == 1 ? 27 : 28;
				intent.putExtra("subjectId", subjectId);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * An empty token or one that isn't 36 characters opens the camera directly with no subjectId.
	 * A 36-character token goes through the subject picker and records the click with a yyyy-MM-dd
	 * HH:mm:ss timestamp and this class's simple name.
	 */
	public void camera(View view) {
		if (HttpBase.token.isEmpty()) {
			startActivity(new Intent(this, CameraActivity.class));
		} else if (HttpBase.token.length() == 36) {
			newIntent();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date midDate = new Date(System.currentTimeMillis());
			userClick(df.format(midDate), getClass().getSimpleName());
		} else {
			startActivity(new Intent(this, CameraActivity.class));
		}
	}

	/**
	 * Collapses the expanded grid back to compact form by rebuilding it.
	 */
	public void onPanel(View view) {
		if (gridview.getNumColumns() == 4) {
			setAdapter();
		}
	}

	@Override
	protected void onResume() {
		HomeActivity.TABTAG = 1;
		setAdapter();
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a token, the static session state is cleared and the screen closes at once. Without
		// one, two presses within 2000 ms are needed: presses at 0 and 1500 ms exit, while a
		// second press at 2500 ms only shows the hint again and restarts the window. The event is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!HttpBase.token.isEmpty()) {
				HttpBase.refresh = true;
				HttpBase.feedbackList = null;
				HttpBase.token = "";
				HomeActivity1.this.finish();
			} else {
				if (System.currentTimeMillis() - exitTime < 2000) {
					HttpBase.refresh = true;
					HttpBase.feedbackList = null;
					HttpBase.token = "";
					HomeActivity1.this.finish();
				} else {
					showText("再按一次退出");
					exitTime = System.currentTimeMillis();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
