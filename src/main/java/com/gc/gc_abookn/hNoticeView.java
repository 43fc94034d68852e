/*
 * Displays one notice passed in the launching intent and reports it as read. On each resume it
 * copies the saved login from the local xid_menu database into Xidstory_main's static fields,
 * shows the notice extras, and looks up the notice's local row for that user. If that row is still
 * unread and a network is available, NoticeResponse posts a read receipt. On a 200 reply it marks
 * the row read, stores the writer's details and recounts the user's unread notices into
 * Xidstory_main.pssu. The ok button opens HNoticeWrite for the same notice number.
 */
package com.gc.gc_abookn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The notice fields are static, so every instance of this screen shares the last notice shown.
 */
public class hNoticeView   extends Activity{
	Button backbutton;
	Toast t;
	TextView notitle;
	TextView nowriter;
	TextView notime;
	TextView nowritetime;
	TextView nocontent;
	Button okbutton;
	static String notice_num;
	static String subject;
	static String wtime;
	static String notice_content;
	static String gl_name;
	kisa shinc;
	
	public void toastshow(String sss){
	 	if(t==null){
				t=Toast.makeText(this, sss, Toast.LENGTH_SHORT);
			}else{
				t.setText(sss);
			}
		t.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.hnoticeview);
	        
			backbutton=findViewById(R.id.backbutton);
			okbutton=findViewById(R.id.rokbutton);
			
			
			nocontent=findViewById(R.id.nocontent);
			nowriter=findViewById(R.id.nowriter);
			notime=findViewById(R.id.notime);
			
