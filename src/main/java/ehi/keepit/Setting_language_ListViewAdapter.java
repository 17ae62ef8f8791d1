/*
 * List adapter that shows each Setting_language_list_item label as a row in the medium-weight
 * font. A tap on a row passes that label to Setting_language.language_layout_click through the
 * static setting_language_context. It reads the caller's list directly, so it has no copy of its
 * own.
 */
package ehi.keepit;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Setting_language_ListViewAdapter extends BaseAdapter {

    private ArrayList<Setting_language_list_item> listViewItemList = new ArrayList<Setting_language_list_item>();
    Context context;
    int position;

    /**
     * Keeps the caller's list itself, so entries added after construction appear once
     * notifyDataSetChanged is called.
     */
    public Setting_language_ListViewAdapter(Context context, int textViewResourceId, ArrayList<Setting_language_list_item> objects) {
        this.listViewItemList = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call, and the passed convertView is overwritten.
        convertView = inflater.inflate(R.layout.language_listview, parent, false);

        TextView big_text = (TextView) convertView.findViewById(R.id.language_listview_big_text);
        big_text.setText(listViewItemList.get(position).getLanguage());

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.language_listview_layout);
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "NotoSans-Medium.ttf");
        big_text.setTypeface(bold);

        // Captured for the listener. This exact label is what language_layout_click compares
        // against the string resources.
        final String language = listViewItemList.get(position).getLanguage();
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the static reference is null or not a Setting_language, the exception is
                // swallowed and the tap does nothing.
                try{
                    ((Setting_language) Setting_language.setting_language_context).language_layout_click(language);
                }catch (Exception e){}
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
        // The row position doubles as the item id.
        return position;
    }

}
