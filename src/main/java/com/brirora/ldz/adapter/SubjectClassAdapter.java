/*
 * Shows one row per subject from a caller-supplied list of SubjectWrongCountBean, with the
 * subject's name, its wrong-question count and an icon chosen by subject id. Tapping a row opens
 * FixListActivity for that subject, passing along the type given to the constructor. The list is
 * held by reference and is never fetched or changed here.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.activity.FixListActivity;
import com.brirora.ldz.model.SubjectModel;

import java.util.List;

public class SubjectClassAdapter extends BaseAdapter {

	private Context context;
	private List<SubjectModel.SubjectWrongCountBean> list;
	/**
	 * Passed unchanged to FixListActivity as the "showlable" extra.
	 */
	private int type;

	public SubjectClassAdapter(Context context, List<SubjectModel.SubjectWrongCountBean> list, int type) {

		this.context = context;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the bean itself rather than its position.
		return list.get(position);
	}

	@Override
	public long getItemId(int index) {

		return index;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_subjectfix,
					arg2, false);
			holder.rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
			holder.iv_subject = (ImageView) view
					.findViewById(R.id.iv_subject);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_sumnum = (TextView) view.findViewById(R.id.tv_sumnum);
			holder.tv_topractise = (TextView) view
					.findViewById(R.id.tv_topractise);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.tv_name.setText(list.get(position).getName());
		holder.tv_sumnum.setText("错题数量："+list.get(position).getWrongCount()+"题");
		
		// Ids 24 to 32 each get their own icon; any other id falls back to the same icon as 24.
		switch (list.get(position).getId()) {
		case 24://语文
			holder.iv_subject.setImageResource(R.drawable.s_yw);
			break;
		case 25://数学
			holder.iv_subject.setImageResource(R.drawable.s_sx);
			break;
		case 26://英语
			holder.iv_subject.setImageResource(R.drawable.s_yy);
			break;
		case 27://物理
			holder.iv_subject.setImageResource(R.drawable.s_wl);
			break;
		case 28://化学
			holder.iv_subject.setImageResource(R.drawable.s_hx);
			break;
		case 29://历史
			holder.iv_subject.setImageResource(R.drawable.s_ls);
			break;
		case 30://地理
			holder.iv_subject.setImageResource(R.drawable.s_dl);
			break;
		case 31://生物
			holder.iv_subject.setImageResource(R.drawable.s_sw);
			break;
		case 32://政治
			holder.iv_subject.setImageResource(R.drawable.s_zz);
			break;
		default:
			holder.iv_subject.setImageResource(R.drawable.s_yw);
			break;
		}
		
		// A new listener is set on every bind and captures this call's final position, so a
		// recycled row opens the subject it now shows rather than the one it was built for.
		holder.rl_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The subject id goes out as "subjectId" next to the constructor's type as
				// "showlable".
				context.startActivity(new Intent(context,FixListActivity.class).putExtra("showlable", type).putExtra("subjectId", list.get(position).getId()));
			}
		});
		return view;
	}

	/**
	 * Caches the row's views so recycled rows skip the lookups.
	 */
	class ViewHolder {
		private RelativeLayout rl_bg;
		private ImageView iv_subject;
		private TextView tv_name;
		private TextView tv_sumnum;
		private TextView tv_topractise;
	}
}
