/*
 * Shows a per-course attendance summary and rebuilds it from the server on demand. onResume and a
 * successful refresh both call listshow, which reads the local jido_student table into SFeed rows
 * for FeedAdapter, so the list always shows what the last committed refresh wrote. The refresh
 * button calls getstudenttime2, which posts an encrypted key, decrypts the reply and tallies up to
 * 16 sessions per record into held, attended, late, absent and unrecorded counts. Records sharing
 * a grouped course code are merged into one row, and a warning level from 0 to 4 is derived, which
 * FeedAdapter draws as a bar image and label. A progress dialog built in onCreateDialog stays up
 * from the post until a response or failure arrives.
 */
package com.gc.gc_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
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

/**
 * Holds the list state between calls: m_orders and m_adapter are replaced on every listshow, while
 * dlgProgress lives only from showDialog until a response handler removes it.
 */
public class Absence_Status extends Activity implements View.OnTouchListener {
	
    /**
     * ppos, checkpv and sugang_student_id are static, so every instance of this activity shares
     * them.
     */
    ArrayList<SFeed> m_orders; //adapter data
    FeedAdapter m_adapter;
    CheckBox secheck1;
    Button backbutton,refreshbtn;
    ListView mylistview;
    static int ppos=0;
    static boolean []checkpv;
    static String sugang_student_id = "";
	
    /**
     * Assigned in onCreateDialog when showDialog(DEFAULT_PROGRESS_BAR) runs; both HTTP handlers
     * dismiss it, so showDialog must run before the post that later calls them.
     */
    ProgressDialog dlgProgress;

    /**
     * Supplies sencrypt for the outgoing key and sdecrypt for the response body; both may throw
     * UnsupportedEncodingException, which callers log before going on with an empty string.
     */
    kisa shinc;

    /**
     * Dialog id passed to showDialog and removeDialog and matched in onCreateDialog; being final
     * lets it serve as a switch case label.
     */
    final int DEFAULT_PROGRESS_BAR = 1;
    
    Toast t;
    /**
     * Reuses one Toast, so rapid messages replace the text on screen instead of queuing up.
     */
    public void toastshow(String msg){
    	if(t==null){
    		t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
    	}else{
    		t.setText(msg);
    	}
    	t.show();
    }
    
       	/**
       	 * Only wires the views and buttons; the list is filled by onResume, which always follows
       	 * onCreate, so listshow is not needed here.
       	 */
       	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allchlist);
        
        backbutton = findViewById(R.id.backbutton);
        refreshbtn = findViewById(R.id.refreshbtn);
        // Created once per activity and reused by every refresh for both encryption and
        // decryption.
        shinc = new kisa();        
        mylistview = findViewById(R.id.mlist);
        
		mylistview.setOnItemClickListener(itemClickListener);
        
        backbutton.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View clickedButton) { 	
        		finish();
        	} 
        });
        
        // Refresh is manual: only this button starts a network fetch, while onResume rereads just
        // the local table.
        refreshbtn.setOnClickListener(new Button.OnClickListener() {
        	public void onClick(View clickedButton) { 	
        		getstudenttime2();
        	} 
        });
        
    }
    /**
     * Rebuilds the list from jido_student each time, with a new adapter, so the screen matches the
     * table after every refresh or resume. An empty table gives an empty list, not an error.
     */
    public void listshow(){
    	// A fresh list is made here, so the clear below never has anything to remove.
    	m_orders = new ArrayList<SFeed>(1);
        if (m_orders != null) {
            m_orders.clear();
        } 
        
   	 	SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null); 
        // Same schema as the refresh creates, so this query works on a first launch before any
        // refresh has made the table.
        db.execSQL("create table if not exists jido_student(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_dcode TEXT,sugang_code TEXT,sugang_name TEXT,sugang_professor_name TEXT,totsu TEXT,chsu TEXT,ggsu TEXT,ghsu TEXT,misu TEXT,gubun TEXT);");
	    // gubun holds a single digit from 0 to 4 as text, so descending text order lists the
	    // highest warning level first.
	    Cursor c = db.rawQuery("select * from jido_student order by gubun DESC", null);
      
        c.moveToFirst();    
        if(c.getCount()>0){
        	
        	for (int i = 0; i<c.getCount(); i++) {       		
        		// Column 0 (sun) and column 2 (raw sugang_code) are skipped; SFeed's sugang_code
        		// gets the grouped sugang_dcode from column 1, and columns 3 to 10 fill name,
        		// professor, the five counts and gubun in order.
        		SFeed o1 = new SFeed(c.getString(1),c.getString(3),c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10));        	
	            m_orders.add(o1); 
	            c.moveToNext();  
        	}
        	
        }
        
        // The adapter only reads the SFeed strings already copied out, so the cursor and database
        // can close before it is built.
        c.close();
        db.close();
                    
        // The application context goes to the superclass, but getView inflates rows through the
        // activity's own getSystemService.
        m_adapter = new FeedAdapter(getApplicationContext(), R.layout.absence_status_item, m_orders);	
        mylistview.setDividerHeight(1);
        mylistview.setAdapter(m_adapter);
    
        m_adapter.notifyDataSetChanged();
        
    }
    
    
    /**
     * Runs after onCreate and on every return to the screen, reloading from the local table
     * without touching the network.
     */
    @Override
    public void onResume() { //리스트 리프레시
        super.onResume();
        Log.e("start3", "start3");
        listshow();
    }
    
    
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if(m_adapter==null){
				
			}
		} 
    };
    
