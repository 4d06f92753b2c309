/*
 * Tests LocalStore, a singleton bound to a Context by init. It covers settings read and written by
 * key. It also covers named files in the app's files directory, which can be appended to,
 * replaced, read and deleted, and whose age comes from their modification time.
 */
package com.lorleza.wlan.sdk.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorleza.wlan.sdk.settings.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The SDK's store: settings by key, report files the upload finds, and their age. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Init runs before every test because each test uses getInstance or the static helpers.
        LocalStore.init(context);
    }

    @Test
    public void settingsPersistInTheAppsPreferences() {
        LocalStore store = LocalStore.getInstance();
        assertNull(store.getString(Constants.SERVER_URL_KEY));
        store.putString(Constants.SERVER_URL_KEY, "http://127.0.0.1:8080");
        store.putInt("loginNo", 3);
        // Both values must survive re-initialising, so they are stored outside the singleton.
        LocalStore.init(context.getApplicationContext());
        assertEquals("http://127.0.0.1:8080", LocalStore.getInstance().getString(Constants.SERVER_URL_KEY));
        assertEquals(3, LocalStore.getInt("loginNo", 1));
        // A key that was never written gives back the default passed in, here 1.
        assertEquals(1, LocalStore.getInt("logoutNo", 1));
    }

    @Test
    public void reportFilesAppendAreListedAndExpire() throws Exception {
        String name = Constants.LOGIN_FILE_PREFIX;
        assertTrue("missing counts as expired", LocalStore.isExpired(name, 60000));
        LocalStore.writeBytes(name, "{\"a\":1}".getBytes(), true);
        LocalStore.writeBytes(name, "{\"b\":2}".getBytes(), true);
        assertArrayEquals("{\"a\":1}{\"b\":2}".getBytes(), LocalStore.readBytes(name));
        assertTrue(Arrays.asList(context.fileList()).contains(name));
        assertFalse(LocalStore.isOlderThan(name, 60000));

        // The file is backdated by 120 s. It is then older than 60 s, yet not expired under a 600
        // s limit, so both checks follow the file's age.
        context.getFileStreamPath(name).setLastModified(System.currentTimeMillis() - 120000);
        assertTrue(LocalStore.isOlderThan(name, 60000));
        assertFalse(LocalStore.isExpired(name, 600000));

        // save overwrites the file rather than appending to it, leaving only "new".
        LocalStore.getInstance().save(name, "new".getBytes());
        assertEquals("new", LocalStore.getInstance().readString(name));
        LocalStore.delete(name);
        assertFalse(LocalStore.exists(name));
        // Reading a deleted file gives null rather than an exception.
        assertNull(LocalStore.getInstance().readString(name));
    }
}
