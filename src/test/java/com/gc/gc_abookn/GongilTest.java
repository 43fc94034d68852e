package com.gc.gc_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.AttendServer;

@RunWith(RobolectricTestRunner.class)
public class GongilTest {
    private AttendServer server;

    @Before
    public void start() throws Exception {
        server = Servers.attend();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static gongil open(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), gongil.class)
                .putExtra("uid", uid).putExtra("uname", "김학생").putExtra("rnolist", new String[]{"1005", "2013"});
        return Robolectric.buildActivity(gongil.class, intent).setup().get();
    }

    @Test
    public void requestIsSentAndClosesTheScreen() throws Exception {
        gongil screen = open(Servers.STUDENT);
        assertEquals("김학생 (20260001)", ((TextView) screen.findViewById(R.id.maintext1)).getText().toString());
        Spinner category = screen.findViewById(R.id.u1);
        Spinner detail = screen.findViewById(R.id.u2);
        assertEquals(7, category.getAdapter().getCount());
        category.setSelection(1);
        Servers.await(() -> detail.getAdapter().getCount() == 2);
        detail.setSelection(1);
        Servers.await(() -> "예비군훈련".equals(detail.getSelectedItem()));

        screen.findViewById(R.id.sendbtn).performClick();
        Servers.await(screen::isFinishing);
        JSONObject sent = server.requests.get(0);
        assertEquals("{\"drid\":\"20260001\",\"device_gubun\":\"병역법 동원·소집\",\"dsayu\":\"예비군훈련\",\"drnoList\":[\"1005\",\"2013\"]}", sent.toString());
        assertNotNull(Xidstory_main.myCookieStoremain);
    }

    @Test
    public void noLoginOpensTheLoginScreenAndFailureCloses() throws Exception {
        gongil screen = open("19990000");
        screen.findViewById(R.id.sendbtn).performClick();
        Servers.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(loginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("prelogin", login.getStringExtra("mode"));
        assertFalse(screen.isFinishing());
        assertTrue(server.requests.isEmpty());

        server.stop();
        HttpServer failing = Servers.fixed(500, "error");
        try {
            gongil second = open(Servers.STUDENT);
            second.findViewById(R.id.sendbtn).performClick();
            Servers.await(second::isFinishing);
            assertEquals(second.getText(R.string.all_message1), ShadowToast.getTextOfLatestToast());
        } finally {
            failing.stop(0);
        }
    }
}
