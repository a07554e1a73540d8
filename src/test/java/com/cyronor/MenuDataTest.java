package com.cyronor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the menu JSON and of the drawer adapter that shows it. */
@RunWith(RobolectricTestRunner.class)
public class MenuDataTest {

    static MenuData parse(String json) {
        return new MenuData(json, RuntimeEnvironment.getApplication());
    }

    @Test public void userAndAccountUrls() {
        // Any user object logs in, even without a name or picture; the account urls are kept only
        // when all three are there.
        MenuData data = parse("{\"user\":{},\"account_urls\":{\"login\":\"/in\",\"logout\":\"/out\"},"
            + "\"header\":[],\"footer\":[]}");
        assertTrue(data.isLoggedIn());
        assertNull(data.getUsername());
        assertNull(data.getProfileImage());
        assertNull(data.getLoginUrl());
        assertNull(data.getLogoutUrl());

        data = parse("{\"user\":null,\"account_urls\":{\"login\":\"/in\",\"logout\":\"/out\","
            + "\"register\":\"/up\"},\"header\":[],\"footer\":[]}");
        assertFalse(data.isLoggedIn());
        assertEquals("/in", data.getLoginUrl());
        assertEquals("/up", data.getRegisterUrl());
        // The log-out row is always there, last, with the logout url and no sub-items.
        CustomMenuItem logOut = data.getMenuItems().get(0);
        assertEquals("Log out", logOut.getLabel());
        assertEquals("/out", logOut.getUrl());
        assertNull(data.getSubMenuItems().get(0));
    }

    @Test public void headerRowsComeBeforeFooterRowsWithTheirSubItems() {
        MenuData data = parse("{\"footer\":[{\"title\":\"Help\",\"url\":\"/help\"}],"
            + "\"header\":[{\"title\":\"Shop\",\"url\":\"/shop\",\"items\":"
            + "[{\"title\":\"Sale\",\"url\":\"/sale\"}]},{\"title\":\"News\",\"url\":\"/news\",\"items\":null}]}");
        String[] labels = {"Shop", "News", "Help", "Log out"};
        boolean[] top = {true, true, false, true};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], data.getMenuItems().get(i).getLabel());
            assertEquals(top[i], data.getMenuItems().get(i).isTopSectionItem());
        }
        @SuppressWarnings("unchecked")
        ArrayList<CustomMenuItem> shop = (ArrayList<CustomMenuItem>) data.getSubMenuItems().get(0);
        assertEquals("/sale", shop.get(0).getUrl());
        assertEquals(1, shop.size());
        assertNull(data.getSubMenuItems().get(1));
    }

    @Test public void jsonThatFailsKeepsTheRowsBeforeIt() {
        // A row without a url ends the parse: the rows before it stay, the log-out row is missing.
        MenuData data = parse("{\"header\":[{\"title\":\"Home\",\"url\":\"/home\"},{\"title\":\"Bad\"}],"
            + "\"footer\":[{\"title\":\"Help\",\"url\":\"/help\"}]}");
        assertEquals(1, data.getMenuItems().size());
        assertEquals(1, data.getSubMenuItems().size());
        // A missing header skips the footer too; text that is no JSON gives an empty menu.
        assertEquals(0, parse("{\"footer\":[{\"title\":\"Help\",\"url\":\"/help\"}]}").getMenuItems().size());
        assertEquals(0, parse("not json").getMenuItems().size());
    }

    @Test public void adapterSpacesSectionsAndShowsSubItems() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuData data = parse("{\"header\":[{\"title\":\"Shop\",\"url\":\"/shop\",\"items\":"
            + "[{\"title\":\"Sale\",\"url\":\"/sale\"}]}],\"footer\":[{\"title\":\"Help\",\"url\":\"/help\"},"
            + "{\"title\":\"About\",\"url\":\"/about\"}]}");
        CustomExpandableListDrawerAdapter adapter = new CustomExpandableListDrawerAdapter(activity,
            data.getMenuItems(), data.getSubMenuItems());
        FrameLayout parent = new FrameLayout(activity);

        // The first footer row and the log-out row after the footer start a section: 60 px on top.
        int[] padding = new int[4];
        for (int i = 0; i < 4; i++) {
            View row = adapter.getGroupView(i, false, null, parent);
            padding[i] = row.findViewById(i == 1 || i == 2 ? R.id.bottomSectionItem
                : R.id.topSectionItem).getPaddingTop();
        }
        assertEquals(60, padding[1]);
        assertEquals(60, padding[3]);
        assertTrue(padding[2] != 60);

        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals(0, adapter.getChildrenCount(1));
        TextView sale = (TextView) adapter.getChildView(0, 0, true, null, parent)
            .findViewById(R.id.lblListItem);
        assertEquals("Sale", sale.getText().toString());
    }
}
