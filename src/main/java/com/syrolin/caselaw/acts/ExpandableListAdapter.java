/*
 * Group positions index the header list, and child positions index the list the map holds for that
 * header. Row views come from two layouts and are reused through convertView. The adapter stores
 * the caller's list and map as given, so changes to them show after notifyDataSetChanged.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Dummy's list: one group row per header, and under it the texts stored for that header.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    Context context;
    List<String> listHeaders;
    HashMap<String, List<String>> listChildData;

    public ExpandableListAdapter(Context context, List<String> listHeaders, HashMap<String, List<String>> listChildData) {
        this.context = context;
        this.listHeaders = listHeaders;
        this.listChildData = listChildData;
    }

    @Override
    public int getGroupCount() {
        return listHeaders.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header needs an entry in the map: for a header without one, get returns null and
        // size() throws NullPointerException.
        return listChildData.get(listHeaders.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listHeaders.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listChildData.get(listHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (the first child of every group has id 0), so they are
        // unique only within one group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions and change when rows move, so they are declared unstable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row of this type; inflating only when it is null
        // avoids building a new view for each row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_group, parent, false);
        }
        TextView headerTextView = (TextView) convertView.findViewById(R.id.lblListHeader);
        headerTextView.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_item, parent, false);
        }
        TextView childTextView = (TextView) convertView.findViewById(R.id.lblListItem);
        childTextView.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
