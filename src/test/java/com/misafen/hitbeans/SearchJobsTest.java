/*
 * Exercises the search tab, keyword search, staff search, contacts and a colleague's page, each
 * starting from a fresh login. Taps go through the real views, and the tests check either the
 * texts that screens show or the intents they start, including each intent's target class and
 * extras. The native graphics mode gives views real sizes, which page relies on to tell the
 * pager's pages apart by their left edges. row, find and tapText all search views depth-first, and
 * row and tapText fail with an AssertionError instead of returning null, so a test stops at the
 * first missing row or text.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misafen.hitbeans.datamodel.PostModel;
import com.misafen.hitbeans.datamodel.UserModel;
import com.misafen.hitbeans.view.PicsBlockView;
import com.misafen.hitbeans.view.RoundedImageView;


import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Search tab, keyword and staff search, contacts and a colleague's page, run from the app's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest extends AppTestCase {

    static MainActivity logIn() throws Exception {
        return (MainActivity) login(PHONE, PASSWORD);
    }

    /** The first row of the list's adapter whose texts contain the given text. */
    static View row(ListView list, String text) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + adapterRows(list));
    }

    static void tapRow(ListView list, String text) {
        row(list, text).performClick();
    }

    /**
     * Searches depth-first in pre-order: the view itself is returned first if it matches, then the
     * first match in each child in order, or null if none.
     */
    static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Intent started(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call returns the
        // next activity started after the previous check.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void searchTabListsEachKindAndOpensThem() throws Exception {
        final MainActivity main = logIn();
        final ListView list = (ListView) main.mSearchFragment.getView().findViewById(R.id.content_list);
        pass(400); // the tab asks 350 ms after its refresh header shows
        // More than four adapter rows means the blocks have loaded beyond the header rows.
        waitFor("the search tab", () -> list.getAdapter().getCount() > 4);
        String rows = adapterRows(list);
        // Within a row, adapterRows joins the texts with "|", so each expectation here is a single
        // row.
        assertTrue(rows, rows.contains("现场|更多"));
        assertTrue(rows, rows.contains("春季摄影大赛|热|摄影天地|2 人参加"));
        assertTrue(rows, rows.contains("新员工入职培训|3 人参加"));
        assertTrue(rows, rows.contains("公司动态|工作日常|团队活动"));
        assertTrue(rows, rows.contains("安全生产知识问答|1 人参与"));

        pass(500); // the picture block lays out its cells
        View block = find(list, PicsBlockView.class);
        // The first small cell of the picture block opens the second newest post, whose model is
        // passed whole in the intent.
        find(block, RoundedImageView.class).performClick(); // the first small cell: the second newest post
        Intent post = started(main);
        assertEquals(MessageDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("今天的部门团建活动太开心了！", ((PostModel) post.getSerializableExtra("KEY_POST")).getContent());

        tapRow(list, "新员工入职培训");
        Intent offline = started(main);
        assertEquals(SunshineOfflineDetailActivity.class.getName(), offline.getComponent().getClassName());
        // Both the offline row and its detail use the extra name KEY_ACTVITY_ID, spelled as it is.
        assertEquals("5", offline.getStringExtra("KEY_ACTVITY_ID"));

        tapRow(list, "摄影天地");
        Intent forum = started(main);
        assertEquals(SunshineActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("2", forum.getStringExtra("KEY_ACTIVITY_FORUM_ID"));
        assertEquals(2, forum.getIntExtra("KEY_ACTIVITY_PERMISSON", 0));

        tapRow(list, "安全生产知识问答");
        assertEquals(QuestionDetailActivity.class.getName(), started(main).getComponent().getClassName());

        // The tag cells inside a row have their own click areas; tag2_area opens the relation list
        // for that tag's id.
        row(list, "工作日常").findViewById(R.id.tag2_area).performClick();
        Intent tag = started(main);
        assertEquals(RelationActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("2", tag.getStringExtra("KEY_TAG_ID"));

        tapRow(list, "线下活动");
        Intent offlineList = started(main);
        assertEquals(SunshineActivity.class.getName(), offlineList.getComponent().getClassName());
        // The "线下活动" header opens SunshineActivity with type 2, while a forum row passes its forum
        // id and permission instead.
        assertEquals(2, offlineList.getIntExtra("KEY_ACTIVITY_TYPE", 0));

        tapRow(list, "有奖问答");
        assertEquals(QuestionListActivity.class.getName(), started(main).getComponent().getClassName());
        tapRow(list, "现场");
        assertEquals(LiveActivity.class.getName(), started(main).getComponent().getClassName());
    }

    @Test
    public void keywordSearchListsPostsAndActivities() throws Exception {
        MainActivity main = logIn();
        tap(main, R.id.area_search);
        final Activity search = next(main);
        type(search, R.id.edittext_keyword, "培训");
        tap(search, R.id.btn_query);
        // The tabs become visible only after the search reply is shown.
        waitFor("results", () -> search.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        ListView list = (ListView) search.findViewById(R.id.list_content);
        // the refresh header, the one post, and a hidden footer: no more pages to load
        assertEquals("下拉刷新|\n培训安排|\n\n", adapterRows(list));
        // tab2 switches the same list to the activity results.
        tap(search, R.id.tab2);
        assertEquals("下拉刷新|\n新员工入职培训|\n\n", adapterRows(list));
        // Position 1 skips the refresh header at position 0.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent detail = started(search);
        assertEquals(SunshineOfflineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("KEY_ACTVITY_ID"));
    }

    @Test
    public void keywordSearchSendsNoEmptyWordAndSaysWhenNothingIsFound() throws Exception {
        MainActivity main = logIn();
        tap(main, R.id.area_search);
        final Activity search = next(main);
        Dialog before = ShadowDialog.getLatestDialog();
        // With an empty keyword no loading dialog appears and the tabs stay hidden, so no search
        // was sent.
        tap(search, R.id.btn_query);
        pass(1000);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.tabs).getVisibility());

        type(search, R.id.edittext_keyword, "没有这个词");
        tap(search, R.id.btn_query);
        waitFor("results", () -> search.findViewById(R.id.tabs).getVisibility() == View.VISIBLE);
        assertEquals("没有找到相关活动", toast());
        assertEquals(2, ((ListView) search.findViewById(R.id.list_content)).getAdapter().getCount()); // header and footer only
        // The loading dialog is dismissed even when the reply holds no results.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void staffSearchFindsByName() throws Exception {
        MainActivity main = logIn();
        tap(main, R.id.contract);
        Activity contacts = next(main);
        tap(contacts, R.id.query_btn);
        Activity search = next(contacts);
        // Staff search starts in the name mode, labelled "联系人".
        assertEquals("联系人", ((TextView) search.findViewById(R.id.btn_type)).getText().toString());
        type(search, R.id.edittext_keyword, "王");
        tap(search, R.id.btn_query);
        final ViewPager pager = (ViewPager) search.findViewById(R.id.viewpager);
        // The pager gets its adapter only when the staff reply has been handled.
        waitFor("staff", () -> pager.getAdapter() != null);
        pass(500);
        String shown = texts(search.findViewById(R.id.result_area));
        // One department heading, then for each person the name twice and a phone number.
        assertEquals("技术研发部\n王强\n王强\n13800000002\n", shown);
    }

    @Test
    public void staffSearchByDepartmentAndNothingFound() throws Exception {
        MainActivity main = logIn();
        tap(main, R.id.contract);
        Activity contacts = next(main);
        tap(contacts, R.id.query_btn);
        final Activity search = next(contacts);
        tap(search, R.id.btn_type);
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the type chooser switches the search to departments.
        shadowOf(choose).clickOnItem(1);
        assertEquals("部门", ((TextView) search.findViewById(R.id.btn_type)).getText().toString());
        type(search, R.id.edittext_keyword, "技术");
        tap(search, R.id.btn_query);
        final ViewPager pager = (ViewPager) search.findViewById(R.id.viewpager);
        waitFor("staff", () -> pager.getAdapter() != null);
        pass(500);
        String shown = texts(search.findViewById(R.id.result_area));
        assertTrue(shown, shown.startsWith("技术研发部\n王强\n王强\n13800000002\n赵磊\n"));

        type(search, R.id.edittext_keyword, "没有这个部门");
        tap(search, R.id.btn_query);
        waitFor("nothing found", () -> "没有找到相关联系人".equals(toast()));
        // A search that finds nothing leaves the pager with an adapter of zero pages and not the
        // earlier results.
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** The page of the pager's current item (its smooth scroll runs only as it draws). */
    static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Clicks the first TextView, in depth-first order, whose whole text equals the given text; a
     * branch without it throws, the catch moves on to the next sibling, and the return after a
     * success ends the search.
     */
    static void tapText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                try {
                    tapText(((ViewGroup) root).getChildAt(i), text);
                    return;
                } catch (AssertionError e) {
                    // not in this branch
                }
            }
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void contactsShowEachDepartmentsStaff() throws Exception {
        MainActivity main = logIn();
        tap(main, R.id.contract);
        Activity contacts = next(main);
        final ViewPager pager = (ViewPager) contacts.findViewById(R.id.viewpager);
        waitFor("contacts", () -> pager.getAdapter() != null);
        pass(500);
        View strip = contacts.findViewById(R.id.viewpagerstrip);
        // The strip shows one tab per department, in the server's order.
        assertEquals("总经理办公室\n人力资源部\n技术研发部\n市场部\n财务部\n", texts(strip));
        assertEquals("张伟\n张伟\n13800000003\n", texts(page(pager)));
        tapText(strip, "技术研发部");
        // The tap starts a smooth scroll, and the pause lets it reach the third page, index 2.
        pass(1000);
        assertEquals(2, pager.getCurrentItem());
        ListView staff = (ListView) page(pager);
        assertEquals("王强\n王强\n13800000002\n赵磊\n赵磊\n13800000006\n", texts(staff));

        // Child 1 of the staff list is the second person, whose UserModel is passed whole to the
        // colleague's page.
        staff.performItemClick(staff.getChildAt(1), 1, 0);
        Intent mate = started(contacts);
        assertEquals(WorkmateCenterActivity.class.getName(), mate.getComponent().getClassName());
        assertEquals("6", ((UserModel) mate.getSerializableExtra("KEY_USER_INFO")).getUserId());
    }

    @Test
    public void contactsFallBackToTheSavedCopy() throws Exception {
        MainActivity main = logIn();
        resetServer(); // the session ends before anything was saved: the server's error shows
        tap(main, R.id.contract);
        Activity contacts = next(main);
        waitFor("the error", () -> "登录已失效，请重新登录".equals(toast()));
        // With the session gone and no saved copy, the pager gets no adapter at all.
        assertNull(((ViewPager) contacts.findViewById(R.id.viewpager)).getAdapter());

        main = logIn();
        for (int i = 0; i < 3; i++) { // fresh list, then checksum current (empty reply), then an error reply
            if (i == 2) {
                // On the third pass the session is ended before the request, so the error reply is
                // answered with the copy saved on the first pass.
                resetServer();
            }
            tap(main, R.id.contract);
            contacts = next(main);
            final ViewPager pager = (ViewPager) contacts.findViewById(R.id.viewpager);
            waitFor("contacts", () -> pager.getAdapter() != null);
            pass(500);
            assertEquals("总经理办公室\n人力资源部\n技术研发部\n市场部\n财务部\n", texts(contacts.findViewById(R.id.viewpagerstrip)));
            assertEquals("张伟\n张伟\n13800000003\n", texts(page(pager)));
        }
    }

    @Test
    public void colleaguesPageFromAPostsAuthor() throws Exception {
        MainActivity main = logIn();
        tap(main, R.id.tab2);
        // tab2 shows the home feed.
        final ListView feed = (ListView) main.mHomeFragment.getView().findViewById(R.id.content_list);
        // As in the search tab, the feed asks for its data only a little after its refresh header
        // shows.
        pass(400);
        waitFor("the feed", () -> feed.getAdapter().getCount() > 2);
        // Position 1 is the first post, after the refresh header.
        View first = feed.getAdapter().getView(1, null, feed);
        assertEquals("张伟", ((TextView) first.findViewById(R.id.user_name)).getText().toString());
        // The author's avatar area opens the colleague's page for that author.
        first.findViewById(R.id.user_icon_area).performClick();
        final Activity mate = next(main);
        assertEquals(WorkmateCenterActivity.class, mate.getClass());
        pass(400);
        // The page counts the author's posts as "发布 4", and that text shows only after the
        // server's reply.
        waitFor("the page", () -> texts(mate.getWindow().getDecorView()).contains("发布 4"));
        String shown = texts(mate.getWindow().getDecorView());
        assertTrue(shown, shown.startsWith("返回\n个人中心\n"));
        assertTrue(shown, shown.contains("张伟\n总经理办公室\n发布 4\n"));
        assertTrue(shown, shown.contains("公司年度总结大会于昨天下午"));
    }
}
