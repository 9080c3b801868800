/*
 * Lets the user edit the labels attached to one question (timuId). The labels passed in the intent
 * are shown as chips in mTagLayout, followed by an inline EditText. getAllLabel loads every label
 * from the server into alllabel. Tapping a library label, pressing Done or tapping outside the
 * input calls addLabelTolist, which asks the server to attach the label and, on success, appends
 * it to list and rebuilds the chips with initLayout. Tapping a chip detaches it from the question,
 * and long-pressing a library label deletes it after a confirmation dialog, then reloads the
 * library. list and listall are the state that all these callbacks read and rewrite.
 */
package com.brirora.ldz.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brirora.ldz.R;
import com.brirora.ldz.http.HttpBase;
import com.brirora.ldz.http.MainHttp;
import com.brirora.ldz.http.ResponseHandler;
import com.brirora.ldz.model.AddLabelModel;
import com.brirora.ldz.model.LabelListModel;
import com.brirora.ldz.model.TagItem;
import com.brirora.ldz.widget.AppLoading;
import com.brirora.ldz.widget.CustomDialog;
import com.brirora.ldz.widget.Flowlayout;
import com.brirora.ldz.widget.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class LabelEditActivity extends BaseActivity {
	private static final String TAG = "LabelEditActivity";
	//标签
	private XCFlowLayout alllabel;
	private Flowlayout mTagLayout;
	/**
	 * Each chip tap records a TagItem here through doAddText, and idxTextTag searches it by text;
	 * nothing in this class removes entries.
	 */
	private ArrayList<TagItem> mAddTags = new ArrayList<>();

	/**
	 * 输入框
	 */
	private EditText inputLabel;
	/**
	 * 完成按钮
	 */
	private Button btnSure;

	private View view;
	private String timuId;
	// 原有的展示的标签
	private ArrayList<AddLabelModel.LabelBean> list = new ArrayList<>();
	/**
	 * Every label returned by the server; the library views capture an index into this list, so
	 * its order must match alllabel's children.
	 */
	private ArrayList<AddLabelModel.LabelBean> listall = new ArrayList<>();
	/**
	 * 传入的已有标签
	 */
	private List<LabelListModel.ListBean> listpass;

	private ArrayList<TagItem> mAddTagsall = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_labeledit);

		// getExtras() must not be null here, so the launching intent has to carry extras; a
		// missing "timuId" becomes "".
		timuId = getIntent().getExtras().getString("timuId", "");
		// The passed labels are copied into list as LabelBean id/name pairs; a null or empty extra
		// leaves list empty and shows only the input box.
		listpass = (List<LabelListModel.ListBean>) getIntent().getSerializableExtra("list");
		if (listpass != null) {
			if (listpass.size() > 0) {
				for (LabelListModel.ListBean i : listpass) {
					list.add(new AddLabelModel.LabelBean(i.getId(), i.getName()));
				}
			}
		}
		// initView must run before initLayout, because initLayout appends inputLabel, which
		// initView creates.
		initView();
		initLayout(list);
		getAllLabel();
	}

	/**
	 * 添加标签
	 */
	private void addLabelTolist(String label, int id) {
		// Empty text is ignored. An id above 0 attaches an existing library label by id. An id of
		// 0 asks the server to create and attach a label named by the typed text. The local lists
		// change only in the success callbacks.
		if(TextUtils.isEmpty(label)){
			return;
		}
		// Once list already holds HttpBase.MAXLABEL entries, the user gets a message and no
		// request is sent.
		if (HttpBase.MAXLABEL <= list.size()) {
			showText("最大标签数不能超过" + HttpBase.MAXLABEL + "个");
			return;
		}
		//id>0代表存在
		if (id > 0) {
			// An existing label is refused if its id is already attached, so the same id never
			// appears twice in list.
			for (int i = 0; i < list.size(); i++) {
				if (id == list.get(i).getId()) {
					showText("此标签已经存在");
					return;
				}

			}
			AppLoading.show(LabelEditActivity.this);
			MainHttp.saveOrUpdateLabel(timuId, id, "", new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					String[] newStr = new String[mTagLayout.getChildCount()];
					if (label != null && !label.equals("")) {
						for (int m = 0; m < (mTagLayout.getChildCount() - 1); m++) {
							newStr[m] = ((TextView) mTagLayout.getChildAt(m).findViewById(R.id.text)).getText().toString();
						}
						// The server is sent only the id, so the name shown is the one taken from
						// the library entry that was tapped.
						list.add(new AddLabelModel.LabelBean(id, label));
						initLayout(list);
						inputLabel.setText("");
					}
				}

				@Override
				public void onFailure(String message) {
					AppLoading.close();
					showText(message);
				}
			});
		} else {
			// Typed text is compared exactly against every library name, attached or not, so
			// typing the name of a known label is refused rather than attached.
			for (int i = 0; i < listall.size(); i++) {
				if (label.equals(listall.get(i).getName())) {
					showText("此标签已经存在");
					return;
				}
			}
			AppLoading.show(LabelEditActivity.this);
			MainHttp.saveOrUpdateLabel(timuId, 0, label, new ResponseHandler() {
				@Override
				public void onSuccess(String response) {
					AppLoading.close();
					Log.e(TAG, "MKSun-->" + response);
					// The response is parsed for the created label, and its server id is what
					// later deletes and taps use.
					AddLabelModel am = new Gson().fromJson(response, AddLabelModel.class);
					String[] newStr = new String[mTagLayout.getChildCount()];
					if (label != null && !label.equals("")) {
						for (int m = 0; m < (mTagLayout.getChildCount() - 1); m++) {
							newStr[m] = ((TextView) mTagLayout.getChildAt(m).findViewById(R.id.text)).getText().toString();
						}
						list.add(am.getLabel());
						initLayout(list);
						inputLabel.setText("");
						listall.add(new AddLabelModel.LabelBean(am.getLabel().getId(), am.getLabel().getName()));
						// pos is the index of the new entry at creation time; the click handlers
						// below read listall.get(pos), relying on listall keeping this order until
						// getAllLabel rebuilds it.
						int pos = listall.size() - 1;
						ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						// The same margins as getAllLabel, so a newly created label looks like the
						// loaded ones.
						lp.leftMargin = 5;
						lp.rightMargin = 5;
						lp.topMargin = 5;
						lp.bottomMargin = 5;
						TextView view = new TextView(LabelEditActivity.this);
						view.setText(am.getLabel().getName());
						view.setMaxLines(1);
						view.setTextColor(ContextCompat.getColor(LabelEditActivity.this, R.color.black));
						view.setBackgroundResource(R.drawable.label_bg);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Log.e(TAG,"MKSun--->"+listall.get(pos).getName()+listall.get(pos).getId());
								addLabelTolist(listall.get(pos).getName(), listall.get(pos).getId());
							}
						});
						view.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								toDeleteLabeldialog(listall.get(pos).getId());
								return true;
							}
						});
						alllabel.addView(view, lp);
					}
				}

				@Override
				public void onFailure(String message) {
					AppLoading.close();
					showText(message);
				}
			});
		}
	}


	private void initView() {
		mTagLayout = (Flowlayout) findViewById(R.id.tag_layout);
		alllabel = (XCFlowLayout) findViewById(R.id.alllabel);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Inflated without a parent so initLayout can re-add this same EditText after each
		// removeAllViewsInLayout; it always ends up as the last child of mTagLayout.
		inputLabel = (EditText) LayoutInflater.from(this).inflate(R.layout.my_edit_text, null);
		inputLabel.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits; the trimmed text goes through the create path with
				// id 0.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addLabelTolist(inputLabel.getText().toString().trim(), 0);
					return true;
				}
				return false;
			}

		});
	}

	private void initLayout(ArrayList<AddLabelModel.LabelBean> arr) {
		//先删除所有的label，在进行插入与重新设值班
		mTagLayout.removeAllViewsInLayout();
		// Callers always pass list, and names are read from list. textViews lets a click handler
		// find the index of the chip that was tapped.
		final TextView[] textViews = new TextView[arr.size()];
		for (int i = 0; i < arr.size(); i++) {
			final int pos = i;
			View view = LayoutInflater.from(this).inflate(R.layout.text_view, mTagLayout, false);
			final TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(list.get(i).getName());
			textViews[i] = text;
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping toggles the activated state. When a chip becomes active, a TagItem
					// is recorded (doAddText always returns true, so the chip stays active) and
					// the label is detached from the question on the server.
					text.setActivated(!text.isActivated());
					if (text.isActivated()) {
						boolean bResult = doAddText(list.get(pos).getName(), false, list.get(pos).getId());
						text.setActivated(bResult);
						// 选中的标签从题目中删除
						for (int j = 0; j < textViews.length; j++) {
							if (text.equals(textViews[j])) {
								Log.e(TAG,"MKSun--->"+list.get(j).getId()+list.get(j).getName());
								// The index is captured so the success callback removes the same
								// chip and list entry, then rebuilds the chips so the positions
								// match again.
								final int delectpos = j;
								//获取自己所对应的ID
								AppLoading.show(LabelEditActivity.this);
								MainHttp.deleteLabel(timuId, list.get(j).getId(), new ResponseHandler() {
									@Override
									public void onSuccess(String response) {
										AppLoading.close();
										mTagLayout.removeViewAt(delectpos);
										list.remove(delectpos);
										initLayout(list);
									}

									@Override
									public void onFailure(String message) {
										AppLoading.close();
										showText(message);
									}
								});
							}
						}
					} else {
						for (int j = 0; j < textViews.length; j++) {
						}
					}
					// Any other chip is deactivated, so at most one chip is active at a time.
					for (int j = 0; j < textViews.length; j++) {
						//取消选中
						if (!text.equals(textViews[j])) {
							textViews[j].setActivated(false);
						}
					}
				}
			});
			mTagLayout.addView(view);
		}
		mTagLayout.addView(inputLabel);
	}

	/**
	 * Always returns true; the caller uses the result as the chip's activated state.
	 */
	private boolean doAddText(String str, boolean bCustom, int idx) {
		TagItem item = new TagItem();
		item.tagText = str;
		item.tagCustomEdit = bCustom;
		item.idx = idx;
		mAddTags.add(item);
		return true;
	}


	/**
	 * Returns the position of the first TagItem whose text equals text, or -1 when none does; text
	 * must not be null.
	 */
	protected int idxTextTag(String text) {
		int mTagCnt = mAddTags.size();
		for (int i = 0; i < mTagCnt; i++) {
			TagItem item = mAddTags.get(i);
			if (text.equals(item.tagText)) {
				return i;
			}
		}
		return -1;
	}


	/**
	 * 隐藏软键盘，返回是否已隐藏
	 */
	public static Boolean hideInputMethod(Context context, View v) {
		// Returns false when the input service is unavailable, otherwise the result of
		// hideSoftInputFromWindow, which is true only if the keyboard was actually hidden.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	/*
	  * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	  */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only for an EditText when the touch lies outside its window bounds. Edges
		// count as outside: with left=100 and width=200, only 100<x<300 is inside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left) || !(event.getX() < right)
					|| !(event.getY() > top) || !(event.getY() < bottom);
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the focused input hides the keyboard. Only when the keyboard was really
		// hidden is the typed text submitted and the event consumed, so the touched view does not
		// receive it. A later press with the keyboard already hidden passes through.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				if (hideInputMethod(this, v)) {
					addLabelTolist(inputLabel.getText().toString().trim(), 0);
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 获得全部标签
	 */
	public void getAllLabel() {
		// Appends to listall and adds one view per entry; toDeleteLale clears both before calling
		// this again so entries are not duplicated.
		AppLoading.show(LabelEditActivity.this);
		MainHttp.findStudentLabel("", new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				LabelListModel lm = new Gson().fromJson(response, LabelListModel.class);
				for (LabelListModel.ListBean i : lm.getList()) {
					listall.add(new AddLabelModel.LabelBean(i.getId(), i.getName()));

				}
				ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 5;
				lp.rightMargin = 5;
				lp.topMargin = 5;
				lp.bottomMargin = 5;
				for (int i = 0; i < listall.size(); i++) {
					TextView view = new TextView(LabelEditActivity.this);
					view.setText(listall.get(i).getName());

					view.setMaxLines(1);
					view.setTextColor(ContextCompat.getColor(LabelEditActivity.this, R.color.black));
					view.setBackgroundResource(R.drawable.label_bg);
					// Captured index into listall; the tap and long-press handlers both resolve
					// the label through it.
					final int pos = i;
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Log.e(TAG,"MKSun--->"+listall.get(pos).getName()+listall.get(pos).getId());
							addLabelTolist(listall.get(pos).getName(), listall.get(pos).getId());
						}
					});
					view.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							toDeleteLabeldialog(listall.get(pos).getId());
							return true;
						}
					});
					alllabel.addView(view, lp);
				}
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);

			}
		});
	}

	private void toDeleteLale(final int id) {
		AppLoading.show(LabelEditActivity.this);
		// Unlike a chip tap, this passes "" as the question id.
		MainHttp.deleteLabel("", id, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {
				AppLoading.close();
				showText("删除成功");
				// The library views and listall are reset before reloading, because getAllLabel
				// only appends.
				alllabel.removeAllViewsInLayout();
				listall = new ArrayList<AddLabelModel.LabelBean>();
				//重新请求下全部的标签
				getAllLabel();

				// If the deleted label was attached to this question, its chip and list entry are
				// removed too and the chips are rebuilt.
				for (int i = 0; i < list.size(); i++) {
					if (id == list.get(i).getId()) {
						mTagLayout.removeViewAt(i);
						list.remove(i);
						initLayout(list);
					}
				}
			}

			@Override
			public void onFailure(String message) {
				AppLoading.close();
				showText(message);
			}
		});
	}


	/**
	 * 删除标签对话框
	 */
	private void toDeleteLabeldialog(final int id) {
		// Ids 1, 2 and 3 are refused with a message and never reach the dialog.
		if (id == 1 || id == 2 || id == 3) {
			showText("系统标签不允许删除");
			return;
		}
		final CustomDialog dialog = new CustomDialog(this, R.style.DialogActivity);
		dialog.setContentView(R.layout.dialog_notice);
		dialog.show();
		Button confirm = (Button) dialog.findViewById(R.id.positiveButton);
		Button cancel = (Button) dialog.findViewById(R.id.negativeButton);
		TextView notice = (TextView) dialog.findViewById(R.id.notice);
		notice.setText("此删除过程会把其他已经使用此标签的题目中的设置标签一并删除，确定完成此次操作吗？");

		// The delete request is sent only after the user confirms; cancel just closes the dialog.
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				toDeleteLale(id);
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