/**
 * Fetches all attendance records, rebuilds jido_student inside one transaction, then reloads the
 * list.
 */
public void getstudenttime2(){

		Context context = getApplicationContext();
		// The endpoint path is appended to the base URL returned by Xidstory_main.MainURL.
		String url = Xidstory_main.MainURL(context,"") +  "e_c_new/my_attend_kind_all";
		RequestParams params = new RequestParams();
       	JSONObject jsondata = new JSONObject();    		  	
               	
       	// The request carries no fields of its own: the encrypted text of an empty JSON object
       	// goes out as the single key parameter. If encryption throws, keysharenone keeps its
       	// initial value and is sent as is.
       	String keysharenone = "";
       	try {
       		keysharenone = shinc.sencrypt(jsondata.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}           	
       	params.put("key", keysharenone);

       	AsyncHttpClient client = new AsyncHttpClient();
       	
       	// Shown before the post so dlgProgress exists by the time either handler dismisses it.
       	showDialog(DEFAULT_PROGRESS_BAR);
      
       	// Sharing the main screen's cookie store sends that session's cookies with this request.
       	client.setCookieStore(Xidstory_main.myCookieStoremain);
       	// 25000 ms, that is 25 seconds, before the request times out.
       	client.setTimeout(25000);
       	client.post(url, params, new AsyncHttpResponseHandler() {       		
       		@Override
       		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
       			// removeDialog discards the dialog instance, so the next showDialog calls
       			// onCreateDialog again and builds a fresh one.
       			dlgProgress.dismiss();
        			removeDialog(DEFAULT_PROGRESS_BAR);
        			String getmysche = "";
        			// A null body leaves getmysche empty, the same outcome as a decryption
        			// failure.
        			if(response!=null){
        				try {               				
        					getmysche = shinc.sdecrypt(new String(response));	
        				} catch (UnsupportedEncodingException e) {
        					e.printStackTrace();
        				}	
        			}	
        			
        			// An empty result only shows the message; parsing still runs, new JSONObject
        			// throws on empty text, and the catch below swallows it, so the table and list
        			// stay as they were.
        			if(getmysche.equals("")){
        				toastshow(getText(R.string.all_message1).toString());
        			}	
        			try {	                   				                   				
             		   JSONObject shindata = new JSONObject(getmysche);
             		   // Any xmsg other than Ok ends the handler without a message, leaving the
             		   // table and list unchanged. A missing xidedu or xmsg throws JSONException
             		   // with the same result.
             		   if(shindata.getJSONObject("xidedu").getString("xmsg").equals("Ok")){           			   
             			   // Each rollbook element is one course record; records whose codes share
             			   // the same first four parts are merged into one row.
             			   JSONArray HonamAttendKindAll = shindata.getJSONArray("rollbook");
             			   int HonamAttendKindAllcnt = HonamAttendKindAll.length();
             			   
             			   //강의 구하기
             			   SQLiteDatabase db = openOrCreateDatabase("xid_menu", MODE_PRIVATE, null);
             			   // Only read from here, for subject names; if it holds no matching rows,
             			   // every lookup misses and names are stored empty.
             			   db.execSQL("create table if not exists roll_book_subject(scode TEXT,sname TEXT,spname TEXT);");
             			   // The table is rebuilt from the response on every refresh, so counts
             			   // never carry over from an earlier refresh. The drop is inside the
             			   // transaction, so a response that fails part way leaves the old table.
                          db.beginTransaction();
                          try {
             			   db.execSQL("drop table if exists jido_student");
             			 
                          db.execSQL("create table if not exists jido_student(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_dcode TEXT,sugang_code TEXT,sugang_name TEXT,sugang_professor_name TEXT,totsu TEXT,chsu TEXT,ggsu TEXT,ghsu TEXT,misu TEXT,gubun TEXT);");
                          
             			   
             			   ArrayList<String> jsub = new ArrayList<String>();  
             			   ArrayList<String> jsubpro = new ArrayList<String>(); 
             			   ArrayList<String> jmytot = new ArrayList<String>(); 
             			   ArrayList<String> jmychs = new ArrayList<String>(); 
             			   ArrayList<String> jmyggs = new ArrayList<String>(); 
             			   
             			   Cursor c2=null;
             			   // scode, jcode, sname and spname are overwritten for each record; the
             			   // five honam counters are zeroed at the end of each pass, while
             			   // honammyabs, ppsu and totpper are always reassigned before use.
             			   String jcode="",scode="",spname="",sname="";
             			   int honammyabs=0;
             			   int honamtot=0,honamchs=0,honamggs=0,honamghs=0,honammis=0,ppsu=0,totpper=0;
             			   
 	                       // One pass per record: group code, names, session tally, then merge
 	                       // into or insert the jido_student row.
 	                       for(int i=0;i<HonamAttendKindAllcnt;i++){
 	                    	 
 	                    	   // A record without sugang_code gets an empty scode, which splits
 	                    	   // into one empty part, so it groups under an empty jcode and finds
 	                    	   // no subject name.
 	                    	   if(HonamAttendKindAll.getJSONObject(i).has("sugang_code")){	            	              	              		
 	                    		   scode = HonamAttendKindAll.getJSONObject(i).getString("sugang_code");
								}else{
									scode = "";
								}
 	                    	   
								// 과목 코드의 앞 네 부분을 묶음 코드로 사용
								String[] separated = scode.split("-");
								if(separated.length>0){
									jcode = separated[0];
									// Joins parts 0 to 3 with dashes, so "A-B-C-D-E" gives
									// "A-B-C-D". A code of fewer parts is kept whole.
									for(int iap=1;iap<4 && iap<separated.length;iap++){
										
										jcode = jcode+"-"+separated[iap];
									}
									
								}else{
									jcode = scode;
								}
								
								for(int jds = 0 ;jds<jsub.size() ; jds++){							
				               		   jcode.equals(jsub.get(jds));
				                    }
									
 	                    	   // The lookup matches the full scode, not the grouped jcode, so
 	                    	   // names come only from an exact code match.
 	                    	   c2 = db.rawQuery("select sname,spname from roll_book_subject where  scode=?", new String[]{scode});
 	                    	   
 	               			c2.moveToFirst();  
 	               			 // Reset before each lookup so a record with no match does not inherit
 	               			 // the previous record's names.
 	               			 sname="";spname="";
 	                    	   if(c2.getCount()>0){
 	                  			sname = c2.getString(0);
 	                  			spname = c2.getString(1);
 	                            }
 	                    	   
 	              			c2.close();
 	     
 	     					// Sessions are numbered 1 to 16 in the keys sugang_order_N (whether it
 	     					// was held) and sugang_order_N_kind (its attendance kind), so one
 	     					// record adds at most 16 to the total.
 	     					for(int ii = 1 ; ii<= 16 ; ii++){
 	                    		
 	        					String keykind = "";
 	        					// A missing key leaves the value empty; a held session with no
 	        					// _kind key adds to the total only.
 	        					if(HonamAttendKindAll.getJSONObject(i).has("sugang_order_"+Integer.toString(ii)+"_kind")){	            	              	              		
 	        						keykind= HonamAttendKindAll.getJSONObject(i).getString("sugang_order_"+Integer.toString(ii)+"_kind");
 	        					}   
 	        					String keykind1 = ""; 
 	        					if(HonamAttendKindAll.getJSONObject(i).has("sugang_order_"+Integer.toString(ii))){	            	              	              		
 	        						keykind1= HonamAttendKindAll.getJSONObject(i).getString("sugang_order_"+Integer.toString(ii));
 	        					}   
 	        					
 	        					// 진행된 차시만 출석 구분 코드별로 집계
 	        					if(keykind1!=null){
 	        					// A session value of 0, or a missing sugang_order_N key, means the
 	        					// session adds to no counter at all.
 	        					if(keykind1.equals("0") || keykind1.equals("")){
 	        						
 	        					}else{
 	        						// Every held session counts once in the total, even when its
 	        						// kind matches none of the lists below.
 	        						honamtot = honamtot+1;	                    								                    								                    							
 	        						// The four kind lists are disjoint, so a held session adds to
 	        						// at most one of chsu, ggsu, ghsu and misu. Kinds 2, 12, 22
 	        						// and 92 count as attended.
 	        						if(keykind.equals("2")|| keykind.equals("12") ||keykind.equals("22") ||keykind.equals("92")){
 	        							honamchs =honamchs +1;			
 	        						}		                    								                    							
 	        						// These six kinds count as late, the figure the three-lates
 	        						// rule below turns into extra absences.
 	        						if(keykind.equals("3")|| keykind.equals("13") ||keykind.equals("23")|| keykind.equals("4")|| keykind.equals("14") ||keykind.equals("24")){
 	        							honamggs=honamggs+1;
 	        						}
 	        						
 	        						// Kind 0 counts as absent even though a session value of 0
 	        						// means not held; the two checks read different keys.
 	        						if(keykind.equals("0")|| keykind.equals("1") ||keykind.equals("11") || keykind.equals("21")){
 	        							honamghs=honamghs+1;
 	        						}
 	        						
 	        						// Only the exact text NONE counts as unrecorded.
 	        						if(keykind.equals("NONE")){
 	        							honammis=honammis+1;
 	        						}                    								                    								                    							
 	        						}
 	        					}
 	        					
 	    		            }  
 	     					
 	     					 // jido_student was dropped at the start of this transaction, so a
 	     					 // match here can only be a row inserted earlier in this same response
 	     					 // for the same jcode.
 	     					 c2 = db.rawQuery("select totsu,chsu,ggsu,ghsu,misu from jido_student where  sugang_dcode=?", new String[]{jcode});
 	                    	   
 	               			c2.moveToFirst();  
 	               			   
 	                    	   if(c2.getCount()>0){
 	                   			   // ppsu is the merged total, stored totsu plus this record's
 	                   			   // held sessions; the level bands below are chosen from it.
 	                   			   ppsu = c2.getInt(0)+honamtot;
 	                   			   // 지각 3회를 결석 1회로 환산
 	                   			    honammyabs = c2.getInt(3)+honamghs;
 	                   			   // Example: stored ggsu 2 plus 4 new lates gives 6, so 2
 	                   			   // absences are added. A sum under 3 would add nothing either
 	                   			   // way, since integer division gives 0.
 	                   			   if(c2.getInt(2)+honamggs>=3){
 	                         		   honammyabs = honammyabs + ((c2.getInt(2)+honamggs)/3);
 	                         	   }		                   			   
 	                   			   	                   			   
 	   		            	     // A total other than 15, 30, 45, 60, 75 or 90 leaves level 0
 	   		            	     // whatever the absence count.
 	   		            	     totpper= 0;		   		                 	  
 	   		                 	   // With 15 sessions each absence raises the level by one, capped
 	   		                 	   // at 4; zero absences stay at level 0.
 	   		                 	   if(ppsu==15){
 		   		                  	   if(honammyabs==1){
 		   		                		   totpper=1;
 		   		                  	   }
 		   		                 	   if(honammyabs==2){
 		   		                		   totpper=2;
 		   		                  	   }
 		   		                 	   if(honammyabs==3){
 		   		                		   totpper=3;
 		   		                	   }
 		                 	         	   if(honammyabs>=4){
 		                  		          totpper=4;                 		         
 		                  		       }
 		                 	       }else if(ppsu==30){
 		                  	   	   // Bands for 30 sessions: 2-3 gives 1, 4-5 gives 2, 6-7 gives 3,
 		                  	   	   // 8 or more gives 4, and a single absence stays 0. Example: 3
 		                  	   	   // absences and 4 lates count as 4, so level 2.
 		                  	   	   if(honammyabs>=2 && honammyabs<4){
 		                  		   totpper=1;
 		                  	   	   }
 		                  	   if(honammyabs>=4 && honammyabs<6){
 		                  		   totpper=2;
 		                  	   	   }
 		                  	   if(honammyabs>=6 && honammyabs<8){
 		                  		   totpper=3;
 		                  	   	   }
 		                  	   if(honammyabs>=8){
 		                  		   totpper=4;
 		                  	   	   }		                 		            
 		                 	   }else if(ppsu==45){	                 		   
 		             	         	   // For 45 sessions the bands start every 3 absences: 3, 6, 9
 		             	         	   // and 12.
 		             	         	   if(honammyabs>=3 && honammyabs<6){
 		                 		          totpper=1;
 		                 		   }
 		                 		   if(honammyabs>=6 && honammyabs<9){
 		                 		  	   totpper=2;
 		                 		   	}
 		                 		   if(honammyabs>=9 && honammyabs<12){
 		                 		  	   totpper=3;
 		                 		   	}
 		                 		   if(honammyabs>=12){
 		                 			  	   totpper=4;
 		                 			   	}
 		                 	        }else if(ppsu==60){
	 		                 		// For 60 sessions the bands start every 4 absences: 4, 8, 12
	 		                 		// and 16.
	 		                 		if(honammyabs>=4 && honammyabs<8){
		                 		          totpper=1;
		                 		   }
		                 		   if(honammyabs>=8 && honammyabs<12){
		                 		  	   totpper=2;
		                 		   	}
		                 		   if(honammyabs>=12 && honammyabs<16){
		                 		  	   totpper=3;
		                 		   	}
		                 		   if(honammyabs>=16){
		                 			  	   totpper=4;
		                 		   	}
	 		                 		   
		 		                 	        }else if(ppsu==75){
		                 		// For 75 sessions the bands are uneven: 5-8, 9-14, 15-18, then 19
		                 		// and up.
		                 		if(honammyabs>=5 && honammyabs<9){
		                 		          totpper=1;
		                 		   }
		                 		   if(honammyabs>=9 && honammyabs<15){
		                 		  	   totpper=2;
		                 		   	}
		                 		   if(honammyabs>=15 && honammyabs<19){
		                 		  	   totpper=3;
		                 		   	}
		                 		   if(honammyabs>=19){
		                 			  	   totpper=4;
		                 		   	}
		                 		}else if(ppsu==90){
		                 		// For 90 sessions: 6-10, 11-17, 18-22, then 23 and up.
		                 		if(honammyabs>=6 && honammyabs<11){
		                 		          totpper=1;
		                 		   }
		                 		   if(honammyabs>=11 && honammyabs<18){
		                 		  	   totpper=2;
		                 		   	}
		                 		   if(honammyabs>=18 && honammyabs<23){
		                 		  	   totpper=3;
		                 		   	}
		                 		   if(honammyabs>=23){
		                 			  	   totpper=4;
		                 		   	}
		                 		}		                 	   
 	                                  
 		                // c2 still holds the stored row, so each count written is stored plus this
 		                // record's; names and sugang_code keep the values of the group's first
 		                // record. Counts are written as text, and getInt parses them on the next
 		                // merge.
 		                db.execSQL("update jido_student set totsu=?,chsu=?,ggsu=?,ghsu=?,misu=?,gubun=? where sugang_dcode=?", new Object[]{Integer.toString(c2.getInt(0)+honamtot),Integer.toString(c2.getInt(1)+honamchs),Integer.toString(c2.getInt(2)+honamggs),Integer.toString(c2.getInt(3)+honamghs),Integer.toString(c2.getInt(4)+honammis),Integer.toString(totpper),jcode});   
 		              
                          	  }else{
 		                      // First record for this jcode: the level uses only this record's
 		                      // counts, with no stored values.
 		                      honammyabs = honamghs;		                   			   
 		                      if(honamggs>=3){
                          		   honammyabs = honammyabs + (honamggs/3);
                          	   }		                   			   
 	   		                  totpper=0;		   		                 	  
 	                      	   // A single record counts at most 16 held sessions, so in this
 	                      	   // branch only the 15 band can match; larger totals arise through
 	                      	   // the merge branch when several records share a jcode.
 	                      	   if(honamtot==15){
 	                      		   if(honammyabs==1){
 	                      			   totpper=1;
 	                      	   }
 	                      	   if(honammyabs==2){
 	                      		 totpper=2;
 	                      	   }
 	                      	   if(honammyabs==3){
 	                      		 totpper=3;
 	                      	   }
 	                      	   if(honammyabs>=4){
 	                      		 totpper=4;
 	                      	   }
 	                      	   
 	                    	   }else if(honamtot==30){	                    		  
		                      		   if(honammyabs>=2 && honammyabs<4){
		                      			   totpper=1;
		                      	   }
		                      	   if(honammyabs>=4 && honammyabs<6){
		                      		 totpper=2;
		                      	   }
		                      	   if(honammyabs>=6 && honammyabs<8){
		                      		 totpper=3;
		                      	   }
		                      	   if(honammyabs>=8){
		                      		 totpper=4;
		                      	   }	                      		                      	   
 	                      	   
 	                    	   }else if(honamtot==45){	                    		  
		                      		   if(honammyabs>=3 && honammyabs<6){
		                      			   totpper=1;
		                      	   }
		                      	   if(honammyabs>=6 && honammyabs<9){
		                      		 totpper=2;
		                      	   }
		                      	   if(honammyabs>=9 && honammyabs<12){
		                      		 totpper=3;
		                      	   }
		                      	   if(honammyabs>=12){
		                      		 totpper=4;
		                      	   }	                      	   
 	                      	   
 	                    	   }else if(honamtot==60){	                    		  
		                      		   if(honammyabs>=4 && honammyabs<8){
		                      			   totpper=1;
		                      	   }
		                      	   if(honammyabs>=8 && honammyabs<12){
		                      		 totpper=2;
		                      	   }
		                      	   if(honammyabs>=12 && honammyabs<16){
		                      		 totpper=3;
		                      	   }
		                      	   if(honammyabs>=16){
		                      		 totpper=4;
		                      	   }	                      	   
 	                      	   
 	                    	   }else if(honamtot==75){	                    		  
		                      		   if(honammyabs>=5 && honammyabs<9){
		                      			   totpper=1;
		                      	   }
		                      	   if(honammyabs>=9 && honammyabs<15){
		                      		 totpper=2;
		                      	   }
		                      	   if(honammyabs>=15 && honammyabs<19){
		                      		 totpper=3;
		                      	   }
		                      	   if(honammyabs>=19){
		                      		 totpper=4;
		                      	   }	                      	   
 	                      	   }
 	                    	   if(honamtot==90){	                    		  
		                      		   if(honammyabs>=6 && honammyabs<11){
		                      			   totpper=1;
		                      	   }
		                      	   if(honammyabs>=11 && honammyabs<18){
		                      		 totpper=2;
		                      	   }
		                      	   if(honammyabs>=18 && honammyabs<23){
		                      		 totpper=3;
		                      	   }
		                      	   if(honammyabs>=23){
		                      		 totpper=4;
		                      	   }	                      	   
 	                      	   }
 		                      	   
 		                      	   
 	     	                       // sugang_dcode gets the grouped jcode, which later merges match
 	     	                       // on; sugang_code keeps this first record's full code, and
 	     	                       // SQLite assigns the autoincrement sun.
 	     	                       db.execSQL("insert into jido_student(sugang_dcode,sugang_code,sugang_name,sugang_professor_name,totsu,chsu,ggsu,ghsu,misu,gubun) values(?,?,?,?,?,?,?,?,?,?);", new Object[]{jcode,scode,sname,spname,Integer.toString(honamtot),Integer.toString(honamchs),Integer.toString(honamggs),Integer.toString(honamghs),Integer.toString(honammis),Integer.toString(totpper)});
                      	   		   
                      	   }                   	   		                      	   
 	                      	   // Closed in both branches, since c2 is reassigned by the next
 	                      	   // record's subject lookup.
 	                      	   c2.close();		                      	   
 		                      	  // Zeroed here so the next record's tally does not start from
 		                      	  // this one's counts.
 		                      	  honamtot=0;honamchs=0;honamggs=0;honamghs=0;honammis=0;
 	                      	  }
 	                       
 	                       
 	                       // Reached only if every record parsed; a JSONException before this line
 	                       // skips it, so endTransaction rolls back the drop and all inserts and
 	                       // updates.
 	                       db.setTransactionSuccessful();
                          } finally {
 	        		       // Runs on success and on exception, so the database is closed either
 	        		       // way; after an exception control reaches the catch below and listshow
 	        		       // is skipped.
 	        		       db.endTransaction();
 	                     db.close();     			   
                          }
 	                    	   // Rereads the committed table into a new adapter, so the screen
 	                    	   // shows the refreshed rows.
 	                    	   listshow();
             		   }
             		   
             	    }	catch (JSONException e) {
             	    }
       			   	             	    		     
        		}	        
       		// A failed request closes the dialog and shows the same message as an empty reply,
       		// leaving the table untouched.
       		@Override
       		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        			dlgProgress.dismiss();
        			removeDialog(DEFAULT_PROGRESS_BAR);
        			toastshow(getText(R.string.all_message1).toString());       			     			             		        			
       		}
      	});        
	}

    
    /**
     * Returns true when neither the mobile nor the Wi-Fi network is connected, after
     * showing chmsg_str4. Returns false when either is connected or when any exception is thrown.
     */
    public boolean get_internet(){
		
		ConnectivityManager con_mag;
	    

		try{
			
			
			con_mag= (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
		
			// When mobile network info exists, either mobile or Wi-Fi being connected counts as
			// online.
			if(con_mag.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null ){
				if(con_mag.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()!=null && con_mag.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()!=null ){
					
					
					if ( con_mag.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||  
							con_mag.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) { 
					    return false;
					}else { 
					    toastshow(getText(R.string.chmsg_str4).toString());  
					    return true;
					}
	
				}else{
					 if ( con_mag.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) { 
						    return false;
					 }else { 
						    toastshow(getText(R.string.chmsg_str4).toString());  
						    return true;
					 }
				    
				}
			}else{
				 // With no mobile network info, the answer rests on the Wi-Fi state alone.
				 if ( con_mag.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ) { 
					    return false;
				 }else { 
					    toastshow(getText(R.string.chmsg_str4).toString());  
					    return true;
				 }
			    
			}

		}catch (Exception e){
			return false;
		}
	}
    
	 /**
	  * Called by showDialog when no dialog exists yet for the id; it also stores the dialog in
	  * dlgProgress for the HTTP handlers.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
		    switch(id) {
		    case DEFAULT_PROGRESS_BAR:
		    	
		        dlgProgress = new ProgressDialog(this);
		        dlgProgress.setMessage(getText(R.string.all_message3).toString());
		        dlgProgress.setIndeterminate(true);
		        dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        // Being cancelable, the spinner can be closed by the user while the request goes
		        // on; its handler still runs and dismisses the dialog again.
		        dlgProgress.setCancelable(true);
		        return dlgProgress;
		       
		    default:
		        return super.onCreateDialog(id);
		    }
		}
    
    
   
    
    /**
     * Returns false so touches are not consumed and pass on to normal handling.
     */
    @Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
    
    /**
     * Renders each SFeed as a course name, a line of counts and a level bar, using the activity's
     * resources and services.
     */
    private class FeedAdapter extends ArrayAdapter<SFeed> {
        private ArrayList<SFeed> items;
        
        public FeedAdapter(Context context, int textViewResourceId, ArrayList<SFeed> items) {
                super(context, textViewResourceId, items);
                // Keeps the same list the superclass holds, so items.get and the adapter's count
                // agree.
                this.items = items;
        }
        
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        		// Read before inflating; a null entry leaves the freshly inflated row blank.
        		SFeed o = items.get(position);
        		
        		if (convertView == null) {
            		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.absence_status_item, null);
                }
                
                
                // The row is inflated anew on every call, replacing any recycled view, so no text,
                // image or color carries over from another row.
                LayoutInflater vi2 = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi2.inflate(R.layout.absence_status_item, null);
                
                if (o != null) {
                	    TextView nametext = convertView.findViewById(R.id.nametext);
                	    TextView subtext1 = convertView.findViewById(R.id.subtext1);
                	    
          				ImageView comimage = convertView.findViewById(R.id.comimage);
                        TextView chtext = convertView.findViewById(R.id.chtext);
                	    
             			// Only when the layout has nametext are the views filled; subtext1, chtext
             			// and comimage are then used without their own null checks.
             			if (nametext != null) {   
             				nametext.setText(o.getsugang_name());
                      		// The counts line shows total, attended (chsu), late (ggsu), absent
                      		// (ghsu) and unrecorded (misu), each label followed by the stored
                      		// text.
                      		subtext1.setText("총교시"+o.gettotsu()+"  출석"+o.getchsu()+"  지각"+o.getggsu()+"  결석"+o.getghsu()+"  미출결"+o.getmisu());
                      		
                      		// Cleared first so levels 0 and 1, and any gubun outside 0 to 4, show
                      		// no label.
                      		chtext.setText("");
                      		
                      		// gubun 단계(0~4)별 막대 이미지와 문구
                      		Bitmap src01 = BitmapFactory.decodeResource(getResources(), R.drawable.bar_empty);
                      		// All five bitmaps are decoded on every call, though at most one is
                      		// shown.
                      		Bitmap src02 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_01);
                      		Bitmap src03 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_02);
                      		Bitmap src04 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_03);
                      		Bitmap src05 = BitmapFactory.decodeResource(getResources(),R.drawable.bar_04);
                      		
                      		// Levels 0 and 1 set only a bar; 2 to 4 also set a label and its own
                      		// text color. A gubun outside 0 to 4 leaves the layout's own image.
                      		if (o.getgubun().equals("0")) {
                      			comimage.setImageBitmap(src01);
                      			chtext.setText("");
       		                }
                      		if (o.getgubun().equals("1")) {
                      			comimage.setImageBitmap(src02);
                      			chtext.setText("");
       		                }
                      		if (o.getgubun().equals("2")) {
                      			comimage.setImageBitmap(src03);
                      			chtext.setText("주의");
                      			chtext.setTextColor(Color.parseColor("#616161"));
       		                }
                      		if (o.getgubun().equals("3")) {
                      			comimage.setImageBitmap(src04);
                      			chtext.setText("경고");
                      			chtext.setTextColor(Color.parseColor("#3f51b5"));
       		                }
                      		if (o.getgubun().equals("4")) {
                      			comimage.setImageBitmap(src05);
                      			chtext.setText("위험");
                      			chtext.setTextColor(Color.parseColor("#f50057"));
       		                }
                 		}
                }
                return convertView;
        }
    }


    /**
     * Plain holder of fourteen text fields, each with a getter and a setter, all starting as empty
     * strings. Inside this class, sugang_student_id means its own field, which hides the
     * activity's static field of that name.
     */
    class Feed {
    	private String chul_mi_percentage ="";
    	private String week_cnt   ="";
    	private String sugang_student_name        ="";
    	private String sugang_student_id       ="";
    	private String sugang_bundle_code          ="";
    	private String sugang_sub_code        ="";
    	private String chul_mi_num ="";
    	private String absent_cnt   ="";
    	private String sugang_class        ="";
    	private String student_absent_status_num       ="";
    	private String honam_Student_AttendList          ="";
    	private String week_total_cnt        ="";
    	private String sugang_semester_num ="";
    	private String sugang_gubu   ="";
       
       /**
        * Each argument goes to the field of the same name, so callers must pass values in
        * declaration order.
        */
       public Feed (String chul_mi_percentage, String week_cnt , String sugang_student_name , String sugang_student_id , String sugang_bundle_code  , String sugang_sub_code  , String chul_mi_num , String absent_cnt  , String sugang_class, String student_absent_status_num  , String honam_Student_AttendList  , String week_total_cnt  , String sugang_semester_num , String sugang_gubu  ) {
               this.chul_mi_percentage = chul_mi_percentage;
               this.week_cnt = week_cnt;
               this.sugang_student_name = sugang_student_name;
               this.sugang_student_id = sugang_student_id;
               this.sugang_bundle_code = sugang_bundle_code;
               this.sugang_sub_code = sugang_sub_code;
               this.chul_mi_num = chul_mi_num;
               this.absent_cnt = absent_cnt;
               this.sugang_class = sugang_class;
               this.student_absent_status_num = student_absent_status_num;
               this.honam_Student_AttendList = honam_Student_AttendList;
               this.week_total_cnt = week_total_cnt;
               this.sugang_semester_num = sugang_semester_num;
               this.sugang_gubu = sugang_gubu;
        }
        
        public String getchul_mi_percentage() {
                return chul_mi_percentage;
        }
        
        public String getweek_cnt() {
                return week_cnt;
        }
        
        public String getsugang_student_name() {
                return sugang_student_name;
        }
        
        public String getsugang_student_id() {
                return sugang_student_id;
        }
        
        public String getsugang_bundle_code() {
                return sugang_bundle_code;
        }
        
        public String getsugang_sub_code() {
                return sugang_sub_code;
        }
        
        public String getchul_mi_num() {
                return chul_mi_num;
        }
        
        public String getabsent_cnt() {
                return absent_cnt;
        }
        
        public String getsugang_class() {
                return sugang_class;
        }
        

        public String getstudent_absent_status_num() {
                return student_absent_status_num;
        }
        
        public String gethonam_Student_AttendList() {
                return honam_Student_AttendList;
        }
        
        public String getweek_total_cnt() {
                return week_total_cnt;
        }
        
        public String getsugang_semester_num() {
                return sugang_semester_num;
        }

        public String getsugang_gubu() {
                return sugang_gubu;
        }
        
        public void setchul_mi_percentage(String chul_mi_percentage) {
                this.chul_mi_percentage = chul_mi_percentage;
        }
        
        public void setweek_cnt(String week_cnt) {
                this.week_cnt = week_cnt;
        }
        
        public void setsugang_student_name(String sugang_student_name) {
                this.sugang_student_name = sugang_student_name;
        }
        
        public void setsugang_student_id(String sugang_student_id) {
                this.sugang_student_id = sugang_student_id;
        }
        
        public void setsugang_bundle_code(String sugang_bundle_code) {
                this.sugang_bundle_code = sugang_bundle_code;
        }
        
        public void setsugang_sub_code(String sugang_sub_code) {
             this.sugang_sub_code = sugang_sub_code;
      }
      
       public void setchul_mi_num(String chul_mi_num) {
               this.chul_mi_num = chul_mi_num;
       }
       
       public void setabsent_cnt(String absent_cnt) {
              this.absent_cnt = absent_cnt;
       }
       
       public void setsugang_class(String sugang_class) {
              this.sugang_class = sugang_class;
       }
       
       public void setstudent_absent_status_num(String student_absent_status_num) {
               this.student_absent_status_num = student_absent_status_num;
       }
       
       public void sethonam_Student_AttendList(String honam_Student_AttendList) {
               this.honam_Student_AttendList = honam_Student_AttendList;
       }
       
       public void setweek_total_cnt(String week_total_cnt) {
              this.week_total_cnt = week_total_cnt;
       }
       
       public void setsugang_semester_num(String sugang_semester_num) {
              this.sugang_semester_num = sugang_semester_num;
       }

       public void setsugang_gubu(String sugang_gubu) {
             this.sugang_gubu = sugang_gubu;
      }
    }
    
    /**
     * One list row, holding the nine values listshow reads from jido_student; counts stay strings
     * because the table stores them as text and getView only concatenates them.
     */
    class SFeed {
    	private String sugang_code ="";
    	private String sugang_name   ="";
    	private String professor_name        ="";
    	private String totsu       ="";
    	private String chsu          ="";
    	private String ggsu        ="";
    	private String ghsu ="";
    	private String misu   ="";
    	private String gubun   ="";
       
       /**
        * Argument order follows columns 1 and 3 to 10 of jido_student, so sugang_code receives the
        * grouped sugang_dcode.
        */
       public SFeed (String sugang_code, String sugang_name , String professor_name , String totsu , String chsu  , String ggsu  , String ghsu , String misu  , String gubun ) {
               this.sugang_code = sugang_code;
               this.sugang_name = sugang_name;
               this.professor_name = professor_name;
               this.totsu = totsu;
               this.chsu = chsu;
               this.ggsu = ggsu;
               this.ghsu = ghsu;
               this.misu = misu;
               this.gubun = gubun;
        }
        
        public String getsugang_code() {
                return sugang_code;
        }
        
        public String getsugang_name() {
                return sugang_name;
        }
        
        public String getprofessor_name() {
                return professor_name;
        }
        
        public String gettotsu() {
                return totsu;
        }
        
        public String getchsu() {
                return chsu;
        }
        
        public String getggsu() {
                return ggsu;
        }
        
        public String getghsu() {
                return ghsu;
        }
        
        public String getmisu() {
                return misu;
        }
        
        /**
         * Returns the level digit 0 to 4 that sorts the list and picks the bar and label in
         * getView.
         */
        public String getgubun() {
                return gubun;
        }

 
        public void setsugang_code(String sugang_code) {
             this.sugang_code = sugang_code;
      }
      
       public void setsugang_name(String sugang_name) {
         this.sugang_name = sugang_name;
       }
       
       public void setprofessor_name(String professor_name) {
         this.professor_name = professor_name;
       }
       
       public void settotsu(String totsu) {
              this.totsu = totsu;
       }
       
       public void setchsu(String chsu) {
              this.chsu = chsu;
       }
       
       public void setggsu(String ggsu) {
              this.ggsu = ggsu;
       }
       
       public void setghsu(String ghsu) {
              this.ghsu = ghsu;
       }
       
       public void setmisu(String misu) {
              this.misu = misu;
       }

       public void setgubun(String gubun) {
             this.gubun = gubun;
      }
    }
}
