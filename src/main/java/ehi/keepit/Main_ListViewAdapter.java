package ehi.keepit;

import android.widget.BaseAdapter;

/**
 * Type of MainActivity's listview_adapter field, which nothing assigns or reads.
 */
public abstract class Main_ListViewAdapter extends BaseAdapter {
}
