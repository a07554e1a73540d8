/*
 * Parses a menu JSON string into drawer data. An optional user object sets the name, the image and
 * the logged-in state. An optional account_urls object sets three URLs only when all three are
 * present. The "header" and "footer" arrays then become two parallel lists: group items, and each
 * item's child list or null. A log-out item is appended last. The constructor catches any
 * JSONException and prints it, so a failed parse keeps whatever was added before the failure.
 */
package com.cyronor;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object holds the parsed values of json content in the menu. You can create this object with a Json content by creating an instance.
 */

public class MenuData {
    private String username, profileImage, loginUrl, logoutUrl, registerUrl;
    private boolean loggedIn;
    private ArrayList<CustomMenuItem> menuItems;
    private ArrayList<Object> subMenuItems;
    private Context mContext;

    public MenuData(String jsonContent, Context context) {

        try {
            // The lists are created before parsing, so the getters return lists even when parsing
            // fails.
            menuItems = new ArrayList<CustomMenuItem>();
            subMenuItems = new ArrayList<Object>();
            mContext = context;
            // The context must be set before parse, which reads the log-out label from resources.
            parse(jsonContent);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void parse(String jsonContent) throws JSONException {

        JSONObject jObj = new JSONObject(jsonContent);

        // isNull is true both for a missing key and for a JSON null.
        if (!(jObj.isNull("user"))) {
            JSONObject user = (JSONObject) jObj.get("user");
            if (!user.isNull("user_name"))
                this.username = (String) user.get("user_name");
            else
                System.out.println("Username can not be null in the received json.");

            if (!user.isNull("image_url"))
                this.profileImage = (String) user.get("image_url");
            else
                this.profileImage = null;

            // loggedIn becomes true whenever a user object is present, even if user_name is
            // missing.
            this.loggedIn = true;
        }

        else {
            this.username = null;
            this.profileImage = null;
            this.loggedIn = false;
        }

        if (!(jObj.isNull("account_urls"))) {
            JSONObject accounts = (JSONObject) jObj.get("account_urls");
            // All or nothing: if any of the three URLs is missing, none is set and all three stay
            // null.
            if (!accounts.isNull("login") && !accounts.isNull("logout")
                    && !accounts.isNull("register")) {
                this.loginUrl = (String) accounts.get("login");
                this.logoutUrl = (String) accounts.get("logout");
                this.registerUrl = (String) accounts.get("register");
            } else
                Log.w("Json parsing",
                        "Account information can not be null in the received json.");
        }
        // Header rows are added before footer rows. Both keys are required, because a missing key
        // makes get throw and ends the parse.
        getMenuItemsForSection(jObj, "header");
        getMenuItemsForSection(jObj, "footer");

        // The label comes from resources. logoutUrl may still be null, and the matching null child
        // entry keeps the two lists the same length.
        CustomMenuItem newItem = new CustomMenuItem(mContext.getString(R.string.log_out),
                this.getLogoutUrl(), true);
        menuItems.add(newItem);
        subMenuItems.add(null);

    }

    private void getMenuItemsForSection(JSONObject json, String key) throws JSONException {

        JSONArray sectionArray = (JSONArray) json.get(key);

        for (int i = 0; i < sectionArray.length(); i++) {
            // A fresh list is made for each row. It is replaced by null when the row has no
            // "items", so the adapter reports 0 children for that row.
            ArrayList<CustomMenuItem> subMenuItemsArray = new ArrayList<CustomMenuItem>();
            JSONObject row = sectionArray.getJSONObject(i);
            String label = (String) row.get("title");
            String url = (String) row.get("url");
            if (!row.isNull("items")) {
                JSONArray subMenuItems = (JSONArray) row.get("items");
                for (int j = 0; j < subMenuItems.length(); j++) {
                    JSONObject subRow = subMenuItems.getJSONObject(j);
                    String subRowLabel = (String) subRow.get("title");
                    String subRowUrl = (String) subRow.get("url");
                    // Sub-items are always flagged as top section.
                    CustomMenuItem newSubItem = new CustomMenuItem(subRowLabel, subRowUrl, true);
                    subMenuItemsArray.add(newSubItem);
                }
            } else
                subMenuItemsArray = null;

            // The flag depends only on the key. For any key other than "header" or "footer", the
            // loop breaks at the first row and adds nothing.
            boolean isTopSectionItem;

            if (key.equals("header"))
                isTopSectionItem = true;

            else if (key.equals("footer"))
                isTopSectionItem = false;

            else {
                Log.w("Json parsing", "Item section must be \"header\" or \"footer\"");
                break;
            }

            CustomMenuItem newItem = new CustomMenuItem(label, url, isTopSectionItem);
            menuItems.add(newItem);
            // Adding to both lists at the same index keeps menuItems and subMenuItems aligned for
            // the adapter.
            subMenuItems.add(subMenuItemsArray);
        }
    }

    public ArrayList<CustomMenuItem> getMenuItems() {
        return menuItems;
    }

    public ArrayList<Object> getSubMenuItems() {
        return subMenuItems;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
