/*
 * Caches the answer TextView of one child row so the adapter can reuse inflated rows without
 * looking the view up again.
 */
package ehi.keepit;

import android.widget.TextView;

public class FAQ_Child_Holder {
    public String text1 = "";

    public TextView textview_1;


    FAQ_Child_Holder() {
    }

    // text1 글자 반환
    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }
}
