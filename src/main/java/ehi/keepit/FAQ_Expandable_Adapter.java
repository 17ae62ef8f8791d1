/*
 * Feeds FAQ questions and answers to an ExpandableListView. Each question in the parent list is
 * one group, and each group has exactly one child whose answer text is found in the map by the
 * question string. Group rows swap an up or down arrow image by expanded state. Child rows store
 * an FAQ_Child_Holder in the view tag so recycled views reuse their TextView.
 */
package ehi.keepit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FAQ_Expandable_Adapter extends BaseExpandableListAdapter {

    // 부모 데이터, 자식 데이터 수신용 리스트
    private ArrayList<String> mParentList;
    private ArrayList<FAQ_Child_Data> mChildList;

    //XML 정보 사용할 객체
    private Context mContext;

    //자식 리스트뷰 홀더
    private FAQ_Child_Holder mChildListViewHolder;

    // 확장 리스트 HashMap
    private HashMap<String, FAQ_Child_Data> mChildHashMap;


    /**
     * Keeps the caller's list and map by reference, so the caller must not replace or reorder them
     * without notifying the adapter.
     */
    public FAQ_Expandable_Adapter(Context mContext, ArrayList<String> mParentList, HashMap<String, FAQ_Child_Data> mChildHashMap){
        this.mContext = mContext;
        this.mParentList = mParentList;
        this.mChildHashMap = mChildHashMap;
    }



    // 그룹 데이터를 반환한다.
    @Override
    public String getGroup(int groupPosition) {
        return mParentList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mParentList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new row only when the list has no recycled view to reuse.
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.faq_listview, parent, false);
        }

        ImageView mArrow = (ImageView)convertView.findViewById(R.id.faq_listview_img);

        if(isExpanded){
            mArrow.setImageResource(R.drawable.faq_arrow_up);
        }else{
            mArrow.setImageResource(R.drawable.faq_arrow_down);
        }

        TextView textTitle = (TextView)convertView.findViewById(R.id.faq_listview_text);
        textTitle.setText(getGroup(groupPosition));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // 자식 데이터를 반환한다.
    @Override
    public FAQ_Child_Data getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because each group has one child. Returns null when the
        // question has no entry in the map, and getChildView's getText1 call then throws.
        return mChildHashMap.get(mParentList.get(groupPosition));
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at one child per group, matching the single answer stored per question.
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        getChild(groupPosition, childPosition);


        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.faq_listview_child, null);

            mChildListViewHolder = new FAQ_Child_Holder();
            mChildListViewHolder.textview_1 = (TextView)convertView.findViewById(R.id.faq_listview_child_text1);
            // Storing the holder in the tag lets the else branch recover the TextView from a
            // recycled view.
            convertView.setTag(mChildListViewHolder);
        }else{
            mChildListViewHolder = (FAQ_Child_Holder)convertView.getTag();
        }
        mChildListViewHolder.textview_1.setText(getChild(groupPosition, childPosition).getText1());


        return convertView;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
