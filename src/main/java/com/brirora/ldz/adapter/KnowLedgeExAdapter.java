/*
 * Drives a two-level selectable list of knowledge groups and their children, storing a select flag
 * on each model object. Tapping a group name flips that group and copies the new state to all of
 * its children. Tapping a child flips the child. Deselecting any child clears the group flag, and
 * the group flag is set again only once every child is selected. This adapter does not expand or
 * collapse groups itself. Tapping the group row sends a Message to the supplied Handler, with what
 * 1 for expand or 2 for collapse and arg1 set to the group position, and leaves it to the owner's
 * handler to act on it.
 */
package com.brirora.ldz.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.ldz.R;
import com.brirora.ldz.model.KnowledgeListModel;

import java.util.List;

public class KnowLedgeExAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "KnowLedgeExAdapter";
    private Context context;
    /**
     * The reference is kept exactly as passed, so select flags set here are visible on the
     * caller's model objects.
     */
    private List<KnowledgeListModel> values;
    private Handler handler;

    public KnowLedgeExAdapter(Context context, List<KnowledgeListModel> values,Handler handler) {
        this.context = context;
        this.values = values;
        this.handler=handler;
    }
    @Override
    public int getGroupCount() {
        return values.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return values.get(groupPosition).getChildlist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return values.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return values.get(groupPosition).getChildlist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id. For example, group 2 and child 5 give 205.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are derived from positions, so they are not declared stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderfa holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledgegroup, null);
            holder = new ViewHolderfa();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_openc = (ImageView) convertView.findViewById(R.id.iv_openc);
            holder.ll_click = (LinearLayout) convertView.findViewById(R.id.ll_click);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolderfa)convertView.getTag();
        }
        // The style is rebuilt from the model on each bind because convertView may have shown a
        // different group.
        if (values.get(groupPosition).isIsselect()){
            holder.tv_name.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.tv_name.setBackgroundResource(R.drawable.button_blue);
        }else{
            holder.tv_name.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_name.setBackgroundResource(R.drawable.button_gray2);
        }

        final ViewHolderfa holderfa = holder;
        // A new listener replaces the old one on every bind, so the captured groupPosition always
        // matches the row being shown.
        holder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (values.get(groupPosition).isIsselect()) {
                    values.get(groupPosition).setIsselect(false);
                    holderfa.tv_name.setTextColor(ContextCompat.getColor(context,R.color.black));
                    holderfa.tv_name.setBackgroundResource(R.drawable.button_gray2);
                    // Deselecting a group also deselects all of its children and refreshes, so
                    // every child row redraws gray.
                    clearAllData(groupPosition);
                }else {
                    values.get(groupPosition).setIsselect(true);
                    holderfa.tv_name.setTextColor(ContextCompat.getColor(context,R.color.white));
                    holderfa.tv_name.setBackgroundResource(R.drawable.button_blue);
                    setAllData(groupPosition);
                }
            }
        });
        // Group labels use full-width parentheses around the size, while child labels use ASCII
        // parentheses.
        holder.tv_name.setText(values.get(groupPosition).getName()+"（"+values.get(groupPosition).getSize()+"道）");
        final ViewHolderfa holderfa1=holder;
        holder.ll_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded is the value captured when this view was last bound, not read live
                // from the list.
                Log.e(TAG, "MKSun--->"+isExpanded);
                Message message = new Message();
                // An expanded group asks for a collapse (what 2) and shows the down arrow. A
                // collapsed group asks for an expand (what 1) and shows the up arrow.
                if (isExpanded){
                    message.what=2;
                    message.arg1=groupPosition;
                    handler.sendMessage(message);
                    holderfa1.iv_openc.setImageResource(R.drawable.icon_down_k);
                }else {
                    message.what=1;
                    message.arg1=groupPosition;
                    handler.sendMessage(message);
                    holderfa1.iv_openc.setImageResource(R.drawable.icon_up_k);
                }
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowledgechild, null);
            holder = new ViewHolder();
            holder.view_point = (View) convertView.findViewById(R.id.view_point);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Child styling also updates the small point view: blue when selected, gray otherwise.
        if (values.get(groupPosition).getChildlist().get(childPosition).isIsselect()){
            holder.tv_name.setTextColor(ContextCompat.getColor(context,R.color.white));
            holder.tv_name.setBackgroundResource(R.drawable.button_blue);
            holder.view_point.setBackgroundResource(R.drawable.point_blue);
        }else{
            holder.tv_name.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.tv_name.setBackgroundResource(R.drawable.button_gray2);
            holder.view_point.setBackgroundResource(R.drawable.point_gray);
        }
        holder.tv_name.setText(values.get(groupPosition).getChildlist().get(childPosition).getName()+"("+values.get(groupPosition).getChildlist().get(childPosition).getSize()+"道)");
        final ViewHolder holder1 = holder;
        holder1.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (values.get(groupPosition).getChildlist().get(childPosition).isIsselect()){
                    values.get(groupPosition).getChildlist().get(childPosition).setIsselect(false);
                    holder1.tv_name.setTextColor(ContextCompat.getColor(context,R.color.black));
                    holder1.tv_name.setBackgroundResource(R.drawable.button_gray2);
                    holder1.view_point.setBackgroundResource(R.drawable.point_gray);
                    // Deselecting any child clears its group's flag, and the refresh redraws the
                    // group header in gray.
                    values.get(groupPosition).setIsselect(false);
                    notifyDataSetChanged();
                }else{
                    values.get(groupPosition).getChildlist().get(childPosition).setIsselect(true);
                    holder1.tv_name.setTextColor(ContextCompat.getColor(context,R.color.white));
                    holder1.tv_name.setBackgroundResource(R.drawable.button_blue);
                    holder1.view_point.setBackgroundResource(R.drawable.point_blue);
                    // Returns early without a refresh if any sibling is still unselected. For
                    // example, with three children where the third was just selected but the
                    // second was not, the group stays unselected.
                    for (int i=0;i<values.get(groupPosition).getChildlist().size();i++){
                        if (!values.get(groupPosition).getChildlist().get(i).isIsselect()){
                            return;
                        }
                    }
                    // Reached only when every child is selected, so the group header is marked
                    // selected to match.
                    values.get(groupPosition).setIsselect(true);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list itself; selection is handled by the tv_name
        // click listeners.
        return false;
    }


    //点击分组取消选中
    private void clearAllData(int gruoppostion) {
        // Sets every child of the group to unselected, then refreshes so each child row redraws.
        for (int j = 0; j < values.get(gruoppostion).getChildlist().size(); j++) {
            values.get(gruoppostion).getChildlist().get(j).setIsselect(false);
        }
        notifyDataSetChanged();
    }
    //点击分组被选中
    private void setAllData(int gruoppostion) {
        // Sets every child of the group to selected, then refreshes so each child row redraws.
        for (int j = 0; j < values.get(gruoppostion).getChildlist().size(); j++) {
            values.get(gruoppostion).getChildlist().get(j).setIsselect(true);
        }
        notifyDataSetChanged();
    }

    private static class ViewHolder{
        TextView tv_name;
        View view_point;
    }

    /**
     * Holds the group row's label, its expand arrow, and the row area that sends expand and
     * collapse requests.
     */
    private static class ViewHolderfa{
        TextView tv_name;
        ImageView iv_openc;
        LinearLayout ll_click;
    }
}
