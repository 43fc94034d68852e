/*
 * Collects a two-level reason for a batch of records and posts it to the server. onCreate binds
 * the views and fills the first spinner with seven fixed categories. Each category choice rebuilds
 * the second spinner's list, and the two selection listeners keep selcode and selcode2 current.
 * The user id, display name and record list arrive as intent extras. The send button packs these
 * values into JSON, passes the text through shinc.sencrypt and posts it with the shared cookie
 * store. The screen closes on an Ok reply or on a network failure.
 */
package com.gc.gc_abookn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class gongil  extends Activity{
	Button backbutton;
	Button sendbtn;
	Toast t;
	TextView maintext1;
	/**
	 * Filled only from the rnolist intent extra. The send handler iterates it, so it must have
	 * been supplied before the button is pressed.
	 */
	String[] rnolist=null;
	Spinner sp1;
	Spinner sp2;
	
    String uid="";
    String uname="";
    
	/**
	 * Both hold the label text taken from namelist and namelist2 by the listeners below, not
	 * entries of the code lists. They stay empty until a listener fires, and the send handler
	 * posts whatever they hold at that moment.
	 */
	String selcode="";
	String selcode2="";
    /**
     * Parallel lists: index i of a code list pairs with index i of its name list. Only the name
     * lists feed the spinner adapters.
     */
    ArrayList<String> codelist;
    ArrayList<String> namelist;
    
	ArrayList<String> codelist2;
    ArrayList<String> namelist2;
    /**
     * Reuses one Toast, so a new message replaces the text of the one already on screen instead of
     * queueing another.
     */
    public void toastshow(String sss){
     	if(t==null){
				t=Toast.makeText(this, sss, Toast.LENGTH_SHORT);
			}else{
				t.setText(sss);
			}
		t.show();
		
     }
    
	kisa shinc;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.gongil);
			backbutton = findViewById(R.id.backbutton);
			maintext1=findViewById(R.id.maintext1);
			sendbtn=findViewById(R.id.sendbtn);
			
			
			backbutton.setOnClickListener(new Button.OnClickListener() {
                               public void onClick(View v) { 
			          finish();
			          }
			   });
			
			shinc= new kisa();
			sendbtn.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) { 
                  	String url= Xidstory_main.MainURL(getApplicationContext(),"")+"e_d_new/sendmchk_gongil_add";
                   	Log.e("url",url);
                
                    RequestParams params = new RequestParams();
                    
                    // Copies every record number, in order, into the drnoList array. This needs a
                    // non-null rnolist from the extras.
                    JSONArray arr1= new JSONArray();
            		for(int i=0;i<rnolist.length;i++){
            			arr1.put(rnolist[i]);
            		}
            		
                    // Payload shape: drid is uid, device_gubun is selcode, dsayu is selcode2 and
                    // drnoList is the array above. It is logged in plain form before encryption.
                    JSONObject inner11 =new JSONObject();
                    try {
                    	inner11.put("drid",uid);
                    	
                    	inner11.put("device_gubun",selcode); 
                    	inner11.put("dsayu",selcode2); 
						 
						inner11.put("drnoList",arr1);
						
					} catch (JSONException e2) {
						e2.printStackTrace();
					}   
                 		
                         
                              
                              Log.e("key",inner11.toString());
                              // Stays empty if encryption throws, and in that case an empty key is
                              // still posted.
                              String value = "";
                        try {
	                        value=shinc.sencrypt(inner11.toString());
                        } catch (UnsupportedEncodingException e2) {
	                        e2.printStackTrace();
                        }
                              params.put("key", value);
                              AsyncHttpClient client = new AsyncHttpClient();
				
                        // Uses Xidstory_main's cookie store, so the cookies held there go with
                        // this request. The timeout is 25000 ms.
                        client.setCookieStore(Xidstory_main.myCookieStoremain);
                        client.setTimeout(25000);
                        
                              client.post(url,params, new AsyncHttpResponseHandler() {
                          @Override
                          public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error){
                          	toastshow(getText(R.string.all_message1).toString());
                          	finish();
                          }
                          @Override
                          public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                          String rString="";
                            if (responseBody != null) {
                            	try {
                            		
									rString=shinc.sdecrypt(new String(responseBody));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
                            	}
                            // An empty result only shows a message. Parsing still runs below, and
                            // the JSONException from the empty text is caught and logged.
                            if(rString.equals("")){
                            	toastshow(getText(R.string.all_message1).toString());
                            }
                            Log.e("받은값",rString);
                  
                  		    JSONObject xidedu;
							try {
								xidedu = new JSONObject(rString);
								
	                 		    JSONObject xedu=xidedu.getJSONObject("xidedu");
	                 		   String xmsg= xedu.getString("xmsg");
	                 		  // NoLogin opens the login screen in prelogin mode without finishing
	                 		  // this one, so the user can come back here afterwards. Ok closes the
	                 		  // screen. Any other xmsg leaves it open with no feedback.
	                 		  if(xmsg.equals("NoLogin")){
		        	                	Intent in =new Intent(getApplicationContext(),loginActivity.class);
		        	                	in.putExtra("mode", "prelogin");
		        	        	      	startActivity(in);
	                		  }
	                 		 if(xmsg.equals("Ok")){
	               	                	finish();
	               		  }
							} catch (JSONException e) {
								 Log.e("shin",e.getMessage());
							}
                      	}
							});
                }
        });
			
			
			// Fixed category table with seven entries: codes 10 through 60, then 90. Their
			// positions 0 to 6 are what the sp1 listener branches on.
			codelist=new ArrayList<String>();
			namelist=new ArrayList<String>();
			
			codelist2=new ArrayList<String>();
			namelist2=new ArrayList<String>();
			
			codelist.add("10");
			namelist.add("경조사");
			codelist.add("20");
			namelist.add("병역법 동원·소집");
			codelist.add("30");
			namelist.add("시험응시");
			codelist.add("40");
			namelist.add("질병 및 교통사고 등");
			codelist.add("50");
			namelist.add("행사참여(총장승인)");
			codelist.add("60");
			namelist.add("제대복학, 조기취업");
			codelist.add("90");
			namelist.add("기타");
		      
		      ArrayAdapter<String> adaptercol_level =new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,namelist);
		      // namelist2 is still empty here, so sp2 shows nothing until sp1 reports a selection
		      // and installs a fresh adapter.
		      ArrayAdapter<String> adaptercol_level2 =new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,namelist2);
		      
		      adaptercol_level.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		      
		      sp1 = findViewById(R.id.u1);
		      sp2 = findViewById(R.id.u2);
		      sp1.setPrompt(getText(R.string.np_string3).toString());
		      sp1.setAdapter(adaptercol_level);
		  
		      
		      
		      
		      sp2.setPrompt(getText(R.string.np_string3).toString());
		      sp2.setAdapter(adaptercol_level2);
		      
		      
		      
		      sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				 @Override
				 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					 // Positions come from adaptercol_level, which wraps namelist, so
					 // namelist.get(position) is the label the user sees.
					 selcode=namelist.get(position);
					
					
					// rebuild the detail list for the selected category
					codelist2=new ArrayList<String>();
					namelist2= new ArrayList<String>();
					
					
					// Each position gets its own sub-list whose codes share the category's first
					// digit. For example, position 2 yields two entries with codes 31 and 32, and
					// position 6 yields a single entry with code 91.
					if(position==0){
						codelist2.add("11"); namelist2.add("부모 사망"); 
						codelist2.add("12"); namelist2.add("조부모 사망"); 
						codelist2.add("13"); namelist2.add("외조부모 사망"); 
						codelist2.add("14"); namelist2.add("친형제 사망"); 
						codelist2.add("15"); namelist2.add("3촌이내의 방계친족 사망)"); 
						codelist2.add("16"); namelist2.add("외삼촌 사망"); 
						codelist2.add("17"); namelist2.add("본인 결혼"); 
						codelist2.add("18"); namelist2.add("친형제 결혼"); 
						codelist2.add("19"); namelist2.add("부모 회갑"); 
						
					}else if(position==1){

						codelist2.add("21"); namelist2.add("징병 검사");  
						codelist2.add("22"); namelist2.add("예비군훈련");  
						
					}else if(position==2){

						codelist2.add("31"); namelist2.add("자격증취득시험");  
						codelist2.add("32"); namelist2.add("졸업예정 기업체 채용시험 응시");  
						
					}else if(position==3){

						codelist2.add("41"); namelist2.add("교통사고 입원");  
						codelist2.add("42"); namelist2.add("입원치료 질병");  
						codelist2.add("43"); namelist2.add("수업 중 발생 공상(체육 등)");  
					}else if(position==4){

						codelist2.add("51"); namelist2.add("교내 행사 참석");  
						codelist2.add("52"); namelist2.add("교외 행사 참석");  
					}
					else if(position==5){

						codelist2.add("61"); namelist2.add("개강후 4분의 1이내 전역 복학");  
						codelist2.add("62"); namelist2.add("조기취업자 학사관리 특례 규정 적용");  
					}
					else if(position==6){

						codelist2.add("91"); namelist2.add("기타(총장 승인)");  
						
					}
					 // A new adapter is needed because namelist2 now refers to a new list. sp2's
					 // listener reads that same field, so its positions match the adapter set
					 // here.
					 ArrayAdapter<String> adaptercol_level2 =new ArrayAdapter<String>(gongil.this, android.R.layout.simple_spinner_item,namelist2);
				     adaptercol_level2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				      
				     sp2.setPrompt(getText(R.string.np_string3).toString());
				     sp2.setAdapter(adaptercol_level2);
				     
				 }

				 @Override
				 public void onNothingSelected(AdapterView<?> parent) {
			 
				 }

				 });
		      
		      sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				 @Override
				 public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					 // Reads from the list installed by the latest sp1 selection, so the label
					 // matches what sp2 currently shows.
					 selcode2=namelist2.get(position);
				 
				 }

				 @Override
				 public void onNothingSelected(AdapterView<?> parent) {
				 
				 }

				 });
		      
		      

		       // Extras are read last. If they are absent, uid and uname keep their empty defaults
		       // and rnolist stays null. getString can return null, so the header text is set only
		       // when both values are present.
		       Bundle extras = getIntent().getExtras();
		 	    if (extras != null) {
		 	           
		 	         uid=extras.getString("uid");
		 	         uname=extras.getString("uname");
		 	        rnolist=extras.getStringArray("rnolist");
		 	        if(uid!=null && uname!=null){
		 	         maintext1.setText(uname+" ("+uid+")");
		 	        }
		 	    }		 	 
	}
	
	/**
	 * Only calls through to the base class. Nothing is reloaded when the screen comes back to the
	 * front.
	 */
	public void onResume() {
		 super.onResume();      

	 }
}
