/*
 * Handles incoming push messages: it URL-decodes a fixed set of data fields, then branches on the
 * raw "gubun" field to post notifications, update tables in the local SQLite database "xid_menu",
 * broadcast to screens of the app, or change Bluetooth state. onMessageReceived only picks a body
 * text and hands it, with the whole data map, to sendNotification, which does all the work. The
 * displayed text comes from the decoded "msg" field. State is shared with the rest of the app
 * through static fields of Xidstory_main (login values, pdid, pblist, list, list1), which are
 * written here and read elsewhere.
 */
package com.gc.gc_abookn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no instance fields, so everything a message needs lives in local variables, the "xid_menu"
 * database or Xidstory_main's statics.
 */
public class CustomFirebaseMessagingService extends FirebaseMessagingService {


    public CustomFirebaseMessagingService() {
    }

    /**
     * Called once per message. The data map is passed on whether or not a notification part
     * exists; without a body a fixed fallback text goes instead. An UnsupportedEncodingException
     * from the re-encoding in sendNotification is only printed here, so that message ends without
     * further steps.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String,String> bundle = remoteMessage.getData();
        // Logs every key of the data payload, which is the only input the dispatch below reads.
        for (String key : bundle.keySet()) {
            Log.e("TAG", "key: " + key);
        }

        try{
            if (remoteMessage.getData().size() > 0) {
                Log.e("TAG", "Message data payload: " + remoteMessage.getData());
            }

            // Both branches make the same call and differ only in the second argument.
            if (remoteMessage.getNotification() != null && remoteMessage.getNotification().getBody() != null) {
                Log.e("TAG", "Message data getNotification: ");
                sendNotification(bundle,remoteMessage.getNotification().getBody());
            }else{
                Log.e("TAG", "Message data getNotification: ");
                sendNotification(bundle,"메세지가 도착했습니다.");
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    /**
     * Create and show a notification for the received FCM message.
     */
    private void sendNotification(Map<String,String> bundle , String messageBody) throws UnsupportedEncodingException {
        // Every field starts as the empty string, so a key missing from the payload leaves "" and
        // the equals checks below simply fail rather than throwing; for example, a payload without
        // "gubun" matches no branch and nothing is shown.
        String gubun = "";
        String msg = "";
        String plevel="";
        String w_num="";
        String s_code="";
        String wdate="";
        String s_name="";
        String sf_num="";
        String usernm="";
        String dgubun ="";
        String pdid ="";
        String glnum="";
        // Logs the static value as it stands before the research or hnotice branches may reload it
        // from the database.
        Log.e("studentgubun",Integer.toString(Xidstory_main.studentgubun));

        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Builders below all post to "xidstory_channel", and on API 26+ a notification on a
        // channel that does not exist is not shown. Creating a channel whose id already exists
        // does not change its importance, so repeating this on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "xidstory_channel";
            String channelName = "xidstory_channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        // Each key sets at most one local; keys not listed are ignored, and a key that repeats
        // would leave its last value.
        for (String key : bundle.keySet()) {

            // "gubun" is stored undecoded, so it must match the branch literals exactly, e.g.
            // "attend" or "rollbook".
            if(key.equals("gubun")){ gubun=bundle.get(key); }

            // The try wraps one key at a time, so a malformed escape in one value only affects
            // that value. For example "a%20b" decodes to "a b", while "%zz" makes decode throw and
            // the catch keeps the raw "%zz".
            try{
                if(key.equals("msg")){
                    msg = URLDecoder.decode(bundle.get(key),"UTF-8");
                }
                if(key.equals("plevel")){ plevel=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("w_num")){
                    w_num=URLDecoder.decode(bundle.get(key),"UTF-8");
                }
                if(key.equals("s_code")){ s_code=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("wdate")){ wdate=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("s_name")){
                    s_name=URLDecoder.decode(bundle.get(key),"UTF-8");
                }
                // The payload keys "sfnum" and "device_gubun" feed the locals sf_num and dgubun,
                // whose names differ from the keys.
                if(key.equals("sfnum")){ sf_num=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("usernm")){ usernm=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("device_gubun")){ dgubun=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("pdid")){ pdid=URLDecoder.decode(bundle.get(key),"UTF-8"); }
                if(key.equals("glnum")){ glnum=URLDecoder.decode(bundle.get(key),"UTF-8"); }
            }catch (Exception e){
                // fall back to the raw value when it cannot be decoded
                if(key.equals("msg")){
                    msg = bundle.get(key);
                }
                // Same key-to-variable mapping as the try block, but assigning the undecoded
                // value.
                if(key.equals("plevel")){ plevel=bundle.get(key); }
                if(key.equals("w_num")){
                    w_num=bundle.get(key);
                }
                if(key.equals("s_code")){ s_code=bundle.get(key); }
                if(key.equals("wdate")){ wdate=bundle.get(key); }
                if(key.equals("s_name")){
                    s_name=bundle.get(key);
                }
                if(key.equals("sfnum")){ sf_num=bundle.get(key); }
                if(key.equals("usernm")){ usernm=bundle.get(key); }
                if(key.equals("device_gubun")){ dgubun=bundle.get(key); }
                if(key.equals("pdid")){ pdid=bundle.get(key); }
                if(key.equals("glnum")){ glnum=bundle.get(key); }
            }



        }

        // Logs each resolved field after decoding, which shows what the branches below will
        // compare.
        Log.e("gubun",gubun);
        Log.e("msg",msg);
        Log.e("plevel",plevel);
        Log.e("wnum",w_num);
        Log.e("scode",s_code);
        Log.e("wtime",wdate);
        Log.e("sname",s_name);
        Log.e("sfnum",sf_num);
        Log.e("usernm",usernm);
        Log.e("dgubun",dgubun);
        Log.e("pdid",pdid);
        Log.e("glnum",glnum);


        // Attendance notice: plevel "2" opens GNotice and any other value opens Xidstory_main,
        // both with gubun "5" and the same title.
        if(gubun.equals("attend")){

            if(plevel != null && plevel.equals("2")){

                Intent intent = new Intent(this, GNotice.class)
                        .putExtra("gubun", "5");

                // Intents built here share the action and request code 0. PendingIntent matching
                // ignores extras, so an existing PendingIntent for the same activity is reused,
                // and FLAG_UPDATE_CURRENT replaces its extras with these.
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"xidstory_channel")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("전자출결:알림")
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                // Id 0 is shared by the attend, research, hnotice and test notifications, so each
                // replaces whichever of them is still showing.
                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

            }else if(plevel!=null){

                Intent intent = new Intent(this,Xidstory_main.class)
                        .putExtra("gubun","5");

                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"xidstory_channel")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("전자출결:알림")
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

            }

        }else if(gubun.equals("research")){

            //xid_menu라는 데어터 베이스를 오픈한다.
            SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                    Activity.MODE_PRIVATE, null);
            // The table is created if absent so the query below works on a fresh install; only the
            // first row is read.
            db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT);");
            Cursor cursor = db.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);

            cursor.moveToFirst();

            // With an empty table the static login fields keep their previous values; otherwise
            // they are overwritten from the first stored row.
            if (cursor.getCount() > 0) {
                Xidstory_main.xidid =cursor.getString(0);
                Xidstory_main.xidpass = cursor.getString(1);
                Xidstory_main.xidname = cursor.getString(2);
                Xidstory_main.did=cursor.getString(3);
                Xidstory_main.USER_ID=cursor.getString(4);
                try{
                    // A non-numeric or null xid_sgubun is caught and leaves studentgubun
                    // unchanged.
                    Xidstory_main.studentgubun = Integer.parseInt(cursor.getString(5));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The cursor and database are closed before the notification is built; nothing below
            // this point in the branch touches the database.
            cursor.close();
            db.close();

            // The notification opens classtab with gubun "5" and shows the decoded msg under a
            // fixed title.
            Intent intent = new Intent(this,classtab.class)
                    .putExtra("gubun","5");

            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);

            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"xidstory_channel")
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle("강의평가")
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        }else if(gubun.equals("hnotice")){

            //xid_menu라는 데어터 베이스를 오픈한다.
            SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                    Activity.MODE_PRIVATE, null);
            // Same reload of the stored login row as in the research branch, done before the
            // insert below so that Xidstory_main.xidid is filled for the userid column.
            db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT);");
            Cursor cursor = db.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);

            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                Xidstory_main.xidid =cursor.getString(0);
                Xidstory_main.xidpass = cursor.getString(1);
                Xidstory_main.xidname = cursor.getString(2);
                Xidstory_main.did=cursor.getString(3);
                Xidstory_main.USER_ID=cursor.getString(4);
                try{
                    Xidstory_main.studentgubun = Integer.parseInt(cursor.getString(5));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            cursor.close();
            db.close();

            // 기준의 db를 오픈하여
            db = openOrCreateDatabase("xid_menu", Activity.MODE_PRIVATE, null);
            // Stores received notices. read_state '0' marks unread, and notice_num carries the
            // payload's "sfnum".
            db.execSQL("CREATE TABLE if not exists hnoticedbs1 (sun INTEGER PRIMARY KEY AUTOINCREMENT,subject TEXT,g_num TEXT,gl_num TEXT,gl_name TEXT,deadline TEXT,notice_num TEXT,notice_contents TEXT,read_state TEXT,userid TEXT,wuid TEXT,wutel TEXT,server TEXT)");

            // 이미 저장된 공지사항인지 확인한다.
            cursor = db.rawQuery("select * from hnoticedbs1 where notice_num=?", new String[]{sf_num});
            // The lookup by notice_num removes duplicates: a repeated push with the same sfnum
            // inserts nothing, but still refreshes the badge and notifies below.
            cursor.moveToFirst();

            /*
				usernm = 공지사항 제목
				msg = 공지 사항 내용
				sf_num = notice_num
		    */

            if (cursor.getCount() == 0) {
                // insert 쿼리를 날린다.
                db.execSQL(
                        "insert into hnoticedbs1(notice_num,subject,deadline,notice_contents,read_state,userid) values(?,?,?,?,'0',?);",
                        new Object[]{
                                sf_num,
                                URLEncoder.encode(usernm,"UTF-8"),
                                wdate,
                                URLEncoder.encode(msg,"UTF-8"),
                                String.valueOf(Xidstory_main.xidid)});

            }
            // The insert stores the title and body URL-encoded again after they were decoded
            // above, so readers of this table must decode them.
            cursor.close();

            // 공지사항 읽지 않은 수를 가져가는 쿼리를 날려야 함.
            int cnt = 0;
            // The badge count is the number of unread rows. For example, two older unread notices
            // plus this new one gives cnt 3.
            cursor = db.rawQuery("select * from hnoticedbs1 where read_state='0'", null);
            cursor.moveToFirst();
            cnt = cursor.getCount();
            cursor.close();

            // The badge is set by broadcast with the package and launcher activity names; only
            // launchers that listen for this action show it.
            Intent intent1 = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            // 보여지는 런처의 패키지명.
            intent1.putExtra("badge_count_package_name","com.gc.gc_abookn");
            // 보여지는 런처의 클래스 명 → Badge를 표시할 App의 첫 Activity Full-Name
            intent1.putExtra("badge_count_class_name","com.gc.gc_abookn.Xidstory_main");
            // 숫자
            intent1.putExtra("badge_count",cnt);
            // 전송
            sendBroadcast(intent1);

            // Logs the badge number after the broadcast.
            Log.e("badge",Integer.toString(cnt));

            // db close
            db.close();

            // These flags pick one of three ways to deliver the notice, based on which screen is
            // in front.
            boolean isInPush = false; // 대기방에 들어가있는지 여부
            boolean isHgroupInPush = false;

            // 이제 현재 activity의 app을 확인하는 방법.
            ActivityManager am=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            //TaskInfo 가져오기
            List< ActivityManager.RunningTaskInfo > Info=am.getRunningTasks(1);
            //최상위에 있는 Activity 정보 가져오기
            if(Info!=null && Info.size()>0){
                // getRunningTasks has been deprecated since API 21 and there returns at most the
                // caller's own tasks, so only the app's own screens are matched here.
                String topAc=Info.get(0).topActivity.getClassName();
                if(topAc.equals("com.gc.gc_abookn.hgrouptab")){
                    isHgroupInPush=true;
                }else if(topAc.equals("com.gc.gc_abookn.hnoticechatsang")){
                    isInPush = true;
                }
            }
            // Xidstory_main is always told about the notice, with its title in "gubun", whichever
            // path follows.
            Intent intent;
            intent = new Intent("com.gc.gc_abookn.Xidstory_main");
            intent.putExtra("gubun",usernm);
            sendBroadcast(intent);

            // When the chat screen is in front it gets the title by broadcast and no notification
            // is posted.
            if(isInPush){
                intent = new Intent("com.gc.gc_abookn.hnoticechatsang.stucall");
                intent.putExtra("gubun",usernm);
                sendBroadcast(intent);
            }else if(isHgroupInPush){
                // When the group tab is in front, the title is left in the static pdid and the
                // notice number is broadcast as "rno", again with no notification.
                Xidstory_main.pdid=usernm;

                intent = new Intent("com.gc.gc_abookn.hgrouptab2");
                intent.putExtra("gubun","getpush");
                intent.putExtra("rno",sf_num);
                sendBroadcast(intent);
            }else{

                // Otherwise a notification opens hgrouptab with the notice number, showing msg as
                // its text.
                intent = new Intent(this,hgrouptab.class);
                intent.putExtra("sfnum",sf_num);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"xidstory_channel")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("스마트체크:쪽지")
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

            }
        }else if(gubun.equals("rollbook")) {
            // hoper_run is set when the system Bluetooth permission dialog or chsangstu is on top;
            // isEchsang covers the five chsang screens. Both stay false when the task list is
            // empty.
            boolean hoper_run= false;
            boolean isEchsang= false;

            ActivityManager am=(ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            //TaskInfo 가져오기
            List<ActivityManager.RunningTaskInfo> Info=am.getRunningTasks(1);
            //최상위에 있는 Activity 정보 가져오기
            if(Info!=null && Info.size()>0){
                String toparac=Info.get(0).topActivity.getClassName();
                if(toparac.equals("com.android.settings.bluetooth.RequestPermissionActivity")){
                    hoper_run=true;
                }
                if(toparac.equals("com.gc.gc_abookn.chsangstu")){
                    hoper_run = true;
                }
                if(toparac.equals("com.gc.gc_abookn.chsang")
                        || toparac.equals("com.gc.gc_abookn.chsang1")
                        || toparac.equals("com.gc.gc_abookn.chsang11")
                        || toparac.equals("com.gc.gc_abookn.chsang2")
                        || toparac.equals("com.gc.gc_abookn.chsang3")){
                    isEchsang = true;
                }
            }

            // For plevel "5" the request number is recorded in stmac_log first, whatever screen is
            // on top, and even when nothing is shown later.
            if(plevel.equals("5")){
                // stmac_log에 요청 번호(rno)를 기록한다.

                SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                        Activity.MODE_PRIVATE, null);
                String pushsql="";

                db.execSQL("create table if not exists stmac_log(sun INTEGER PRIMARY KEY AUTOINCREMENT,rno TEXT,mac_id TEXT,mac_g1 TEXT,mac_g2 TEXT);");
                pushsql="insert into stmac_log(rno) values(?);";

                db.execSQL(pushsql, new Object[]{sf_num});
                Log.e("PUSHSQL",pushsql);

                db.close();

            }


            // A start request shows UI only when neither flag is set. On API 29+, where starting
            // activities from the background is restricted, it posts a notification; below that it
            // starts chsangstu directly.
            if(!hoper_run && plevel.equals("5") && !isEchsang) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Intent intent = new Intent(this,chsangstu.class);
                    intent.putExtra("sfnum",sf_num);
                    intent.putExtra("plevel",plevel);
                    intent.putExtra("pdid",pdid);
                    intent.putExtra("glnum",glnum);
                    intent.putExtra("dgubun",dgubun);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    // Carries the same five extras as the direct start in the else branch, so
                    // chsangstu gets the same input either way.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent,  PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"xidstory_channel")
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle("전자출결")
                            .setContentText("출석체크가 시작 되었습니다.")
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

                    // Id 5284 is used only by this notification, so the plevel "6" handling below
                    // can cancel it without touching the id-0 notifications.
                    notificationManager.notify(5284 /* ID of notification */, notificationBuilder.build());

                    BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();

                    // enable() returns before the adapter is on, so discoverability is set from a
                    // Timer task 2000 ms later. The task runs once on the timer's thread and
                    // cancels its timer first.
                    if (false == mAdapter.isEnabled()) {
                        mAdapter.enable();
                        // 비동기 방식 때문에, 2초 대기 스케줄링
                        final java.util.Timer timer = new java.util.Timer();
                        timer.schedule(

                                new java.util.TimerTask() {

                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        // Checked again after the wait: it only acts when the
                                        // adapter is not yet connectable and discoverable.
                                        if (BluetoothAdapter.getDefaultAdapter().getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){

                                            try {
                                                // setDiscoverableTimeout and setScanMode are looked
                                                // up by name because they are not public API. If
                                                // either lookup or invoke throws, the empty catch
                                                // ends the attempt without any sign.
                                                Method tmpMethod = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setDiscoverableTimeout", int.class);

                                            if (tmpMethod != null) {
                                                tmpMethod.invoke(BluetoothAdapter.getDefaultAdapter(), 0);
                                            }
                                                Method method = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setScanMode", int.class);
                                               if (method != null) {
                                                   method.invoke(BluetoothAdapter.getDefaultAdapter(), BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                                                }
                                            }catch (Exception e){

                                            }
                                        }
                                    }
                                },
                                2000
                        );
                    }else{
                        // Adapter already on: the same two reflective calls run at once, and only
                        // if the scan mode differs.
                        if(mAdapter.getScanMode()!=BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
                            try{
                                Method tmpMethod = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setDiscoverableTimeout", int.class);
                                if (tmpMethod != null) {
                                    tmpMethod.invoke(BluetoothAdapter.getDefaultAdapter(), 0);
                                }
                                Method method = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setScanMode", int.class);
                                if (method != null) {
                                    method.invoke(BluetoothAdapter.getDefaultAdapter(), BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
                                }
                            }catch (Exception e){

                            }
                        }
                    }

                    SQLiteDatabase db = openOrCreateDatabase("xid_menu",
                            Activity.MODE_PRIVATE, null);
                    // Both tables are created if absent so the two queries below return an empty
                    // cursor rather than failing.
                    db.execSQL("create table if not exists xid_log3(sun INTEGER PRIMARY KEY AUTOINCREMENT,mac_id TEXT,mac_nm TEXT,mac_g1 TEXT,mac_g2 TEXT);");
                    db.execSQL("create table if not exists xid_log2(sun INTEGER PRIMARY KEY AUTOINCREMENT,xid_id TEXT,xid_pass TEXT,xid_name TEXT,xid_reid TEXT,xid_gubun TEXT,xid_sgubun TEXT);");

                    Cursor cursor = db.rawQuery("select xid_id from xid_log2", null);
                    String xidid  = "";
                    String mac_id = "";
                    cursor.moveToFirst();

                    // Only the first row of each table is read; an empty table leaves the value
                    // "".
                    if (cursor.getCount() > 0) {
                        xidid = cursor.getString(0);
                    }
                    cursor.close();

                    cursor = db.rawQuery("select mac_id from xid_log3", null);
                    cursor.moveToFirst();
                    if(cursor.getCount()>0){
                        mac_id = cursor.getString(0);
                    }
                    cursor.close();

                    // 저장된 맥 주소가 없거나 알 수 없으면 블루투스 이름을 사용자 아이디로 바꾼다.
                    if(mac_id.equals("02:00:00:00:00:00") || mac_id.equals("Android") || mac_id.equals("")) {
                        // When no usable MAC id is stored (empty, or one of the two listed
                        // values), the Bluetooth name becomes the stored login id. For example, an
                        // empty xid_log3 gives mac_id "" and the name is set to xidid.
                        BluetoothAdapter.getDefaultAdapter().setName(xidid);
                    }

                    db.close();

                }else{
                    // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK;
                    // CLEAR_TASK also drops whatever that task held before.
                    Intent intent = new Intent(this,chsangstu.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("sfnum",sf_num);
                    intent.putExtra("plevel",plevel);
                    intent.putExtra("pdid",pdid);
                    intent.putExtra("glnum",glnum);
                    intent.putExtra("dgubun",dgubun);
                    startActivity(intent);
                }

            }

            // Stop request while the attendance screen or Bluetooth dialog is in front: that
            // screen is told to close by broadcast.
            if(hoper_run && plevel.equals("6")) {
                Intent intent = new Intent("com.gc.gc_abookn.chsangstu.stucall");
                intent.putExtra("gubun","close");
                sendBroadcast(intent);
            }
            // Stop request with no such screen on API 29+: the pending start notification (id
            // 5284) is withdrawn instead.
            if(!hoper_run && plevel.equals("6") && Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                Log.e("asdflk","jalksdfjkl");
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        notificationManager.cancel(5284);
                    }
            }

            // plevel "7" is passed to the screen in front as "planb" together with the request
            // number, and only when hoper_run is set.
            if(hoper_run && plevel.equals("7")) {
                Intent intent = new Intent("com.gc.gc_abookn.chsangstu.stucall");
                intent.putExtra("gubun","planb");
                intent.putExtra("sfnum",sf_num);
                sendBroadcast(intent);
            }

            // Each plevel "18" push appends usernm to the static pblist, created on first use.
            // Duplicates are kept, and nothing here empties the list.
            if(plevel.equals("18")) {
                // 학생들이 보내는 퍼미션 번호를 모아본다.
                Log.e("학생이보낸푸시22",usernm);
                if(Xidstory_main.pblist == null){
                    Xidstory_main.pblist = new  ArrayList<String>();
                }
                Xidstory_main.pblist.add(usernm);
            }

            if(plevel.equals("99")){
                // Test notification without a content intent, so tapping it only dismisses it.
                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"xidstory_channel")
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("전자출결:테스트")
                        .setContentText("전자출결을 테스트를 위한 알림 입니다.")
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri);

                notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
            }

            //학생을 찾는 PUSH임.
            if(plevel.equals("8")){

                // 학생리스트 갔다가는 queue 넣어야 함.
                try{

                    // Quotes are removed so the values cannot end the double-quoted literals
                    // early. For example, usernm AB"C and sfnum 12 give: insert into stmac(rno
                    // ,mac_id) values("12","ABC"); The SQL is only queued in Xidstory_main.list,
                    // not run here.
                    usernm=usernm.replaceAll("\"", "");
                    usernm=usernm.replaceAll("'","");

                    String rno=sf_num.replaceAll("\"", "").replaceAll("'","");

                    // The list is created on first use and keeps growing until other code drains
                    // it.
                    if(Xidstory_main.list == null){
                        Xidstory_main.list = new  ArrayList<String>();
                    }
                    String pushsql="insert into stmac(rno ,mac_id) values(\""+rno+"\",\""+usernm+"\");";
                    Xidstory_main.list.add(pushsql);

                }catch (Exception e){
                    // Any failure while building the statement is only logged, and the push is
                    // dropped.
                    Log.e("error1",e.getMessage());
                }
            }

            if(plevel.equals("28")){

                // 학생리스트 갔다가는 queue 넣어야 함.
                try{

                    // Same queuing as plevel "8", but for stmacs, with a third value taken from
                    // the wdate field and kept in list1.
                    usernm=usernm.replaceAll("\"", "");
                    usernm=usernm.replaceAll("'","");

                    String rno=sf_num.replaceAll("\"", "").replaceAll("'","");
                    // wdate has its quotes stripped the same way, since it becomes the quoted
                    // mac_g1 value.
                    String macg1=wdate.replaceAll("\"", "").replaceAll("'","");

                    if(Xidstory_main.list1 == null){
                        Xidstory_main.list1 = new  ArrayList<String>();
                    }
                    // For example, rno 12, usernm ABC and wdate 3 give: insert into stmacs(rno
                    // ,mac_id,mac_g1) values("12","ABC","3");
                    String pushsql="insert into stmacs(rno ,mac_id,mac_g1) values(\""+rno+"\",\""+usernm+"\",\""+macg1+"\");";
                    Xidstory_main.list1.add(pushsql);
                    Log.e("선푸시",pushsql);

                }catch (Exception e){
                    // As with plevel "8", an exception here is logged and the entry is not queued.
                    Log.e("error1",e.getMessage());
                }
            }

        }
    }
}
