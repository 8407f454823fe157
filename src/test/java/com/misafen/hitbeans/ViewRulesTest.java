/*
 * Drives the app's custom views and the picture-choice store under Robolectric, calling their
 * listener and touch methods directly instead of through real gestures. A fresh Activity backs
 * each view. The helpers build a two-row list, find its footer as the adapter's last row, and fake
 * a scroll that reaches the end or a vertical drag. Each test checks one rule: when load-more and
 * pull-to-refresh may fire, how FlowLayout wraps, that LineGridView draws with few items, what
 * each join popup offers, and how LocalImageTempDataController orders a choice. That controller is
 * used only through static calls, so its test clears it at both ends.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.misafen.hitbeans.localimageload.ImageBean;
import com.misafen.hitbeans.localimageload.ImageFolderBean;
import com.misafen.hitbeans.localimageload.LocalImageTempDataController;
import com.misafen.hitbeans.view.FlowLayout;
import com.misafen.hitbeans.view.LineGridView;
import com.misafen.hitbeans.view.PublishPopupwindow;
import com.misafen.hitbeans.view.XListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules of the list, layout and picture-choice classes that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {

    /** Counts the list's calls. */
    static class Calls implements XListView.IXListViewListener {
        int refresh;
        int loadMore;

        @Override
        public void onRefresh() {
            refresh++;
        }

        @Override
        public void onLoadMore() {
            loadMore++;
        }
    }

    static Activity activity() {
        // setup() takes the Activity through create, start and resume, so the views built on it
        // have a running context and the popup clicks can start activities that the shadow
        // records.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static XListView list(Calls calls) {
        Activity a = activity();
        // Every call makes a new Activity, list and Calls pair, so a list that one step leaves
        // loading or refreshing never blocks a later step that builds another.
        XListView list = new XListView(a);
        list.setXListViewListener(calls);
        list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        return list;
    }

    /** The footer as the list shows it: its last row. */
    static View footer(XListView list) {
        // Asks the list for its adapter rather than reusing the ArrayAdapter, because the tests
        // rely on that adapter counting the footer as its last row; the ArrayAdapter alone has
        // only the two data rows.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static String footerText(XListView list) {
        return AppTestCase.texts(footer(list)).trim();
    }

    /** A scroll by the user that reaches the list's end. */
    static void scrollToEnd(XListView list) {
        // Reports the touch-scroll state, then a scroll whose first visible row is 0 and whose
        // visible count equals the total, so every row including the footer counts as shown, then
        // idle; with a total of 4 that is onScroll(list, 0, 4, 4).
        int total = list.getAdapter().getCount();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    static void drag(XListView list, float dy) {
        // Down at y 10, then moves to half of dy and to all of it, then up at dy, 10 ms apart;
        // with dy 180 the moves reach 100 and 190. The events skip the view tree's dispatch, so
        // only the list's own onTouchEvent decides.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + dy / 2, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10 + dy, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    @Test
    public void loadMoreRunsOnlyWhenSwitchedOnAndNotAlreadyLoading() {
        Calls calls = new Calls();
        XListView list = list(calls);
        // Switched off, the footer shows the no-more text, and neither a click nor reaching the
        // end may call onLoadMore.
        list.setPullLoadEnable(false);
        assertEquals("没有更多了", footerText(list));
        footer(list).performClick();
        scrollToEnd(list);
        assertEquals(0, calls.loadMore);

        list.setPullLoadEnable(true);
        assertEquals("查看更多", footerText(list));
        // The first click starts a load; while isLoading holds, further clicks and end scrolls are
        // ignored until stopLoadMore clears it.
        footer(list).performClick();
        assertEquals(1, calls.loadMore);
        assertTrue(list.isLoading());
        assertEquals("正在加载…", footerText(list));
        footer(list).performClick();
        scrollToEnd(list);
        assertEquals("no second load while one runs", 1, calls.loadMore);
        list.stopLoadMore();
        assertFalse(list.isLoading());
        scrollToEnd(list);
        assertEquals("reaching the end loads too", 2, calls.loadMore);
        list.stopLoadMore();

        // Hiding the footer stops loads from reaching the end even though load-more was left
        // switched on.
        list.hideFooterView();
        scrollToEnd(list);
        assertEquals("a hidden footer loads nothing", 2, calls.loadMore);
        // Load-more is switched on again so that only the refresh begun by startRefresh can hold
        // back the footer click that follows.
        list.setPullLoadEnable(true);
        list.startRefresh();
        footer(list).performClick();
        assertEquals("no load during a refresh", 2, calls.loadMore);
        list.stopRefresh();
        // stopRefresh also clears isLoading, so the flag covers refreshing as well as loading
        // more.
        assertFalse(list.isLoading());
    }

    @Test
    public void pullingPastTheHeaderRefreshes() {
        Calls calls = new Calls();
        XListView list = list(calls);
        // 60 dp in pixels, the header height the test assumes; at density 1 it is 60, so the first
        // pull is 60 px and the later ones are 180. A pull of one header height must spring back,
        // and one of three heights must refresh.
        float header = 60 * list.getResources().getDisplayMetrics().density;
        drag(list, header);
        assertEquals("a short pull springs back", 0, calls.refresh);
        drag(list, header * 3);
        assertEquals(1, calls.refresh);
        assertTrue(list.isLoading());
        drag(list, header * 3);
        assertEquals("no second refresh while one runs", 1, calls.refresh);

        Calls off = new Calls();
        // A new list, since the first one is still refreshing and would refuse the pull for that
        // reason alone.
        list = list(off);
        list.setPullRefreshEnable(false);
        drag(list, header * 3);
        assertEquals(0, off.refresh);
    }

    @Test
    public void flowLayoutWrapsWhatDoesNotFit() {
        FlowLayout flow = new FlowLayout(activity());
        flow.setPadding(5, 0, 5, 0);
        View[] tags = new View[3];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new View(flow.getContext());
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(100, 30);
            lp.rightMargin = 10;
            flow.addView(tags[i], lp);
        }
        // Inside the 5 px paddings 230 px remain. Each tag takes 100 plus its 10 px right margin,
        // so the first two sit at 5 and 115, and the second ends at 235 with its margin. The third
        // would end at 345 with its margin, past 235, so it wraps to x 5, y 30: two 30 px rows, 60
        // high.
        flow.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 240, flow.getMeasuredHeight());
        assertEquals(60, flow.getMeasuredHeight());
        assertEquals(5, tags[0].getLeft());
        assertEquals(115, tags[1].getLeft());
        assertEquals(0, tags[1].getTop());
        assertEquals(5, tags[2].getLeft());
        assertEquals(30, tags[2].getTop());

        tags[1].setVisibility(View.GONE);
        flow.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals("a gone tag takes no room", 30, flow.getMeasuredHeight());
    }

    @Test
    public void lineGridDrawsItsDividersWithFewerItemsThanColumns() {
        LineGridView grid = new LineGridView(activity());
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(grid.getContext(), android.R.layout.simple_list_item_1, Arrays.asList("a")));
        // One item in three columns leaves two cells of the row empty; draw() must get through
        // that without throwing, which is all the last line checks.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 300, 100);
        assertEquals(1, grid.getChildCount());
        grid.draw(new Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void joinPopupsOfferOnlyTheirOwnKindOfMedia() {
        Activity a = activity();
        View pic = new PublishPopupwindow(a, -1, PublishPopupwindow.TYPE_JOIN_ACTIVITY_ONLY_PIC).getContentView();
        assertEquals(View.GONE, pic.findViewById(R.id.write_word_area).getVisibility());
        assertEquals(View.GONE, pic.findViewById(R.id.send_video).getVisibility());
        pic.findViewById(R.id.send_pic).performClick();
        // getNextStartedActivity returns and removes the oldest Intent the Activity started, so
        // each check reads the Intent of the click just before it; the defaults -1 and true make a
        // missing extra fail.
        assertEquals(3, shadowOf(a).getNextStartedActivity().getIntExtra("KEY_TYPE", -1));

        View video = new PublishPopupwindow(a, -1, PublishPopupwindow.TYPE_JOIN_ACTIVITY_ONLY_VIDEO).getContentView();
        assertEquals(View.GONE, video.findViewById(R.id.write_word_area).getVisibility());
        assertEquals(View.GONE, video.findViewById(R.id.send_pic).getVisibility());
        video.findViewById(R.id.send_video).performClick();
        assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("KEY_IS_NORMAL", true));
    }

    @Test
    public void pictureChoiceKeepsItsOrderAndOutlivesTheScan() {
        // The controller is used through static calls, so the test clears it first and last,
        // starting and leaving it empty.
        LocalImageTempDataController.clean();
        ImageFolderBean camera = new ImageFolderBean();
        camera.setFolderName("Camera");
        LocalImageTempDataController.addFolderBean(camera);
        ImageBean a = new ImageBean();
        ImageBean b = new ImageBean();
        ImageBean c = new ImageBean();
        LocalImageTempDataController.addImageDataBean("Camera", a);
        LocalImageTempDataController.addImageDataBean("Camera", b);
        // c goes to a folder that was never added, so it still counts among all images and the
        // per-folder totals, while Download is not a recorded folder and Camera's count stays 2.
        LocalImageTempDataController.addImageDataBean("Download", c);
        assertEquals(2, camera.getImageCounts());
        assertTrue(LocalImageTempDataController.isFolderInRecord("Camera"));
        assertFalse(LocalImageTempDataController.isFolderInRecord("Download"));
        assertEquals(Arrays.asList(a, b, c), LocalImageTempDataController.getAllImageDatas());
        assertEquals(Arrays.asList(c), LocalImageTempDataController.getTotalDatas().get("Download"));

        // the badge of a chosen picture is its place in the choice
        LocalImageTempDataController.addSelectImage(c);
        // Chosen in the order c, a, so a sits at 1 and b, never chosen, gives -1; removing c moves
        // a up to 0.
        LocalImageTempDataController.addSelectImage(a);
        assertEquals(1, LocalImageTempDataController.getSelectImageIndex(a));
        assertEquals(-1, LocalImageTempDataController.getSelectImageIndex(b));
        LocalImageTempDataController.removeSelectImage(c);
        assertEquals(0, LocalImageTempDataController.getSelectImageIndex(a));

        // closing the picker drops the scan but keeps the choice for the screen that opened it
        LocalImageTempDataController.cleanOthers();
        // After cleanOthers the all-images list is null rather than empty, while the folder list
        // is empty.
        assertNull(LocalImageTempDataController.getAllImageDatas());
        assertTrue(LocalImageTempDataController.getFolderDatas().isEmpty());
        assertEquals(new ArrayList<ImageBean>(Arrays.asList(a)), LocalImageTempDataController.getSelectImageDatas());
        // clean() drops the choice too, leaving the count at 0 for whatever runs next.
        LocalImageTempDataController.clean();
        assertEquals(0, LocalImageTempDataController.getSelectCount());
    }
}
