/*
 * Runs the app from its launcher through the cover, login, tag choice and main screen, checking
 * what the controllers saved on the device as well as what the server holds. launch starts
 * whatever activity the manifest names as launcher, and toLogin follows the cover to the login
 * screen once the tags are saved and the cover's delay is over. serverTags sends the login
 * screen's tag request through the shared Volley queue and waits for the selected ids. The tests
 * under jobs follow the normal paths, and those under rules cover refused input and the update
 * offer.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.misafen.hitbeans.controller.DepartmentsController;
import com.misafen.hitbeans.controller.SystemController;
import com.misafen.hitbeans.controller.TagsController;
import com.misafen.hitbeans.controller.UserInfoController;
import com.misafen.hitbeans.controller.VolleyController;
import com.misafen.hitbeans.datamodel.TagModel;
import com.misafen.hitbeans.fragments.CenterFragment;
import com.misafen.hitbeans.fragments.HomeFragment;
import com.misafen.hitbeans.fragments.MessageFragment;
import com.misafen.hitbeans.fragments.SearchFragment;
import com.misafen.hitbeans.responses.TagsResponse;
import com.misafen.hitbeans.utils.FastJsonUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Start, login, tag choice and the main screen, run from the app's launcher against the stub server. */
public class StartJobsTest extends AppTestCase {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity as Android does, from the manifest's launcher intent. */
    static Activity launch() throws Exception {
        // getLaunchIntentForPackage resolves the activity that the manifest marks as main
        // launcher, and that class is started with the same intent, as the system would start it.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
    }

    /** Launches the app while logged out and follows the cover to the login screen. */
    static LoginActivity toLogin() throws Exception {
        Activity cover = launch();
        // The cover saves departments, pictures and tags before it moves on, so saved tags mean
        // that its loading is done.
        waitFor("the tags", () -> !new TagsController(app()).getTags().isEmpty());
        // The cover starts its next screen only after a delay, which the first job confirms by
        // seeing nothing started before this pass.
        pass(2000);
        return (LoginActivity) next(cover);
    }

    static Activity logIn(LoginActivity login, String phone) throws Exception {
        type(login, R.id.phone, phone);
        type(login, R.id.password, PASSWORD);
        tap(login, R.id.login_btn);
        return next(login);
    }

    static Fragment shown(MainActivity main) {
        // The tab fragments replace each other in the R.id.content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static void tapTag(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    static boolean checked(GridView grid, int position) {
        // A tag counts as chosen when the icon view in its cell is visible.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.icon).getVisibility() == View.VISIBLE;
    }

    /** Whether a dialog with this message has been shown. */
    static boolean dialogShown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a standard message view give null here and are skipped.
            TextView message = (TextView) d.findViewById(android.R.id.message);
            if (d instanceof AlertDialog && message != null && text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /** The tags that the server holds as the logged-in user's choice, asked as the login screen asks. */
    static ArrayList<String> serverTags() throws Exception {
        final ArrayList<String> held = new ArrayList<String>();
        // A one-element flag lets the listener report completion to the polling lambda, which can
        // only read final locals.
        final boolean[] done = new boolean[1];
        // The request goes through the same queue the app uses, so it is answered by the same
        // server; its error listener is null.
        VolleyController.mQueue.add(new TagsController(app()).loadTags(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                for (TagModel tag : FastJsonUtil.fromJson(response, TagsResponse.class).getData().getTags()) {
                    // The reply lists every tag and marks the user's choice with isSelect, so only
                    // marked ids are kept.
                    if (tag.isSelect()) {
                        held.add(tag.getTagId());
                    }
                }
                done[0] = true;
            }
        }, null, false));
        waitFor("the user's tags", () -> done[0]);
        return held;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void startLoadsTheSettingsThenGoesToLoginOrToTheMainScreen() throws Exception {
        Activity cover = launch();
        assertEquals(CoverActivity.class, cover.getClass());
        waitFor("departments, pictures and tags", () -> new DepartmentsController(app()).getDepartmentsContent() != null
                && new SystemController(app()).getFrontCover() != null && !new TagsController(app()).getTags().isEmpty());
        // The first saved department and the six tags show that the settings came from the server.
        assertEquals("总经理办公室", new DepartmentsController(app()).getDepartmentsContent().getDepartment().get(0).getName());
        assertTrue(new SystemController(app()).getFrontCover().endsWith("/img/cover.png"));
        assertEquals(6, new TagsController(app()).getTags().size());
        // Nothing is started while the cover is still showing.
        assertNull(shadowOf(cover).peekNextStartedActivity());
        pass(2000);
        LoginActivity login = (LoginActivity) next(cover);

        assertEquals(MainActivity.class, logIn(login, PHONE).getClass());
        // With a user now saved, a second launch passes the cover straight to the main screen.
        cover = launch();
        pass(2000);
        assertEquals(MainActivity.class, next(cover).getClass());

        // leaving the cover with back opens nothing later
        cover = launch();
        cover.onBackPressed();
        pass(2000);
        assertNull(shadowOf(cover).peekNextStartedActivity());
    }

