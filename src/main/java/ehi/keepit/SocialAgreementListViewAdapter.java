/*
 * Turns each Agreement_list_item into a row showing its title, a checkbox and a detail button.
 * Tapping the title or the button opens AgreementDetail with the item's subject and link. A
 * checkbox click reports the row position and the new state to SocialAgreement and to MemberJoin
 * through their static contexts, with any call that throws ignored.
 */
package ehi.keepit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SocialAgreementListViewAdapter extends BaseAdapter {
    /**
     * The list is the caller's own object, so rows the caller adds later show on the next getCount
     * or getView.
     */
    private ArrayList<Agreement_list_item> listViewItemList = new ArrayList<Agreement_list_item>();
    Context context;
    private String date="";
    private boolean reload_check=true;
    private boolean check_flag=false;
    int position;
    // ListViewAdapter의 생성자
    public SocialAgreementListViewAdapter(Context ctx, int itemLayout, ArrayList<Agreement_list_item> itemList) {
        listViewItemList = itemList;
        context = ctx;
    }
    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        final int pos_ = pos;
        final Context context = parent.getContext();
        Agreement_list_item listViewItem = listViewItemList.get(pos);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so no checked state
        // carries over from a recycled row.
        convertView = inflater.inflate(R.layout.social_agreement_listview, parent, false);
        TextView subject_textview = (TextView) convertView.findViewById(R.id.social_agreement_listview_text);
        subject_textview.setText(listViewItem.getSubject());
        ImageView more_btn = (ImageView) convertView.findViewById(R.id.social_agreement_listview_more_btn);
        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.social_agreement_listview_layout);
        final CheckBox checkBox= (CheckBox) convertView.findViewById(R.id.social_agreement_listview_check);

        // The box starts unchecked from the fresh layout and is ticked only for items already
        // marked checked.
        if(listViewItem.getCheck_state()){
            checkBox.setChecked(true);
            check_flag=true;
        }
        final Agreement_list_item listViewItem_ = listViewItem;
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AgreementDetail.class);
                intent.putExtra("subject", listViewItem_.getSubject());
                intent.putExtra("link", listViewItem_.getLink());
                context.startActivity(intent);
            }
        });
        subject_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AgreementDetail.class);
                intent.putExtra("subject", listViewItem_.getSubject());
                intent.putExtra("link", listViewItem_.getLink());
                context.startActivity(intent);
            }
        });

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check_flag is one field shared by all rows; it is set just before the calls
                // below read it.
                if(checkBox.isChecked()){
                    check_flag=true;
                }else{
                    check_flag=false;
                }
                // Each call is tried separately, and one that throws, for example on a null or
                // different context, is skipped.
                try{
                    ((SocialAgreement) SocialAgreement.socialagreement_context).setcheck(pos_,check_flag);
                } catch (Exception e) {}
                try{
                    ((MemberJoin) MemberJoin.memberjoin_context).setcheck(pos_,check_flag);
                } catch (Exception e) {}
            }
        });

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position ;
    }
}
