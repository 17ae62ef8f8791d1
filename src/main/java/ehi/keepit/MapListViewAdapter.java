package ehi.keepit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the map side menu, one per stored fix. A row tap is forwarded to the MapActivity held in
 * its static field, which moves the map to that fix; the fix on the map now is highlighted.
 */
public class MapListViewAdapter extends BaseAdapter {

    private ArrayList<Map_list_item> listViewItemList = new ArrayList<Map_list_item>();
    Context context;

    public MapListViewAdapter(Context context, int textViewResourceId, ArrayList<Map_list_item> objects) {
        // Keeps the caller's list rather than a copy.
        this.listViewItemList = objects;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listViewItemList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.map_listview_item, parent, false);

        final Map_list_item item = listViewItemList.get(position);

        TextView time_text = (TextView) convertView.findViewById(R.id.map_listview_time_text);
        time_text.setText(item.getTime());

        Typeface regular = Typeface.createFromAsset(context.getAssets(), "NotoSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(context.getAssets(), "NotoSans-Medium.ttf");

        // The row of the fix shown on the map stands out.
        int current = -1;
        try {
            current = ((MapActivity) MapActivity.map_activity_context).current_position;
        } catch (Exception e) {
        }
        if (position == current) {
            time_text.setTypeface(bold);
            time_text.setTextColor(Color.parseColor("#2E7CF6"));
        } else {
            time_text.setTypeface(regular);
            time_text.setTextColor(Color.parseColor("#333333"));
        }

        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.map_listview_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the activity reference is missing or the cast fails, the tap is ignored.
                try {
                    ((MapActivity) MapActivity.map_activity_context).listview_click(position, item.getLatitude(), item.getLongitude());
                } catch (Exception e) {
                }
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
        return position;
    }
}
