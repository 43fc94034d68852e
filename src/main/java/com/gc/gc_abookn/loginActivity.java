package com.gc.gc_abookn;

import android.app.Activity;

/** A screen that the push messages and the other screens open; its own content lies outside this part. */
public class loginActivity extends Activity {
}
