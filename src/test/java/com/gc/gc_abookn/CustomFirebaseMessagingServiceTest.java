package com.gc.gc_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void reset() {
        Xidstory_main.xidid = null;
        Xidstory_main.list = Xidstory_main.list1 = Xidstory_main.pblist = null;
    }

    /** Hands the service a message with these data keys and values, as Firebase does. */
    static void receive(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender");
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    private void onTop(String activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** "title / text / activity opened" of a posted notification. */
    private String shown(int id) {
        Notification n = shadowOf(notifications).getNotification(id);
        if (n == null) return null;
        String opens = n.contentIntent == null ? "" : shadowOf(n.contentIntent).getSavedIntent().getComponent().getShortClassName();
        return n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT) + " / " + opens;
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        return found;
    }

    @Test
    public void attendPostsAlertOpeningNoticesOrMain() throws Exception {
        receive("gubun", "attend", "plevel", "2", "msg", URLEncoder.encode("결석 경고", "UTF-8"));
        assertEquals("전자출결:알림 / 결석 경고 / .GNotice", shown(0));
        // "%" followed by no hex digits can't be URL-decoded: the raw value is shown.
        receive("gubun", "attend", "plevel", "3", "msg", "출석률 50%");
        assertEquals("전자출결:알림 / 출석률 50% / .Xidstory_main", shown(0));
        // A notification part ("gcm.n.e") with a title and no body.
        Bundle titled = new Bundle();
        String[] keys = {"gcm.n.e", "1", "gcm.n.title", "출결", "gubun", "attend", "plevel", "2", "msg", "late"};
        for (int i = 0; i < keys.length; i += 2) titled.putString(keys[i], keys[i + 1]);
        Robolectric.setupService(CustomFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(titled));
        assertEquals("전자출결:알림 / late / .GNotice", shown(0));
    }

    @Test
    public void researchLoadsTheStoredUserAndPostsEvaluation() {
        receive("gubun", "research", "msg", "evaluate");
        assertEquals("강의평가 / evaluate / .classtab", shown(0));
        Servers.storeUser();
        receive("gubun", "research", "msg", "evaluate");
        assertEquals(Servers.STUDENT, Xidstory_main.xidid);
        assertEquals(2, Xidstory_main.studentgubun);
    }

    @Test
    public void hnoticeStoresOnceBadgesAndNotifies() throws Exception {
        String[] notice = {"gubun", "hnotice", "sfnum", "501", "usernm", URLEncoder.encode("휴강 안내", "UTF-8"), "msg", "3/4 class cancelled"};
        receive(notice);
        receive(notice);
        assertEquals("501|%ED%9C%B4%EA%B0%95+%EC%95%88%EB%82%B4|3%2F4+class+cancelled|0|null\n",
                Servers.query("select notice_num,subject,notice_contents,read_state,userid from hnoticedbs1"));
        Intent badge = lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE");
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        assertEquals("com.gc.gc_abookn.Xidstory_main", badge.getStringExtra("badge_count_class_name"));
        assertEquals("휴강 안내", lastBroadcast("com.gc.gc_abookn.Xidstory_main").getStringExtra("gubun"));
        assertEquals("스마트체크:쪽지 / 3/4 class cancelled / .hgrouptab", shown(0));
        assertEquals("501", shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent().getStringExtra("sfnum"));

        notifications.cancelAll();
        onTop("com.gc.gc_abookn.hgrouptab");
        receive("gubun", "hnotice", "sfnum", "502", "usernm", "exam", "msg", "room");
        assertEquals("502", lastBroadcast("com.gc.gc_abookn.hgrouptab2").getStringExtra("rno"));
        assertEquals("exam", Xidstory_main.pdid);
        assertNull(shown(0));
    }

    @Test
    public void rollCallStartNotifiesAndReadiesBluetooth() {
        Servers.storeUser();
        receive("gubun", "rollbook", "plevel", "5", "sfnum", "77", "pdid", "P1", "glnum", "G1", "device_gubun", "A");
        assertEquals("77\n", Servers.query("select rno from stmac_log"));
        assertEquals("전자출결 / 출석체크가 시작 되었습니다. / .chsangstu", shown(5284));
        Intent check = shadowOf(shadowOf(notifications).getNotification(5284).contentIntent).getSavedIntent();
        assertEquals("77|5|P1|G1|A", String.join("|", check.getStringExtra("sfnum"), check.getStringExtra("plevel"),
                check.getStringExtra("pdid"), check.getStringExtra("glnum"), check.getStringExtra("dgubun")));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        assertTrue(adapter.isEnabled());
        assertEquals(Servers.STUDENT, adapter.getName());
    }

    @Test
    public void rollCallEndCancelsOrTellsTheCheckScreen() {
        receive("gubun", "rollbook", "plevel", "5", "sfnum", "77");
        receive("gubun", "rollbook", "plevel", "6", "sfnum", "77");
        assertNull(shown(5284));

        onTop("com.gc.gc_abookn.chsangstu");
        receive("gubun", "rollbook", "plevel", "5", "sfnum", "78");
        assertNull(shown(5284));
        receive("gubun", "rollbook", "plevel", "6", "sfnum", "78");
        assertEquals("close", lastBroadcast("com.gc.gc_abookn.chsangstu.stucall").getStringExtra("gubun"));
        receive("gubun", "rollbook", "plevel", "7", "sfnum", "78");
        Intent planb = lastBroadcast("com.gc.gc_abookn.chsangstu.stucall");
        assertEquals("planb|78", planb.getStringExtra("gubun") + "|" + planb.getStringExtra("sfnum"));
    }

    @Test
    public void rollCallMessagesQueueForTheCheckScreen() {
        receive("gubun", "rollbook", "plevel", "8", "sfnum", "'77'", "usernm", "\"AA:BB\"");
        receive("gubun", "rollbook", "plevel", "28", "sfnum", "77", "usernm", "CC'DD", "wdate", "\"g1\"");
        receive("gubun", "rollbook", "plevel", "18", "usernm", "perm-3");
        receive("gubun", "rollbook", "plevel", "99");
        assertEquals(List.of("insert into stmac(rno ,mac_id) values(\"77\",\"AA:BB\");"), Xidstory_main.list);
        assertEquals(List.of("insert into stmacs(rno ,mac_id,mac_g1) values(\"77\",\"CCDD\",\"g1\");"), Xidstory_main.list1);
        assertEquals(List.of("perm-3"), Xidstory_main.pblist);
        assertEquals("전자출결:테스트 / 전자출결을 테스트를 위한 알림 입니다. / ", shown(0));
    }
}