			backbutton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) { 
                    finish();
                }
        });
			// Reads the static notice_num at click time. That value was filled by onResume from
			// the extras, or is left over from an earlier instance if this intent carried none.
			okbutton.setOnClickListener(new Button.OnClickListener() {
	                public void onClick(View v) { 
	                	Intent in =new Intent(getApplicationContext(),HNoticeWrite.class);
	                	in.putExtra("notice_num",notice_num);
	                	 
	        	      	startActivity(in);
	              }
	        });
			shinc= new kisa();
			
	}
	
	public void onResume() {
		 
		 // Must run before the notice lookup, because that query binds Xidstory_main.xidid. Only
		 // the first row of xid_log2 is used, and an empty table leaves the previous static values
		 // in place.
		 SQLiteDatabase db3 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);		
	     Cursor results2 = db3.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun from xid_log2", null);
	     results2.moveToFirst();
	     if(results2.getCount()>0){
	    	
	         Xidstory_main.xidid=results2.getString(0);
	         Xidstory_main.xidpass=results2.getString(1);
	         Xidstory_main.xidname=results2.getString(2);
	         Xidstory_main.did=results2.getString(3);
	    	 
	     }
	     results2.close();
		 db3.close();
		
		 // Everything below depends on the extras. Without them, nothing is shown and no read
		 // receipt is sent.
		 Bundle extras = getIntent().getExtras();
	 	    if (extras != null) {
	 	    	notice_num=extras.getString("notice_num");
	 	    	subject=extras.getString("subject");
	 	    	wtime=extras.getString("wtime");
	 	    	notice_content=extras.getString("notice_content");
	 	    	gl_name=extras.getString("gl_name");
	 	    	nowriter.setText(subject);
	 	    	notime.setText(wtime);
	 	    	nocontent.setText(notice_content);
	 	    	
	 	   SQLiteDatabase db2 = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);		
		   // String.valueOf turns a null id into the text null, which is then bound as an ordinary
		   // string rather than SQL NULL.
		   Cursor results3 = db2.rawQuery("select read_state,wutel,g_num,server from hnoticedbs1 where notice_num=? and userid=?",
				   new String[]{String.valueOf(notice_num), String.valueOf(Xidstory_main.xidid)});
		   results3.moveToFirst();
		   // Only the first matching row is read. Column 0 is read_state, column 2 is g_num, and
		   // column 3 is server, which is passed on as the receipt's server field.
		   if(results3.getCount()!=0){
			   Log.e("cc",results3.getString(0));
			   // unread notice: report it as read to the server
		       if(results3.getString(0).equals("0")){
	         	   NoticeResponse(notice_num,results3.getString(3));
		       }
		      
		       // A g_num of 0 hides the ok button, so HNoticeWrite cannot be opened for this
		       // notice. A null g_num leaves the button visible.
		       if(results3.getString(2)!=null && results3.getString(2).equals("0")){
		    	   okbutton.setVisibility(View.GONE);
		       }
		     
		     
		   }
			results3.close();
			db2.close();	 
	 	    }
		 super.onResume();      

	 }
	
	
	
	 /**
	  * The notice_num parameter shadows the static field. The callback therefore updates the row
	  * for the number passed in, even if the field changes before the reply arrives.
	  */
	 public void NoticeResponse(final String notice_num,String cmget) {
		 // get_internet returns true when offline. In that case the receipt is skipped and the row
		 // stays unread, so a later resume tries again.
		 if(get_internet()){
		 		return ;
		 }
	 	String url=getResources().getString(R.string.psurl)+"psread";
	 	
	 	// The request nests user_id, nuser_no and server under xidps, is encrypted and is posted
	 	// as param. No cookie store or timeout is set on this client.
	 	JSONObject inner11 =new JSONObject();
	     JSONObject map_set =new JSONObject();
	     
	     
	     try {
	 		 	inner11.put("user_id",Xidstory_main.xidid);
	 		 	inner11.put("nuser_no",notice_num);
	 		 	inner11.put("server",cmget);
	 		 
	 			map_set.put("xidps", inner11);
	 			
	 			}  catch (JSONException e1) {
	 				e1.printStackTrace();
	 		   }
	 	String value="";
	     try {
	      value=shinc.sencrypt(map_set.toString());
	     } catch (UnsupportedEncodingException e2) {
	      e2.printStackTrace();
	     }
	     
	       Log.e("cc11",map_set.toString());
	     
	     
	     RequestParams params = new RequestParams();
	     params.put("param", value);
	     
	     AsyncHttpClient client = new AsyncHttpClient();
	     client.post(url, params, new AsyncHttpResponseHandler() {
	            @Override
	        	 public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error){
	        		 toastshow(getText(R.string.all_message1).toString());
	        	 }
	            @Override
	            public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
	            	 String rString="";
	            	 
	            	 if (responseBody != null) {
	            	 	try {
	            	 		
	            	 		
	            	 		rString=shinc.sdecryptutf(new String(responseBody));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
	            	 	}
	            
			        // Empty text still goes to the parser. The JSONException it raises is caught
			        // below, so nothing local is updated.
			        if(rString.equals("")){
			        	toastshow(getText(R.string.all_message1).toString());
			        }
			        Log.e("re",rString);
				    JSONObject xidps=null;
				    JSONObject xidps_result=null;
	    			JSONArray xidps_result2=null;
	            	
	            	try {
	    					xidps=new JSONObject(rString);
	    					xidps_result=xidps.getJSONObject("xidps");
	                        String status=xidps_result.getString("status");
	                        // The local row changes only when status is 200 and resultList has at
	                        // least one element. Only element 0 is read.
	                        if(status.equals("200")){
	                        	xidps_result2=xidps_result.getJSONArray("resultList");
	                        	if(xidps_result2.length()>0){
	                        		 String wuid=xidps_result2.getJSONObject(0).getString("write_user");
	                                 String wutel=xidps_result2.getJSONObject(0).getString("write_phone");
	                                 SQLiteDatabase db = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
	                        		db.execSQL("update hnoticedbs1 set read_state='1',wuid=?,wutel=? where notice_num=? and userid=?  ;",
	                        				new Object[]{wuid, wutel, String.valueOf(notice_num), String.valueOf(Xidstory_main.xidid)});
	    		         	   		// The count runs after the update, so this notice is excluded.
	    		         	   		// For example, with three unread rows before the reply, the
	    		         	   		// count is 2 and pssu becomes the string 2.
	    		         	   		Cursor results = db.rawQuery("select * from hnoticedbs1 where userid=? and read_state='0' ",
	    		         	   				new String[]{String.valueOf(Xidstory_main.xidid)});
	    						   
	    							results.moveToFirst();
	    					    	 
	    							// remaining unread notice count
	    					  	    String tsj=Integer.toString(results.getCount());
	    					  	    Xidstory_main.pssu=tsj;
	    		
	    					  	    results.close();
	     		    	
	    					  	    db.close();	
	                        	
	                        	}
	                        
	                        }
	            	     } catch (JSONException e) {
	            	        e.printStackTrace();
	            	     }
	        	
	            }
	            
	 	 });
	 }
	 
  // returns true (and shows a message) when neither mobile nor wifi is connected
  public boolean get_internet(){
	         try{
	             ConnectivityManager  conm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
	             // When mobile info is missing, only wifi decides.
	             if (conm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)== null || conm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == null){
	            	// If the wifi info is null, this call throws, and the catch below treats the
	            	// device as connected.
	            	if (conm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED){
	        	 	     return false;
	        	      }else{
	        	 	     toastshow(getText(R.string.chmsg_str4).toString());
	        	 	     return true;
	        	      }	 
	             }else if (conm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
	            		 conm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
	               return false;
	             } else {
	            	toastshow(getText(R.string.chmsg_str4).toString());
	            	return true;	
	             } 
	         }catch(Exception e){
	        	// Any exception counts as online, so the caller goes on to send the request.
	        	return false;
	         }
    }

 }
