package ehi.keepit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Wraps the banner's page adapter for InfinitePagerAdapter. A wrapping pager keeps the page before
 * and after the current one alive, and FragmentPagerAdapter keeps one fragment per position, so
 * with fewer than four real pages the same page would be needed twice at once. A small real count
 * is therefore doubled (1 -> 4, 2 -> 4, 3 -> 6) and each position shows real page pos % real.
 */
public class MinFragmentPagerAdapter extends FragmentPagerAdapter {

    private FragmentPagerAdapter adapter;

    public MinFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

    // Number of pages of the wrapped adapter.
    public int getRealCount() {
        if (adapter == null) {
            return 0;
        }
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        while (count > 0 && count < 4) {
            count = count * 2;
        }
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return adapter.getItem(position % getRealCount());
    }
}
