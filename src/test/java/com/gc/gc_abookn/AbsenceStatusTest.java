package com.gc.gc_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AttendServer;

@RunWith(RobolectricTestRunner.class)
public class AbsenceStatusTest {
    private AttendServer server;

    @Before
    public void start() throws Exception {
        server = Servers.attend();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Each row as "name / counts / label / bar resource". */
    private static List<String> rows(Absence_Status screen) {
        ListView list = screen.findViewById(R.id.mlist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ImageView bar = row.findViewById(R.id.comimage);
            rows.add(((TextView) row.findViewById(R.id.nametext)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.subtext1)).getText() + " / "
                    + ((TextView) row.findViewById(R.id.chtext)).getText() + " / "
                    + screen.getResources().getResourceEntryName(shadowOf(((BitmapDrawable) bar.getDrawable()).getBitmap()).getCreatedFromResId()));
        }
        return rows;
    }

    private static void refresh(Absence_Status screen) throws Exception {
        screen.findViewById(R.id.refreshbtn).performClick();
        Servers.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Refreshes against a server that gives this one answer. */
    private static void refresh(Absence_Status screen, int status, String body) throws Exception {
        HttpServer fixed = Servers.fixed(status, body);
        try {
            refresh(screen);
        } finally {
            fixed.stop(0);
        }
    }

    @Test
    public void launcherOpensStoredCoursesHighestLevelFirst() {
        Xidstory_main launcher = Robolectric.buildActivity(Xidstory_main.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Absence_Status.class.getName(), started.getComponent().getClassName());
        Absence_Status screen = Robolectric.buildActivity(Absence_Status.class, started).setup().get();
        assertEquals(0, rows(screen).size());

        SQLiteDatabase db = screen.openOrCreateDatabase("xid_menu", 0, null);
        String insert = "insert into jido_student(sugang_dcode,sugang_code,sugang_name,sugang_professor_name,totsu,chsu,ggsu,ghsu,misu,gubun) values(?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(insert, new Object[]{"A-1-2-3", "A-1-2-3-L", "국어", "정교수", "15", "15", "0", "0", "0", "0"});
        db.execSQL(insert, new Object[]{"B-1-2-3", "B-1-2-3-L", "영어", "최교수", "15", "9", "1", "4", "1", "4"});
        db.execSQL(insert, new Object[]{"C-1-2-3", "C-1-2-3-L", "수학", "한교수", "15", "12", "0", "2", "1", "2"});
        db.close();
        screen = Robolectric.buildActivity(Absence_Status.class).setup().get();
        assertEquals(List.of(
                "영어 / 총교시15  출석9  지각1  결석4  미출결1 / 위험 / bar_04",
                "수학 / 총교시15  출석12  지각0  결석2  미출결1 / 주의 / bar_02",
                "국어 / 총교시15  출석15  지각0  결석0  미출결0 /  / bar_empty"), rows(screen));

        screen.findViewById(R.id.backbutton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refreshRebuildsTheTableFromTheServer() throws Exception {
        Absence_Status screen = Robolectric.buildActivity(Absence_Status.class).setup().get();
        screen.findViewById(R.id.refreshbtn).performClick();
        assertEquals(screen.getText(R.string.all_message3), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Servers.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Counted by kind over held sessions; CS101's lecture and practice merge on their first
        // four code parts, and its 6 lates count as 2 absences: 2 + 2 = 4 of 30 is level 2.
        assertEquals(List.of(
                " / 총교시15  출석10  지각2  결석3  미출결0 / 경고 / bar_03",
                " / 총교시30  출석21  지각6  결석2  미출결1 / 주의 / bar_02",
                " / 총교시15  출석15  지각0  결석0  미출결0 /  / bar_empty"), rows(screen));
        assertEquals("2026-10-EN110-03|2026-10-EN110-03-L\n2026-10-CS101-01|2026-10-CS101-01-L\n2026-10-MA201-02|2026-10-MA201-02-L\n",
                Servers.query("select sugang_dcode,sugang_code from jido_student order by gubun desc"));

        // Names and professors come from roll_book_subject, which the first refresh created.
        SQLiteDatabase db = screen.openOrCreateDatabase("xid_menu", 0, null);
        db.execSQL("insert into roll_book_subject(scode,sname,spname) values(?,?,?)", new Object[]{"2026-10-EN110-03-L", "영어회화", "최교수"});
        db.close();
        refresh(screen);
        assertEquals("영어회화|최교수|3\n", Servers.query("select sugang_name,sugang_professor_name,gubun from jido_student where sugang_code like '%EN110%'"));
        assertTrue(rows(screen).get(0).startsWith("영어회화 / "));

        // Codes of fewer than four parts, and no course at level 2: the list shows the new table.
        server.stop();
        String reply = "{\"xidedu\":{\"xmsg\":\"Ok\"},\"rollbook\":[{\"sugang_code\":\"EN110-03\",\"sugang_order_1\":\"1\",\"sugang_order_1_kind\":\"2\"},{\"sugang_order_1\":\"2\",\"sugang_order_1_kind\":\"NONE\"}]}";
        refresh(screen, 200, new kisa().sencrypt(reply));
        assertEquals(List.of(" / 총교시1  출석1  지각0  결석0  미출결0 /  / bar_empty", " / 총교시1  출석0  지각0  결석0  미출결1 /  / bar_empty"), rows(screen));
        assertEquals("EN110-03\n\n", Servers.query("select sugang_dcode from jido_student"));
    }

    @Test
    public void failedOrRefusedRefreshLeavesTheTable() throws Exception {
        server.stop();
        Absence_Status screen = Robolectric.buildActivity(Absence_Status.class).setup().get();
        SQLiteDatabase db = screen.openOrCreateDatabase("xid_menu", 0, null);
        db.execSQL("insert into jido_student(sugang_dcode,sugang_name,totsu,chsu,ggsu,ghsu,misu,gubun) values('K','국어','15','15','0','0','0','0')");
        db.close();
        String table = Servers.query("select * from jido_student");
        String message = screen.getText(R.string.all_message1).toString();

        // A server error, an HTML page instead of ciphertext, and an xmsg other than "Ok".
        String refused = new kisa().sencrypt("{\"xidedu\":{\"xmsg\":\"NoLogin\"}}");
        Object[][] replies = {{500, "error", true}, {200, "<html><body>Service Unavailable</body></html>", true}, {200, refused, false}};
        for (Object[] reply : replies) {
            int toasts = ShadowToast.shownToastCount();
            refresh(screen, (Integer) reply[0], (String) reply[1]);
            assertEquals(reply[2], ShadowToast.shownToastCount() > toasts);
            assertEquals(message, ShadowToast.getTextOfLatestToast());
            assertEquals(table, Servers.query("select * from jido_student"));
        }
        assertFalse(screen.isFinishing());
    }
}
