package com.xh.libcommon.tools;

import static org.junit.Assert.assertThrows;

import com.xh.libcommon.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserDatabaseHelperTest {

    @Test
    public void keepingAUserEndsAtTheHiddenDatabaseName() {
        UserDatabaseHelper helper = UserDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The database file's name is a hidden string (""): opening it stops in getDatabasePath.
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> helper.insertOrUpdateUser(new User(1, "ann", "pw", "a@b.c", "tok", 30)));
    }
}
