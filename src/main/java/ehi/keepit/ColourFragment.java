package ehi.keepit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class ColourFragment extends Fragment {

    private int colour;
    private int identifier;
    static Context colour_context;
    public int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // getArguments must be non-null here. The "colour" value is a resource id that is later
        // passed to setBackgroundResource.
        colour = extras.getInt("colour");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // This static field holds the activity of whichever fragment most recently created its
        // view, is overwritten each time, and is cleared when that fragment's view is destroyed.
        colour_context = getActivity();
        // Create the root ImageView.
        ImageView view = new ImageView(getActivity());
        // Set its background colour.
        view.setBackgroundResource(colour);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (colour_context == getActivity()) {
            colour_context = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {


        super.onSaveInstanceState(outState);

        outState.putBoolean("dummy", true);

    }

    public void setPosition(int position) {

        this.position = position;

    }
}
