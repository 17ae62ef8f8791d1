/*
 * Supplies one ListView row per Agreement_list_item: each row shows the subject, a checkbox preset
 * from the item's check_state, and a more button. The more button opens AgreementDetail with the
 * item's subject and link. A checkbox click forwards the row position and the new checked state to
 * SocialAgreement or MemberJoin, whichever static context accepts the call. getView inflates a new
 * row on every call and never reuses convertView.
 */
package ehi.keepit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AgreementListViewAdapter extends BaseAdapter {
    // Adapter에 추가된 데이터를 저장하기 위한 ArrayList
    private ArrayList<Agreement_list_item> listViewItemList = new ArrayList<Agreement_list_item>();
    private String date = "";

    int position;
    Context context;
    private boolean reload_check = true;
    /**
     * Shared by all rows; it holds whatever value a row set last, not a state for each row.
     */
    private boolean  check_flag = false;

    // ListViewAdapter의 생성자
    public AgreementListViewAdapter(Context c, int layout, ArrayList<Agreement_list_item> list) {
        // The caller's list is kept by reference, so any changes the caller makes show up on the
        // next getView.
        listViewItemList = list;
        context = c;
    }


    // Adapter에 사용되는 데이터의 개수를 리턴. : 필수 구현
    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    // position에 위치한 데이터를 화면에 출력하는데 사용될 View를 리턴. : 필수 구현
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        final Agreement_list_item listViewItem = listViewItemList.get(pos);


        // "agreement_listview" Layout을 inflate하여 항목 View 생성.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.agreement_listview, parent, false);


        TextView subject_text = itemView.findViewById(R.id.agreement_listview_text);
        subject_text.setText(listViewItem.getSubject());




        Button more_btn = itemView.findViewById(R.id.agreement_listview_more);
        LinearLayout agreement_listview_layout = itemView.findViewById(R.id.agreement_listview_layout);




       final CheckBox agreement_listview_check  = itemView.findViewById(R.id.agreement_listview_check);

        // Only a true state is pushed onto the box; for an unchecked item the freshly inflated
        // layout's own default stays.
        if(listViewItem.getCheck_state() == true) {
            agreement_listview_check.setChecked(true);
            check_flag = true;
        }

        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AgreementDetail.class);
                intent.putExtra("subject", listViewItem.getSubject());
                intent.putExtra("link", listViewItem.getLink());

                // 값 넣어서 전달
                context.startActivity(intent);

            }
        });

        agreement_listview_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not write the new state into the item; it only forwards it to
                // the hosting screens.
                if(agreement_listview_check.isChecked() == true){
                    check_flag = true;
                }
                else if(agreement_listview_check.isChecked() == false){
                    check_flag = false;
                }

                // Each host is tried in its own try; when a host's static handle is null or not of
                // that type, the call throws and is ignored, and the other host is still tried.
                try {
                    ((SocialAgreement) SocialAgreement.socialagreement_context).setcheck(pos, check_flag);
                }
                catch (Exception e){}
                try {
                    ((MemberJoin) MemberJoin.memberjoin_context).setcheck(pos, check_flag);
                }
                catch (Exception e){}


            }
        });



        return itemView;

    }

    // 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴. : 필수 구현
    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position ;
    }

    // 지정한 위치(position)에 있는 데이터 리턴 : 필수 구현
    @Override
    public Object getItem(int position) {
        return listViewItemList.get(position) ;
    }


}