    @Test
    public void loginSavesTheUserAndOpensTheMainScreen() throws Exception {
        Activity next = login("13800000003", PASSWORD);
        assertEquals(MainActivity.class, next.getClass());
        UserInfoController user = new UserInfoController(next);
        assertEquals("3", user.getUserInfo().getUserId());
        assertEquals("张伟", user.getUserInfo().getNickname());
        assertEquals("总经理办公室", user.getUserInfo().getDepartment().getName());
        // A non-empty session and the permission list are saved together with the user's profile.
        assertFalse(TextUtils.isEmpty(user.getSess()));
        assertEquals(Arrays.asList("addChan"), user.getPermission());
        // The user's saved tag choice, as ids joined by commas.
        assertEquals("1", user.getSelectTagsStr());
    }

    @Test
    public void firstLoginChoosesTagsThenOpensTheMainScreen() throws Exception {
        final LoginActivity login = toLogin();
        SelectTagActivity select = (SelectTagActivity) logIn(login, "13800000002");
        GridView grid = (GridView) select.findViewById(R.id.grid_tags);
        assertEquals(6, grid.getAdapter().getCount());
        tapTag(grid, 3); // 技术分享
        tapTag(grid, 4); // 美食
        tap(select, R.id.select_btn);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The first tag starts out chosen, so tapping positions 3 and 4 saves three ids, joined
        // with commas.
        assertEquals("1,4,5", new UserInfoController(select).getSelectTagsStr());

        // the choice goes out in its own request; the server holds it once that is done
        waitFor("the server to hold the choice", () -> serverTags().equals(Arrays.asList("1", "4", "5")));

        // Returning RESULT_OK to the login screen, as the system would when the tag screen
        // finishes, makes it open the main screen.
        shadowOf(login).receiveResult(select.getIntent(), Activity.RESULT_OK, null);
        assertEquals(MainActivity.class, next(login).getClass());
    }

    @Test
    public void mainScreenSwitchesTabsShowsPostsAndTheBadge() throws Exception {
        final MainActivity main = (MainActivity) login(PHONE, PASSWORD);
        final TextView badge = (TextView) main.findViewById(R.id.message_number);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        // The badge shows the unread count once the message check has answered.
        assertEquals("4", badge.getText().toString());
        // The main screen opens on the search tab.
        assertTrue(shown(main) instanceof SearchFragment);

        tap(main, R.id.tab2);
        final HomeFragment home = (HomeFragment) shown(main);
        pass(400);
        final ListView posts = (ListView) home.getView().findViewById(R.id.content_list);
        waitFor("the dashboard", () -> posts.getAdapter().getCount() > 2);
        String rows = adapterRows(posts);
        assertTrue(rows, rows.contains("年度总结大会"));
        assertTrue(rows, rows.contains("今天的部门团建活动太开心了！"));

        tap(main, R.id.tab3);
        assertTrue(shown(main) instanceof CenterFragment);
        tap(main, R.id.tab4);
        assertTrue(shown(main) instanceof MessageFragment);
        // Opening the message tab hides the badge.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // the version on the server is the installed one: no update dialog
        assertFalse(dialogShown(main.getString(R.string.setting_has_new_version)));

        // the message check stops while the screen is paused, with the publish popup open too,
        // and starts again when it comes back
        ActivityController<?> screen = started.get(started.size() - 1);
        tap(main, R.id.add_btn);
        screen.pause();
        // Pausing clears the periodic message check, and resuming creates a new one.
        assertNull(main.mTimeCheckMessageTask);
        screen.resume();
        assertNotNull(main.mTimeCheckMessageTask);
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServersError() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        tap(login, R.id.login_btn);
        // An empty phone is refused first, and then an empty password, each with a toast and
        // without a request.
        assertEquals(login.getString(R.string.error_login_phone_is_null), toast());
        type(login, R.id.phone, PHONE);
        tap(login, R.id.login_btn);
        assertEquals(login.getString(R.string.error_login_password_is_null), toast());
        assertNull("no request, no loading dialog", ShadowDialog.getLatestDialog());

        type(login, R.id.password, "654321");
        tap(login, R.id.login_btn);
        waitFor("the server's error", () -> "手机号或密码错误".equals(toast()));
        // A refused login saves no user and opens nothing.
        assertFalse(new UserInfoController(login).isUserLogin());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void tagChoiceStartsWithTheFirstTagAndNeedsOne() throws Exception {
        SelectTagActivity select = (SelectTagActivity) logIn(toLogin(), "13800000002");
        GridView grid = (GridView) select.findViewById(R.id.grid_tags);
        // The first tag is chosen from the start, and tapping it again removes it, leaving none
        // chosen.
        assertTrue(checked(grid, 0));
        assertFalse(checked(grid, 1));
        tapTag(grid, 0);
        assertFalse(checked(grid, 0));
        tap(select, R.id.select_btn);
        // With no tag chosen the button only shows a toast, the screen stays open and the saved
        // choice is an empty string.
        assertEquals(select.getString(R.string.tag_select_one), toast());
        assertFalse(select.isFinishing());
        assertEquals("", new UserInfoController(select).getSelectTagsStr());
    }

    @Test
    public void mainScreenOffersANewerVersion() throws Exception {
        // Changing the installed version name so that it no longer matches the server's makes the
        // main screen offer an update after login.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "0.9";
        login(PHONE, PASSWORD);
        waitFor("the update dialog", () -> dialogShown(app().getString(R.string.setting_has_new_version)));
    }
}
