/*
 * Expandable list for the navigation drawer. Groups are fixed titles, and each title maps to a
 * list of child objects shown by their toString. filter builds a filtered copy from the untouched
 * full map, so each query starts from all children rather than narrowing the previous result.
 * Group rows show the title with an icon looked up by title in the main activity's table. Both row
 * kinds reuse convertView when it is given.
 */
package com.renvato.liga1.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawerAdapter extends BaseExpandableListAdapter
{
    private final Context context;
    private final List<String> groupTitles;
    /**
     * Full children per group title; filter never changes this map.
     */
    private final HashMap<String, List<Object>> allChildren;
    /**
     * Children shown now; the same map as allChildren until filter first runs.
     */
    private HashMap<String, List<Object>> children;

    public DrawerAdapter(Context context, List<String> groupTitles, HashMap<String, List<Object>> childrenByGroup)
    {
        this.context = context;
        this.groupTitles = groupTitles;
        allChildren = childrenByGroup;
        children = childrenByGroup;
    }

    /**
     * Keeps the children whose name holds the query, case aside; an empty query keeps all.
     */
    public void filter(String query)
    {
        // A fresh map, so allChildren stays whole; e.g. query "MAD" keeps a child whose text is
        // "Real Madrid", since both sides are compared in lower case.
        children = new HashMap<String, List<Object>>();
        for (Map.Entry<String, List<Object>> group : allChildren.entrySet())
        {
            List<Object> kept = new ArrayList<Object>();
            for (Object child : group.getValue())
            {
                if (child.toString().toLowerCase().contains(query.toLowerCase()))
                    kept.add(child);
            }
            children.put(group.getKey(), kept);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount()
    {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A title with no entry in the map counts as an empty group.
        List<Object> groupChildren = children.get(groupTitles.get(groupPosition));
        return groupChildren == null ? 0 : groupChildren.size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Valid only for positions below getChildrenCount of the same group.
        return children.get(groupTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are just positions, and hasStableIds is false, because filtering changes which child
        // sits at each position.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        TextView view = textView(convertView, parent, android.R.layout.simple_expandable_list_item_1);
        String title = groupTitles.get(groupPosition);
        view.setText(title);
        // Draws the title's icon at the start of the row, left of the text.
        view.setCompoundDrawablesWithIntrinsicBounds(Liga1MainActivity.drawerIconByTitle.get(title), 0, 0, 0);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        TextView view = textView(convertView, parent, android.R.layout.simple_list_item_1);
        view.setText(getChild(groupPosition, childPosition).toString());
        return view;
    }

    private TextView textView(View convertView, ViewGroup parent, int layout)
    {
        // Reuses the recycled row when given; otherwise inflates the platform layout without
        // attaching it, because the list attaches rows itself. The cast holds because both
        // platform layouts used here have a TextView as their root.
        return (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
}
