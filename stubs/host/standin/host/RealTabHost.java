// Stands in for the phone's own TabHost: Robolectric's default ShadowTabHost keeps tabs in a list and makes no tab header views; this runs the framework code.
package standin.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Listed in robolectric.properties (shadows=) so that every TabHost and TabSpec behaves as on a
 * phone: addTab puts the indicator view (with its android.R.id.title) into the TabWidget and
 * setCurrentTab shows the tab's content. Spec shadows TabSpec with no methods of its own, so the
 * framework's setIndicator/setContent run.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowTabHost {
    @RealObject TabHost host;

    @Implementation
    @Override
    protected TabHost.TabSpec newTabSpec(String tag) {
        return framework().newTabSpec(tag);
    }

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        framework().addTab(spec);
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        framework().setCurrentTab(index);
    }

    @Implementation
    @Override
    protected void setCurrentTabByTag(String tag) {
        framework().setCurrentTabByTag(tag);
    }

    @Implementation
    @Override
    protected int getCurrentTab() {
        return framework().getCurrentTab();
    }

    @Implementation
    @Override
    protected String getCurrentTabTag() {
        return framework().getCurrentTabTag();
    }

    @Implementation
    @Override
    protected void setOnTabChangedListener(TabHost.OnTabChangeListener listener) {
        framework().setOnTabChangedListener(listener);
    }

    @Implementation
    @Override
    protected View getCurrentView() {
        return framework().getCurrentView();
    }

    @Implementation
    @Override
    protected TabWidget getTabWidget() {
        return framework().getTabWidget();
    }

    private Framework framework() {
        return reflector(Framework.class, host);
    }

    @ForType(TabHost.class)
    interface Framework {
        @Direct TabHost.TabSpec newTabSpec(String tag);
        @Direct void addTab(TabHost.TabSpec spec);
        @Direct void setCurrentTab(int index);
        @Direct void setCurrentTabByTag(String tag);
        @Direct int getCurrentTab();
        @Direct String getCurrentTabTag();
        @Direct void setOnTabChangedListener(TabHost.OnTabChangeListener listener);
        @Direct View getCurrentView();
        @Direct TabWidget getTabWidget();
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
