/*
 * Singleton that persists the user's login and verification state as the MyState name. setMyState
 * logs, writes storage, then sets the field. getMyState reads storage, using the field only as the
 * default when nothing is stored, and maps the text back to a constant.
 */
package com.fenvonix.fastprint.manager;

import android.util.Log;

import app.util.SpUtils;

public class UserStatus {

    private final String USER_STATE_SP_KEY = "USER_STATE_SP_KEY";
    private MyState myState = MyState.NOT_LOGGED_IN;

    public MyState getMyState() {

        // Before any write, the default is the field's initial NOT_LOGGED_IN.
        String storedState = SpUtils.getDefault().getString(USER_STATE_SP_KEY, myState.toString());
        if (storedState.equals(MyState.NOT_LOGGED_IN.toString())) {
            return MyState.NOT_LOGGED_IN;
        } else if (storedState.equals(MyState.NOT_CERTIFIED.toString())) {
            return MyState.NOT_CERTIFIED;
        } else if (storedState.equals(MyState.CERTIFIED_ING.toString())) {
            return MyState.CERTIFIED_ING;
        } else if (storedState.equals(MyState.CERTIFIED_COMPLETE.toString())) {
            return MyState.CERTIFIED_COMPLETE;
        } else if (storedState.equals(MyState.CERTIFIED_FAIL.toString())) {
            return MyState.CERTIFIED_FAIL;
        } else {
            // Unrecognised stored text falls back to NOT_LOGGED_IN.
            return MyState.NOT_LOGGED_IN;
        }
    }

    public void setMyState(MyState myState) {
        // A null argument throws here, before storage is touched.
        Log.i("test", "设置用户状态为:" + myState.toString());
        SpUtils.getDefault().putString(USER_STATE_SP_KEY, myState.toString());
        this.myState = myState;
    }

    private static final UserStatus ourInstance = new UserStatus();

    public static UserStatus getInstance() {
        return ourInstance;
    }

    private UserStatus() {
    }


}
