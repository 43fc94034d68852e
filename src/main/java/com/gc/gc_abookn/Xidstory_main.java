package com.gc.gc_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;

/**
 * The app's launcher: it opens the status screen. Its static fields carry the signed-in user,
 * the shared cookie store and the queues that the push service fills for the check screen.
 */
public class Xidstory_main extends Activity {
	static PersistentCookieStore myCookieStoremain;
	static String xidid, xidpass, xidname, did, USER_ID, pssu, pdid;
	static int studentgubun;
	static ArrayList<String> pblist, list, list1;

	/** Opens the attendance status screen and leaves, so that Back from it leaves the app. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, Absence_Status.class));
		finish();
	}

	/** The main server's address followed by the given path; creates the cookie store first. */
	public static String MainURL(Context context, String path) {
		if (myCookieStoremain == null) {
			myCookieStoremain = new PersistentCookieStore(context.getApplicationContext());
		}
		return context.getString(R.string.mainurl) + path;
	}
}
