/*
 * Renders the same encoded account strings as AccountAdapter, splitting on "%" and "-" for the id,
 * name and picture, with its own ViewHolder for reused rows. Each bind makes the avatar a square
 * of size dp converted to pixels. The name is blue for the account matching studentId and black
 * for the rest. The picture follows the same "headPic" rule as the other adapter.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.utils.ImageLoader;
import com.brirora.ldz.utils.Utils;

/**
 * 拍题页的常用账号条。size 为头像边长(dp)：收起时 50，展开时 100；当前账号名字为蓝色。
 */
public class AccountAdapter2 extends BaseAdapter {
    private Context context;
    private String studentId;
    public String[] accounts;
    private int size;

    public AccountAdapter2(Context context, String studentId, String[] accounts, int size) {
        this.context = context;
        this.studentId = studentId;
        this.accounts = accounts;
        this.size = size;
    }

    @Override
    public int getCount() {
        return accounts.length;
    }

    @Override
    public Object getItem(int position) {
        return accounts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account2, parent, false);
            holder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: size 50 at density 3.0 gives 150 px, and the cast drops any fraction. The same
        // value goes to both width and height, so the avatar stays square.
        int px = (int) (size * context.getResources().getDisplayMetrics().density);
        holder.headPic.getLayoutParams().width = px;
        holder.headPic.getLayoutParams().height = px;
        String[] account = accounts[position].split("%");
        String[] user = account[0].split("-");
        holder.name.setText(user[2]);
        // The colour is set on every bind, because a recycled row keeps the colour it last had.
        holder.name.setTextColor(ContextCompat.getColor(context, user[0].equals(studentId) ? R.color.blue : R.color.black));
        // The literal "headPic" uses circle2 with no address. Any other third field is loaded as
        // an image address.
        if (account[2].equals("headPic")) {
            ImageLoader.circle2(context, new Utils.CircleTransform(context), holder.headPic);
        } else {
            ImageLoader.circle(context, account[2], new Utils.CircleTransform(context), holder.headPic);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView headPic;
        private TextView name;
    }
}
