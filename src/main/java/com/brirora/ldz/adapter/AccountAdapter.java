/*
 * Lists saved accounts from an array of encoded strings. Each string is split on "%", and its
 * first part is split on "-" to get the id and display name. Row views are reused through a
 * ViewHolder. The row whose id matches studentId shows the status mark, and other rows show the
 * delete mark only when delete is true.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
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
 * 常用账号。每项格式 studentId-username-realname%password%headPic；
 * 当前登录的账号显示 status，删除模式下其余账号显示 delete。
 */
public class AccountAdapter extends BaseAdapter {
    private Context context;
    private String studentId;
    public String[] accounts;
    /**
     * This is unboxed in getView, so it must not be null.
     */
    private Boolean delete;

    public AccountAdapter(Context context, String studentId, String[] accounts, Boolean delete) {
        this.context = context;
        this.studentId = studentId;
        this.accounts = accounts;
        this.delete = delete;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
            holder.headPic = (ImageView) convertView.findViewById(R.id.headPic);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.status = convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: "12-u1-N1%pw%headPic" gives account ["12-u1-N1","pw","headPic"] and user
        // ["12","u1","N1"], so the row shows N1. A "-" or "%" inside a field would shift these
        // indexes.
        String[] account = accounts[position].split("%");
        String[] user = account[0].split("-");
        holder.name.setText(user[2]);
        // The literal "headPic" selects circle2, which takes no address. Any other value is passed
        // to circle as the image address.
        if (account[2].equals("headPic")) {
            ImageLoader.circle2(context, new Utils.CircleTransform(context), holder.headPic);
        } else {
            ImageLoader.circle(context, account[2], new Utils.CircleTransform(context), holder.headPic);
        }
        // Both marks are set on every call, because a recycled row keeps the visibility of the
        // account it last showed.
        if (user[0].equals(studentId)) {
            holder.status.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.GONE);
            holder.delete.setVisibility(delete ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView headPic;
        private TextView name;
        private View delete, status;
    }
}
