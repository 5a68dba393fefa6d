/*
 * Helpers the account tests share: freshPhone makes a phone number, addProfile stores a user with
 * a hashed password and a profile on the stub server, and localUser reads back the local row of
 * whoever is signed in.
 */
package com.dortanor.jianghu.activity;



import com.dortanor.jianghu.BaseActivity;
import com.dortanor.jianghu.TestSupport;
import com.dortanor.jianghu.c2sever.MD5EncodeUtil;
import com.dortanor.jianghu.entity.User;
import com.dortanor.jianghu.utils.DBUtils;

import java.util.Random;


/** Steps shared by the account job tests. */
public final class AccountSteps {
    private static final Random RANDOM = new Random();

    private AccountSteps() {
    }

    /** A mobile number no other test uses. */
    public static String freshPhone() {
        // The result is always 11 digits, because %08d zero-pads the draw from 0 to 99999999; a
        // draw of 4271 gives 13600004271.
        return String.format("136%08d", RANDOM.nextInt(100000000));
    }

    /** A user on the server with a profile; returns its id. */
    public static int addProfile(String phone, String password, boolean verified) throws Exception {
        return TestSupport.server().insert("user", "mobphone", phone, "password",
                MD5EncodeUtil.encodePassword(password), "idstate", verified, "nickname", "阿明", "sex", "男",
                "address", "浙江 杭州", "level", 3);
    }

    /** The signed-in user's local row. */
    public static User localUser(BaseActivity screen) {
        // Reads the current state's user id, queries rows with that userid and takes the first;
        // get(0) fails if no row matches.
        return DBUtils.getDatabase(screen).query(User.class, false,
                "userid=" + DBUtils.getCurrentState(DBUtils.getDatabase(screen)).getUserId(), null, null, null, null)
                .get(0);
    }
}
