// Stand-in for the chat service client's user info (io.rong.imlib.model.UserInfo): a user's id and name, as the app
// hands them to RongIM.refreshUserInfoCache. The kit's screens here draw no portraits, so the portrait is not kept.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private final String userId;
    private final String name;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
