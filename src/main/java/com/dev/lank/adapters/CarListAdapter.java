/*
 * Feeds an ExpandableListView in which each Category in mParent is a group titled by its name. The
 * group index picks the list its children come from: children for 0, childrenTwo for 1,
 * childrenThree for 2 and above. Group rows show an up or down arrow for their expanded state, and
 * for groups 0 to 2 the current selection printed under the title. Child rows are
 * CheckedTextViews, checked when their name appears in that group's selection collection. The
 * adapter only reads these collections and reads them again on every row build, so changes appear
 * once the list redraws.
 */
package com.dev.lank.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.lank.R;
import com.dev.lank.model.Category;

import java.util.ArrayList;

public class CarListAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private ArrayList<Category> mParent;
    private ExpandableListView accordion;
    private Context mContext;

    public int lastExpandedGroupPosition;

    /**
     * Keeps the caller's category list itself, and its order decides which children and selection
     * collections each group uses.
     */
    public CarListAdapter(Context mContext,ArrayList<Category> parent, ExpandableListView accordion){
        this.mParent = parent;
        this.inflater = LayoutInflater.from(mContext);
        this.accordion = accordion;
        this.mContext = mContext;
    }

    @Override
    public int getGroupCount() {
        return mParent.size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        // Only one of y, z and x is set, and the return picks that same one; e.g. groupPos 1
        // stores childrenTwo.size() in z and returns z.
        int y=0,z=0,x=0;

            // Each group keeps its children in a separate list
            if (groupPos == 0) {
                y=mParent.get(groupPos).children.size();
            } else if (groupPos == 1) {
                z =  mParent.get(groupPos).childrenTwo.size();
            } else {
                x=mParent.get(groupPos).childrenThree.size();
            }


        return (groupPos == 0 ?
                y:(groupPos == 1? z:x));
    }

    @Override
    public Object getGroup(int groupPos) {

        // The group object is the category name, and getGroupView uses its toString as both the
        // view tag and the title.
        return mParent.get(groupPos).name;

    }

    @Override
    public Object getChild(int groupPos, int childPos) {
        // Uses the same index rule as getChildrenCount and returns the child object itself.
        return groupPos == 0 ? mParent.get(groupPos).children.get(childPos)
                : (groupPos == 1 ? mParent.get(groupPos).childrenTwo.get(childPos) : mParent.get(groupPos).childrenThree.get(childPos));
    }

    @Override
    public long getGroupId(int groupPos) {
        // Ids are positions; because hasStableIds returns true, a group or child is identified by
        // its index, which holds only while mParent and the child lists keep their order.
        return groupPos;
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        return childPos;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPos, boolean isExpanded, View view, ViewGroup parent) {
        // A recycled view is reused when given; the title, arrow and subtitle below are set again
        // so the row matches its group.
        if(view == null){
            view = inflater.inflate(R.layout.settings_list_item_parent, parent, false);
        }
        view.setTag(getGroup(groupPos).toString());
        TextView textView = view.findViewById(R.id.list_item_text_view);
        ImageView image = view.findViewById(R.id.image_arrow);
        textView.setText(getGroup(groupPos).toString());

        TextView textViewSubcription = view.findViewById(R.id.list_item_text_subscriptions);


        if(isExpanded){
            image.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        }
        else{
            image.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }


        // The subtitle shows the selection collection's toString output, and an empty collection
        // clears it.
        if(groupPos == 0){
            Category category = mParent.get(0);
            if(category.selection.size()>0){
                textViewSubcription.setText(mParent.get(0).selection.toString());
            }else {
                textViewSubcription.setText("");
            }

        }
        else if(groupPos == 1){
            Category category = mParent.get(1);
            if(category.selectionOne.size()>0){
                textViewSubcription.setText(mParent.get(1).selectionOne.toString());

            }else {
                textViewSubcription.setText("");
            }
        }
        else if(groupPos == 2){
            Category category = mParent.get(2);
            if(category.selectionTwo.size()>0){
                textViewSubcription.setText(mParent.get(2).selectionTwo.toString());
            }else {
                textViewSubcription.setText("");
            }
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPosition) {
        return true;
    }


    @Override
    public View getChildView(final int groupPos, final int childPos, boolean isLastChild, View view, ViewGroup parent) {


        if (view == null) {
            view = inflater.inflate(R.layout.settings_list_item_child, parent, false);
        }

        final CheckedTextView textView = view.findViewById(R.id.list_item_text_child);
        // Each child's text is the name field of the child object at childPos in its group's list.
        if(groupPos==0)
        textView.setText(mParent.get(0).children.get(childPos).name);
        else if(groupPos==1)
            textView.setText(mParent.get(1).childrenTwo.get(childPos).name);
        else if(groupPos==2)
            textView.setText(mParent.get(2).childrenThree.get(childPos).name);


        if (groupPos == 0) {
            Category category = mParent.get(0);
            // The checked state comes from whether the displayed name is in the group's selection,
            // so matching is by text and children sharing a name are checked together.
            if (category.selection.contains(textView.getText().toString()))
                textView.setChecked(true);
            else
                textView.setChecked(false);
        }
        else if(groupPos==1) {
            Category category = mParent.get(1);
            if (category.selectionOne.contains(textView.getText().toString()))
                textView.setChecked(true);
            else
                textView.setChecked(false);
        }
        else if(groupPos==2) {
            Category category = mParent.get(2);
            if (category.selectionTwo.contains(textView.getText().toString()))
                textView.setChecked(true);
            else
                textView.setChecked(false);
        }
        return view;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only delegates to the base class, with no state of its own.
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }


}
