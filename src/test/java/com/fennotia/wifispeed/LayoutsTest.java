/*
 * Checks each layout in LAYOUTS by resolving the layout and every listed id by name. It then
 * either inflates the layout and searches the view tree, or, when some class in the layout cannot
 * be loaded, reads the compiled XML's tags and their enclosing tags. Both paths end in the same
 * isA check, which compares classes when both load and full names otherwise. After the table, the
 * notification layout is applied through RemoteViews and five id values are pinned. readTags picks
 * the path, while fullName and load are shared by every step.
 */
package com.fennotia.wifispeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Every layout the code names holds the views its screen binds or looks up (the *_ViewBinding classes,
 * findViewById after inflate), of the class the code casts each to, inside the parent its layout-param casts need.
 * A layout whose custom view classes are not all on the classpath is checked from its compiled XML instead of
 * being inflated.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /**
     * Namespace of the android:id attribute, used to read each tag's id from the compiled XML.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** layout: id class[<parent class], ... (short names are android.widget, View is android.view.View) */
    private static final String[] LAYOUTS = {
            "activity_launch: img_ad_pic ImageView, tv_skip TextView",
            "main_tab: layout_tab RelativeLayout<RelativeLayout, img_tab_optimize ImageView, img_tab_flow ImageView,"
                    + " img_tab_network ImageView, img_tab_speed ImageView, img_tab_key ImageView,"
                    + " tv_tab_optimize TextView, tv_tab_flow TextView, tv_tab_network TextView,"
                    + " tv_tab_speed TextView, tv_tab_key TextView,"
                    + " main_viewpager com.fennotia.wifispeed.view.CustomViewPager, tv_red_tips TextView,"
                    + " layout_tab_optimize View, layout_tab_flow View, layout_tab_network View,"
                    + " layout_tab_speed View, layout_tab_key View",
            "main_tab_bd: layout_tab RelativeLayout<RelativeLayout, img_tab_optimize ImageView,"
                    + " img_tab_flow ImageView, img_tab_speed ImageView, img_tab_key ImageView,"
                    + " tv_tab_optimize TextView, tv_tab_flow TextView, tv_tab_speed TextView, tv_tab_key TextView,"
                    + " main_viewpager com.fennotia.wifispeed.view.CustomViewPager, layout_tab_optimize View,"
                    + " layout_tab_flow View, layout_tab_speed View, layout_tab_key View",
            "fragment_home: layout_wifi_unconnect LinearLayout, layout_wifi_progress RelativeLayout<FrameLayout,"
                    + " layout_wifi_unoptimize LinearLayout, layout_wifi_optimized LinearLayout,"
                    + " tv_home_safe_level TextView, tv_home_wifi_single TextView,"
                    + " tv_home_wifi_single_percent TextView, tv_home_wifi_phone_count TextView,"
                    + " tv_home_wifi_net_delay TextView, tv_home_wifi_net_delay_unit TextView,"
                    + " tv_home_wifi_net_avg TextView, tv_home_wifi_net_avg_unit TextView,"
                    + " tv_home_wifi_net_max TextView, tv_home_wifi_net_unit TextView, tv_home_wifi_name TextView,"
                    + " tv_home_wifi_jmfs TextView, tv_home_wifi_max_speed TextView, tv_home_wifi_ip_address TextView,"
                    + " tv_home_wifi_mac_address TextView, layout_home_wifi_scan LinearLayout,"
                    + " layout_home_app_flows LinearLayout,"
                    + " home_traffic_piechart com.github.mikephil.charting.charts.PieChart,"
                    + " tv_home_wifi_traffic_percent TextView, tv_home_wifi_traffic_use TextView,"
                    + " tv_home_other_traffic_percent TextView, tv_home_other_traffic_use TextView,"
                    + " img_wifi_progress_icon ImageView, layout_wifi_progress_bar RelativeLayout,"
                    + " tv_wifi_progress_percent TextView, tv_home_score TextView, tv_home_wifi TextView,"
                    + " starlevelview com.fennotia.wifispeed.view.StarLevelView, tv_home_optimized_score TextView,"
                    + " tv_home_optimized_xn_percent TextView, layout_apps LinearLayout, layout_flows LinearLayout,"
                    + " layout_wifi LinearLayout, layout_wifi_info LinearLayout, tv_home_optimize_title TextView,"
                    + " tv_home_optimize View, tv_home_app_more View, ic_home_app_arrow View, tv_home_wifi_more View,"
                    + " ic_home_wifi_arrow View, tv_home_go_to_wifi View",
            "item_home_app: img_item_home_app_icon ImageView, tv_item_home_app_name TextView,"
                    + " tv_item_home_app_traffic TextView",
            "item_home_wifi: layout_main RelativeLayout, img_item_home_wifi_icon ImageView,"
                    + " tv_item_home_wifi_name TextView, tv_item_home_wifi_single TextView",
            "activity_optimize: img_optimize_circle ImageView, img_optimize_rocket ImageView,"
                    + " img_optimize_rocket_bottom ImageView, layout_top FrameLayout,"
                    + " layout_optimize_rocket FrameLayout, layout_optimize_score FrameLayout,"
                    + " img_optimize_circle_after_1 ImageView, img_optimize_circle_after_2 ImageView,"
                    + " img_optimize_circle_after_3 ImageView, img_optimize_item_title ImageView,"
                    + " tv_optimize_item_title TextView, tv_optimize_item_1 TextView, tv_optimize_item_2 TextView,"
                    + " tv_optimize_item_3 TextView, img_optimize_item_1 ImageView, img_optimize_item_2 ImageView,"
                    + " img_optimize_item_3 ImageView, tv_optimize_tips TextView, layout_unoptimize RelativeLayout,"
                    + " layout_optimized ScrollView, layout_optimize_network LinearLayout,"
                    + " layout_optimize_app_clear LinearLayout, layout_optimize_surfing LinearLayout,"
                    + " layout_optimize_ads LinearLayout, tv_optimize_network_delay TextView,"
                    + " tv_optimize_network_avg TextView, tv_optimize_network_avg_unit TextView,"
                    + " tv_optimize_network_max TextView, tv_optimize_network_max_unit TextView,"
                    + " tv_optimize_count TextView, tv_optimize_score TextView,"
                    + " layout_optimize_count_circle FrameLayout, img_optimize_count_circle_bar ImageView,"
                    + " layout_ad_pic_top RelativeLayout, img_ad_pic_top ImageView<RelativeLayout, tv_title View,"
                    + " layout_back View, tv_optimize_wifi View, tv_optimize_app_clear View",
            "item_ad_big:",
            "item_ad_normal: layout_main RelativeLayout, img_item_ad_normal_pic ImageView,"
                    + " tv_item_ad_normal_title TextView, tv_item_ad_normal_source TextView,"
                    + " tv_item_ad_normal_date TextView",
            "item_ad_three:",
            "item_ad_girls: layout_main LinearLayout, img_pic1 ImageView<LinearLayout,"
                    + " img_pic2 ImageView<LinearLayout, img_pic3 ImageView<LinearLayout, tv_girls_title TextView",
            "item_ad_bottom: tv_more_news TextView",
            "activity_optimize_deep: img_optimize_deep_top_rocket ImageView, img_optimize_deep_top_ok ImageView,"
                    + " img_optimize_deep_circle_bar ImageView, tv_optimize_deep_tips TextView,"
                    + " tv_deep_start TextView, tv_optimize_deep_confirm TextView,"
                    + " tv_optimize_deep_percent_1 TextView, tv_optimize_deep_percent_2 TextView,"
                    + " tv_optimize_deep_percent_3 TextView, img_optimize_deep_ok_1 ImageView,"
                    + " img_optimize_deep_ok_2 ImageView, img_optimize_deep_ok_3 ImageView, layout_back View",
            "activity_optimize_deep_main: img_optimize_app_icon ImageView, tv_app_name TextView, tv_app_size TextView,"
                    + " tv_app_slogan TextView, img_app_change ImageView, tv_percent TextView,"
                    + " layout_app_content RelativeLayout, layout_progress LinearLayout, pb_percent ProgressBar,"
                    + " tv_app_loading TextView, btn_unlock TextView, tv_app_task TextView, layout_back View",
            "fragment_speed: layout_top LinearLayout, btn_start TextView, tv_speed_delays TextView,"
                    + " tv_speed_delays_unit TextView, tv_speed_avg TextView, tv_speed_avg_unit TextView,"
                    + " tv_speed_max TextView, tv_speed_max_unit TextView, tv_circle_speed TextView,"
                    + " tv_circle_speed_unit TextView, circleView com.fennotia.wifispeed.view.CircleView,"
                    + " progressCircleView com.fennotia.wifispeed.view.ProgressCircleView,"
                    + " circleProgress_bar LinearLayout, layout_delays LinearLayout, img_delays_loading ImageView,"
                    + " layout_avg LinearLayout, img_avg_loading ImageView, layout_max LinearLayout,"
                    + " img_max_loading ImageView",
            "activity_speed_complete: tv_speed_done_delays TextView, tv_speed_done_avg TextView,"
                    + " tv_speed_done_avg_unit TextView, tv_speed_done_max TextView, tv_speed_done_max_unit TextView,"
                    + " tv_speed_done_bottom_avg TextView, tv_speed_done_bottom_avg_unit TextView,"
                    + " tv_speed_complete_tips TextView, line_chart com.github.mikephil.charting.charts.LineChart,"
                    + " layout_back View",
            "activity_guide_wifi: tv_wifi_guide_wifiname TextView, tv_wifi_guide_go TextView,"
                    + " img_wifi_guide_line_left ImageView, img_wifi_guide_line_right ImageView,"
                    + " img_guide_wifi ImageView<LinearLayout",
            "activity_guide_wifi_select: tv_wifi_guide_wifi_select_skip TextView, lv_wifi_guide_select ListView,"
                    + " tv_wifi_guide_count TextView",
            "item_key_wifi: img_item_key_wifi_icon ImageView, tv_item_key_wifi_name TextView, img_item_key ImageView,"
                    + " img_item_lock ImageView",
            "dialog_wifi_connect: layout_main LinearLayout<LinearLayout, dialog_wifi_name TextView,"
                    + " dialog_wifi_password EditText, dialog_wifi_cancel TextView, dialog_wifi_ok TextView",
            "activity_wifi_connect: layout_circle_1 FrameLayout, layout_circle_2 FrameLayout,"
                    + " layout_circle_3 FrameLayout, img_connect_circle_bg_1 ImageView,"
                    + " img_connect_circle_bg_2 ImageView, img_connect_circle_bg_3 ImageView,"
                    + " img_connect_circle_bar_1 ImageView, img_connect_circle_bar_2 ImageView,"
                    + " img_connect_circle_bar_3 ImageView, img_connect_circle_white_1 ImageView,"
                    + " img_connect_circle_white_2 ImageView, img_connect_circle_white_3 ImageView,"
                    + " tv_circle_score TextView, layout_circle_score LinearLayout, sv_ads ScrollView,"
                    + " layout_connect_ads LinearLayout, layout_content LinearLayout,"
                    + " webview com.tencent.smtt.sdk.WebView, tv_connect_bottom_wifi TextView,"
                    + " tv_connect_content_wifi TextView, tv_connect_bottom_tips TextView,"
                    + " tv_connect_content_score TextView, tv_wifi_connect_speed View",
            "activity_flow: layout_back View, tab_content View",
            "fragment_flow: layout_top LinearLayout, tv_flows_count TextView, tv_flows_count_unit TextView,"
                    + " lv_traffic ListView, tv_flows_close View",
            "item_flow_app: item_flow_app_icon ImageView, item_flow_app_name TextView, item_flow_app_count TextView,"
                    + " tv_flow_app_close TextView, tv_flow_app_closed TextView",
            "fragment_key: layout_top LinearLayout, lv_key_wifi ListView, tv_key_wifi_tips TextView,"
                    + " img_key_wifi_percent ImageView, tv_key_wifi_name TextView, tv_key_wifi_connect_state TextView,"
                    + " img_switch ImageView",
            "activity_network: tab_content View",
            "fragment_network: layout_top LinearLayout, layout_search LinearLayout,"
                    + " magicindicator net.lucode.hackware.magicindicator.MagicIndicator,"
                    + " viewPager android.support.v4.view.ViewPager",
            "item_news_title: tv_title TextView<LinearLayout",
            "fragment_network_news: layout_network_ads LinearLayout",
            "fragment_network_web: loading com.wang.avi.AVLoadingIndicatorView, webview com.tencent.smtt.sdk.WebView",
            "view_notifiy: tv_wifi_name TextView, layout_wifi_speed View, layout_wifi_free View",
            "activity_web: layout_back View, tv_title TextView, web_view com.tencent.smtt.sdk.WebView",
    };

    /**
     * Runs one pass per LAYOUTS entry and stops at the first mismatch, with the layout, or
     * layout/id, as the assertion message.
     */
    @Test
    public void everyLayoutHoldsTheViewsItsCodeBinds() throws Exception {
        // Inflates under R.style.AppTheme, so style attributes the layouts refer to resolve
        // against the app theme.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        for (String entry : LAYOUTS) {
            // Splits at the first colon. "item_ad_big:" gives the layout item_ad_big and an empty
            // list, so that layout is still resolved, read and, when possible, inflated, but no
            // view is checked.
            String layout = entry.substring(0, entry.indexOf(':'));
            // getIdentifier returns 0 for an unknown name, so a renamed or removed layout fails
            // the next assertion.
            int layoutId = res.getIdentifier(layout, "layout", pkg);
            assertNotEquals(layout, 0, layoutId);
            Map<Integer, String[]> tags = new HashMap<>();
            // tags is filled for every layout but consulted only when inflation is skipped.
            boolean allClassesThere = readTags(res, layoutId, tags);
            // Inflated with no parent, so the root view's getParent() is null; a parent check can
            // only pass for views below the root.
            View root = allClassesThere ? LayoutInflater.from(context).inflate(layoutId, null) : null;
            // split(",") leaves spaces around each item, and an empty list yields a single empty
            // string, which the trim check skips.
            for (String view : entry.substring(entry.indexOf(':') + 1).split(",")) {
                if (view.trim().isEmpty()) {
                    continue;
                }
                // For example, "layout_tab RelativeLayout<RelativeLayout" gives the id layout_tab
                // and the types {RelativeLayout, RelativeLayout}, while "tv_skip TextView" gives
                // {TextView} and no parent check. After trimming there must be exactly one space
                // between id and type, or idAndType[1] is not the type.
                String[] idAndType = view.trim().split(" ");
                String[] types = idAndType[1].split("<");
                String where = layout + "/" + idAndType[0];
                // Ids are resolved by name across the whole app, so an id that exists anywhere
                // passes here; whether it is in this layout is checked below.
                int id = res.getIdentifier(idAndType[0], "id", pkg);
                assertNotEquals(where, 0, id);
                if (root != null) {
                    // findViewById returns the first matching view it reaches, so when an id
                    // appears twice in a layout the first one found is the one checked.
                    View found = root.findViewById(id);
                    assertNotNull(where, found);
                    // The inflated view's class must be the listed type or extend it; an EditText,
                    // for instance, passes for TextView.
                    assertTrue(where + " is a " + found.getClass().getName(), isA(found.getClass().getName(), types[0]));
                    if (types.length > 1) {
                        assertTrue(where + " sits in a " + found.getParent().getClass().getName(),
                                isA(found.getParent().getClass().getName(), types[1]));
                    }
                } else {
                    // XML path: the id's recorded tag and enclosing tag. An id that is not in this
                    // layout's own XML, such as one that sits only in an included file, has no
                    // entry and fails here.
                    String[] tag = tags.get(id);
                    assertNotNull(where, tag);
                    // Tag names go through fullName, so a bare ImageView tag is compared as
                    // android.widget.ImageView, whereas the inflated path already has full class
                    // names.
                    assertTrue(where + " is a " + tag[0], isA(fullName(tag[0]), types[0]));
                    if (types.length > 1) {
                        assertTrue(where + " sits in a " + tag[1], isA(fullName(tag[1]), types[1]));
                    }
                }
            }
        }

        // the notification layout goes through RemoteViews, which takes only the widgets it allows
        View notification = new RemoteViews(pkg, R.layout.view_notifiy).apply(context, new FrameLayout(context));
        // apply throws if the layout holds a view that RemoteViews does not allow, so reaching
        // this lookup shows the notification layout inflates that way and keeps tv_wifi_name.
        assertNotNull(notification.findViewById(R.id.tv_wifi_name));

        // HomeFragment_ViewBinding's fields are named by these numbers
        assertEquals(2131624214, R.id.tv_home_optimize);
        assertEquals(2131624232, R.id.tv_home_app_more);
        assertEquals(2131624231, R.id.ic_home_app_arrow);
        assertEquals(2131624244, R.id.tv_home_wifi_more);
        assertEquals(2131624243, R.id.ic_home_wifi_arrow);
    }

    /** Collects id -> {tag, parent tag}; answers whether every class the layout names can be loaded. */
    private static boolean readTags(Resources res, int layoutId, Map<Integer, String[]> tags) throws Exception {
        // Starts true and is and-ed with each tag's load result, so one unloadable tag sends the
        // whole layout down the XML path.
        boolean allThere = true;
        // Stack of open tag names: its top is the enclosing tag of the next start tag, which is
        // how each id gets its parent.
        Deque<String> open = new ArrayDeque<>();
        XmlResourceParser parser = res.getLayout(layoutId);
        // Walks every event from getEventType's first one to END_DOCUMENT; only start and end tags
        // matter here.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                // Tags without an android:id give 0 and are not recorded. A repeated id overwrites
                // the earlier entry, so on this path the last tag with that id is the one checked.
                int id = parser.getAttributeResourceValue(ANDROID, "id", 0);
                if (id != 0) {
                    // The root tag has nothing open above it and gets "" as its parent.
                    // fullName("") gives "android.widget.", which loads nothing and equals no
                    // listed type, so a parent check on the root fails.
                    tags.put(id, new String[] {parser.getName(), open.isEmpty() ? "" : open.peek()});
                }
                // Tags that are not class names, such as merge, include or fragment, become names
                // like android.widget.merge that do not load, so such layouts also take the XML
                // path.
                allThere &= load(fullName(parser.getName())) != null;
                // Pushed after the id is recorded, so a tag is never its own parent.
                open.push(parser.getName());
            } else if (event == XmlPullParser.END_TAG) {
                // Each end tag pops the name its start tag pushed, keeping the stack in step with
                // the nesting.
                open.pop();
            }
        }
        parser.close();
        return allThere;
    }

    /**
     * For example, ImageView becomes android.widget.ImageView and View becomes android.view.View,
     * while com.github.mikephil.charting.charts.PieChart stays as it is because it contains a dot.
     */
    private static String fullName(String name) {
        if (name.contains(".")) {
            return name;
        }
        return name.equals("View") ? "android.view.View" : "android.widget." + name;
    }

    /** Whether class name is (or extends) the wanted type; by name where a class is not on the classpath. */
    private static boolean isA(String name, String wanted) {
        // When both classes load, subclasses pass, as an EditText does for TextView. When either
        // does not load, only an exact full-name match passes: a com.tencent.smtt.sdk.WebView tag
        // passes for the same listed name whether or not it loads.
        Class<?> want = load(fullName(wanted));
        Class<?> have = load(name);
        return want != null && have != null ? want.isAssignableFrom(have) : name.equals(fullName(wanted));
    }

    /**
     * Class.forName also initialises the class, running its static initialisers.
     * NoClassDefFoundError and ExceptionInInitializerError are LinkageErrors, so a class whose
     * dependencies are absent or whose initialiser fails counts as not there, just like a missing
     * one.
     */
    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
