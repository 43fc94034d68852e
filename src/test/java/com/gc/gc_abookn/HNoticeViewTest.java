package com.gc.gc_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.AttendServer;

@RunWith(RobolectricTestRunner.class)
public class HNoticeViewTest {
    private AttendServer server;

    @Before
    public void start() throws Exception {
        server = Servers.attend();
        Xidstory_main.pssu = null;
        Servers.storeUser();
        CustomFirebaseMessagingServiceTest.receive("gubun", "hnotice", "sfnum", "501", "usernm", "exam", "msg", "room");
        CustomFirebaseMessagingServiceTest.receive("gubun", "hnotice", "sfnum", "502", "usernm", "quiz", "msg", "lab");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static hNoticeView open(String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), hNoticeView.class).putExtra("notice_num", number)
                .putExtra("subject", "exam").putExtra("wtime", "2026-12-16 10:00").putExtra("notice_content", "room 301").putExtra("gl_name", "CS");
        return Robolectric.buildActivity(hNoticeView.class, intent).setup().get();
    }

    private static String text(hNoticeView screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readingReportsTheNoticeAndOpensReply() throws Exception {
        // Another user on this device holds the same notice; it stays unread.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
        db.execSQL("insert into hnoticedbs1(notice_num,read_state,userid) values('501','0','20260002')");
        db.close();
        hNoticeView screen = open("501");
        assertEquals("exam|2026-12-16 10:00|room 301", text(screen, R.id.nowriter) + "|" + text(screen, R.id.notime) + "|" + text(screen, R.id.nocontent));
        Servers.await(() -> Xidstory_main.pssu != null);
        assertEquals("1", Xidstory_main.pssu);
        assertTrue(server.reads.contains(Servers.STUDENT + "/501"));
        assertEquals("501|1|prof_lee|010-2345-6789\n502|0|null|null\n501|0|null|null\n", Servers.query("select notice_num,read_state,wuid,wutel from hnoticedbs1"));

        View reply = screen.findViewById(R.id.rokbutton);
        assertEquals(View.VISIBLE, reply.getVisibility());
        reply.performClick();
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(HNoticeWrite.class.getName() + "|501", write.getComponent().getClassName() + "|" + write.getStringExtra("notice_num"));
    }

    @Test
    public void offlineSendsNothingAndGroupNoticeHidesReply() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
        db.execSQL("update hnoticedbs1 set g_num='0'");
        db.close();

        hNoticeView screen = open("501");
        assertEquals(screen.getText(R.string.chmsg_str4), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.rokbutton).getVisibility());
        assertTrue(server.reads.isEmpty());
        assertEquals("0\n0\n", Servers.query("select read_state from hnoticedbs1"));
    }

    @Test
    public void failedReportShowsTheMessage() throws Exception {
        server.stop();
        HttpServer failing = Servers.fixed(500, "error");
        try {
            int toasts = ShadowToast.shownToastCount();
            hNoticeView screen = open("501");
            Servers.await(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(screen.getText(R.string.all_message1), ShadowToast.getTextOfLatestToast());
            assertEquals("0\n0\n", Servers.query("select read_state from hnoticedbs1"));
        } finally {
            failing.stop(0);
        }
    }
}
