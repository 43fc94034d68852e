package com.gc.gc_abookn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.AttendServer;

/** The stand-in server, a server with one fixed answer on its port, and waiting for loopj. */
final class Servers {
    static final String STUDENT = "20260001";

    static AttendServer attend() throws Exception {
        return new AttendServer(AttendServer.resourcePort(), "stubs/attend-data.json");
    }

    static HttpServer fixed(int status, String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", AttendServer.resourcePort()), 0);
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes(StandardCharsets.US_ASCII);
            ex.sendResponseHeaders(status, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Runs the main looper, where loopj posts its callbacks, until done (10 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The signed-in user as the login screen stores it. */
    static void storeUser() {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
        db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT);");
        db.execSQL("insert into xid_log2(xid_id,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun) values(?,?,?,?,?,?)",
                new Object[]{STUDENT, "pw", "김학생", "device1", "S1", "2"});
        db.close();
    }

    static String query(String sql, String... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("xid_menu", 0, null);
        Cursor c = db.rawQuery(sql, args);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) rows.append(i == 0 ? "" : "|").append(c.getString(i));
            rows.append('\n');
        }
        c.close();
        db.close();
        return rows.toString();
    }
}
