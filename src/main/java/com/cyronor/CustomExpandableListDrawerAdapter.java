/*
 * Supplies the drawer's rows to an expandable list, where group rows come from groupItem and child
 * rows come from the childItems entry at the same index. Each group row is inflated from one of
 * two layouts, chosen by the item's section flag, and gets a label in a bundled bold font. Each
 * child row uses a single submenu layout. The child count for a group is read from its childItems
 * entry and is 0 when that entry is null. The firstLoad flag is shared across calls and stays true
 * until the last group row has been built once.
 */
package com.cyronor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Drawer adapter where the group at index i is groupItem.get(i) and its children are
 * childItems.get(i), either an ArrayList of CustomMenuItem or null. Both lists must have the same
 * length and order.
 */
public class CustomExpandableListDrawerAdapter extends BaseExpandableListAdapter {

    /**
     * Must be an Activity, because both view methods cast it to get the layout inflater; it also
     * supplies the assets that the font is loaded from.
     */
    private final Context context;
    /**
     * tempChild is scratch space for getChildView and is overwritten on every call.
     */
    private ArrayList<CustomMenuItem> groupItem, tempChild;
    private ArrayList<Object> childItems = new ArrayList<Object>();
    private boolean firstLoad = true;

    /**
     * The lists are stored by reference, so later changes the caller makes to them are seen here.
     */
    public CustomExpandableListDrawerAdapter(Context context, ArrayList<CustomMenuItem> grList,
                                             ArrayList<Object> childItem) {
        this.context = context;
        this.groupItem = grList;
        this.childItems = childItem;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A new holder and a new view are made on every call; convertView is not reused.
        DrawerItemHolder drawerHolder = new DrawerItemHolder();

        // This cast is unchecked, so every non-null entry of childItems must be an ArrayList of
        // CustomMenuItem. A null entry never gets here, because getChildrenCount reports 0 for it.
        tempChild = (ArrayList<CustomMenuItem>) childItems.get(groupPosition);
        // childPosition must be below the size that getChildrenCount reported for this group.
        CustomMenuItem item = tempChild.get(childPosition);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View view = inflater.inflate(R.layout.submenu_item, parent, false);

        drawerHolder.itemLabel = (TextView) view.findViewById(R.id.lblListItem);
        drawerHolder.itemLabel.setText(item.getLabel());
        // The font is loaded from assets again on each call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Bold.ttf");
        drawerHolder.itemLabel.setTypeface(tf);

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // This is the same unchecked cast as in getChildView. A group whose entry is null, such as
        // a menu row without "items", reports 0 children.
        ArrayList<CustomMenuItem> array = (ArrayList<CustomMenuItem>) childItems.get(groupPosition);

        return (array != null) ? array.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;

    }

    @Override
    public int getGroupCount() {
        // The count comes from groupItem only, so childItems needs at least as many entries, or
        // getChildrenCount fails with an index error.
        return groupItem.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        drawerHolder = new DrawerItemHolder();

        CustomMenuItem item = groupItem.get(groupPosition);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view;
        // The section flag picks the layout here and the matching TextView id below. The two must
        // agree, because the id is looked up in the view that was just inflated.
        if (item.isTopSectionItem())
            view = inflater.inflate(R.layout.menu_item_top_section, parent, false);
        else
            view = inflater.inflate(R.layout.menu_item_bottom_section, parent, false);

        if (item.isTopSectionItem())
            drawerHolder.itemLabel = (TextView) view.findViewById(R.id.topSectionItem);
        else
            drawerHolder.itemLabel = (TextView) view.findViewById(R.id.bottomSectionItem);
        drawerHolder.itemLabel.setText(item.getLabel());
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/MavenPro-Bold.ttf");
        drawerHolder.itemLabel.setTypeface(tf);

        // These two layouts are separate inflations kept only in the holder; they are not part of
        // the returned view.
        drawerHolder.topSectionLayout = (LinearLayout) inflater.inflate(
                R.layout.menu_item_top_section, parent, false);

        drawerHolder.bottomSectionLayout = (LinearLayout) inflater.inflate(
                R.layout.menu_item_bottom_section, parent, false);

        view.setTag(drawerHolder);

        // This block runs only while firstLoad is still true.
        if (firstLoad) {
            if (item.isTopSectionItem()) {
                drawerHolder.itemLabel = (TextView) view.findViewById(R.id.topSectionItem);
                drawerHolder.bottomSectionLayout.setVisibility(View.INVISIBLE);
                drawerHolder.topSectionLayout.setVisibility(View.VISIBLE);

            } else {
                drawerHolder.itemLabel = (TextView) view.findViewById(R.id.bottomSectionItem);
                drawerHolder.bottomSectionLayout.setVisibility(View.VISIBLE);
                drawerHolder.topSectionLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Extra top padding where the list switches between top and bottom sections
        if (groupPosition != 0) {
            CustomMenuItem previousItem = groupItem.get(groupPosition - 1);
            // For example, with groups [top, top, bottom], at position 2 the previous item is top
            // and this one is bottom, so the label's top padding becomes 60 pixels while its left,
            // right and bottom padding are kept.
            if (previousItem.isTopSectionItem() != item.isTopSectionItem())
                drawerHolder.itemLabel.setPadding(drawerHolder.itemLabel.getPaddingLeft(), 60,
                        drawerHolder.itemLabel.getPaddingRight(),
                        drawerHolder.itemLabel.getPaddingBottom());
        }

        // With 5 groups, the flag clears when position 4 is built, and every later call skips the
        // firstLoad block.
        if (groupItem.size() == (groupPosition + 1) && firstLoad)
            firstLoad = false;

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are not stable, since both id methods return 0 for every position.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    /**
     * Holds the label and the two section layouts that setTag attaches to each group view.
     */
    private static class DrawerItemHolder {
        TextView itemLabel;
        LinearLayout topSectionLayout;
        LinearLayout bottomSectionLayout;
    }

}
