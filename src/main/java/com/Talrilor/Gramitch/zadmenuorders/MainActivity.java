/*
 * Polls a SOAP service every minute for the table list, the pending messages and whether the
 * stored user is still allowed, and shows the tables as a grid. The get_all runnable reposts
 * itself on the main thread and hands the three calls to one worker thread; each call posts its
 * screen changes back with runOnUiThread. They share the "MyPref" preferences: "db" selects the
 * data set, "usernum" identifies the user, and "last_id" records the newest message already seen.
 * Each path that leaves the screen clears handler1's pending posts first, so the polling stops.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends AppCompatActivity {
    /**
     * Latest table list. The grid's click listener indexes into it, so it is replaced on the UI
     * thread together with the adapter built from the same list.
     */
    ArrayList<listitem_tables> table_items;
    /**
     * Polling loop body, run on the main thread. It schedules the next round 60 s ahead before
     * starting the work, so a slow or failing fetch does not delay the schedule.
     */
    Runnable get_all = new Runnable() {
        @Override
        public void run() {
            try {
                // A new Handler is stored in handler1 each round, so the field refers to the
                // handler that holds the pending post, and removeCallbacksAndMessages(null) on it
                // cancels the loop.
                handler1 = new Handler();
                handler1.postDelayed(get_all, 60000);
                // the service calls run off the main thread; each posts what it shows back to it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The three calls run one after another on the same worker. Each catches
                        // its own exceptions, so a failure in one does not stop the others.
                        get_all_tables();
                        get_all_msgs();
                        get_per();
                    }
                }).start();
            }
            catch (Exception ex){ex.toString();}
        }
    };
    Handler handler1;
    SharedPreferences pref;
    /**
     * Id of the first message row in the latest get_msgs reply. It is compared with the stored
     * "last_id" to detect new messages.
     */
    int last_id=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception ex) {
            ex.toString();
        }
        handler1 = new Handler();
        // The first round runs 100 ms after creation; later rounds follow every 60 000 ms.
        handler1.postDelayed(get_all, 100);
    }

    @Override
    protected void onDestroy() {
        // Stops the loop. A round already on the worker still finishes, and its message and
        // permission posts return early once isFinishing() is true.
        handler1.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Asks mo_get_per whether the stored user number is still valid. A reply property containing
     * "no" resets "usernum" to 0, stops polling and opens login, whose onCreate then stays on
     * screen because the number is 0.
     */
    public void get_per() {
        try {
            String URL = "http://svc-host.example/webdlayer2/mo_get_per.asmx?WSDL";
            String NAMESPACE = "http://soap-ns.example/";
            String METHOD_NAME = "mo_get_per";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("keys", "1");
            request.addProperty("usernum", "" + pref.getInt("usernum", 0));
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            for (int i = 0; i < response.getPropertyCount(); i++) {
                String ss = "";
                ss = response.getProperty(i).toString().trim();
                // This is a substring match, so "no" and "not allowed" both trigger the logout.
                if (ss.contains("no")) {
                    pref.edit().putInt("usernum", 0).commit();
                    handler1.removeCallbacksAndMessages(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the navigation when another poll result has already closed
                            // this screen.
                            if (isFinishing()) return;
                    startActivity(new Intent(MainActivity.this, login.class));
                    finish();
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Counts the pending messages for the current db and shows the count in txtnot. If the first
     * row's id is above the stored "last_id", it records that id and switches to the notification
     * screen.
     */
    public void get_all_msgs() {
        try {
            String URL = "http://svc-host.example/webdlayer2/get_msgs.asmx?WSDL";
            String NAMESPACE = "http://soap-ns.example/";
            String METHOD_NAME = "get_msgs";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("keys", "1");
            request.addProperty("db", "" + pref.getString("db", ""));
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            int cc = 0;
            for (int i = 0; i < response.getPropertyCount(); i++) {
                String myid = "";
                String tbl = "";
                // each row is "id,table,message"
                String ss = "";
                ss = response.getProperty(i).toString().trim();
                // Example: "42,7,hello" gives myid "42", then "7,hello", tbl "7", remainder
                // "hello". A row without a comma makes indexOf return -1 and substring throw; the
                // outer catch swallows it, so no count is shown that round.
                myid = ss.substring(0, ss.indexOf(','));
                ss = ss.replaceFirst(myid + ",", "");
                tbl = ss.substring(0, ss.indexOf(','));
                ss = ss.replaceFirst(tbl + ",", "");
                cc++;
                // Only the first row's id is kept, and it is treated as the newest. With no rows,
                // last_id keeps its previous value.
                if(i==0)
                    last_id=Integer.parseInt(myid);
            }
            final int count = cc;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
            ((TextView) findViewById(R.id.txtnot)).setText("" + count);
            // Example: stored 40 and last_id 42 stores 42 and opens notification. On later rounds,
            // 42 no longer passes this test.
            if(pref.getInt("last_id",0) < last_id)
            {
                pref.edit().putInt("last_id",last_id).commit();
                handler1.removeCallbacksAndMessages(null);
            startActivity(new Intent(MainActivity.this,notification.class));
            finish();
            }
                }
            });

        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Fetches each table's number and status into a fresh list off the UI thread. Then, on the UI
     * thread, it swaps that list into table_items behind a new adapter.
     */
    public void get_all_tables() {
        try {
            String URL = "http://svc-host.example/webdlayer2/get_tbls.asmx?WSDL";
            String NAMESPACE = "http://soap-ns.example/";
            String METHOD_NAME = "get_tbls";
            String SOAP_ACTION = NAMESPACE + METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("keys", "1");
            request.addProperty("db", "" + pref.getString("db", ""));
            final ArrayList<listitem_tables> items = new ArrayList<>();
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            for (int i = 0; i < response.getPropertyCount(); i++) {
                String ss = "";
                ss = response.getProperty(i).toString().trim();
                int start_index = 0;
                // Example: "5,1" gives table "5" and remainder "1", so tblno is 5 and status is 1.
                // A missing comma or a non-number throws, and the grid keeps the previous round's
                // list.
                int end_index = ss.indexOf(',');
                String table = "";
                table = ss.substring(start_index, end_index);
                ss = ss.replace(table + ",", "");
                items.add(new listitem_tables(Integer.parseInt(table), Integer.parseInt(ss)));
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            table_items = items;
            mycustomadapter adapter1 = new mycustomadapter(table_items);
            GridView gridview = (GridView) findViewById(R.id.gridview);
            gridview.setAdapter(adapter1);
            // The listener reads table_items at click time, so a click after a refresh sees the
            // new list.
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView parent, View v, int position, long id) {
                    // Only status 0 tables open. The chosen number is stored as "selected_tblno",
                    // which finish_tbl later sends to clear_tbl.
                    if (table_items.get(position).status == 0) {
                        int tbl = table_items.get(position).tblno;
                        pref.edit().putInt("selected_tblno", tbl).commit();
                        handler1.removeCallbacksAndMessages(null);
                        Intent intent_mainactivity = new Intent(MainActivity.this, tbls_details.class);
                        MainActivity.this.startActivity(intent_mainactivity);
                        finish();
                    }
                }
            });
                }
            });
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Saves the current last_id before leaving, so when this screen returns, the poll does not
     * reopen notification for the same messages.
     */
    public void btnnot(View v)
    {
        pref.edit().putInt("last_id",last_id).commit();
        handler1.removeCallbacksAndMessages(null);
        startActivity(new Intent(this,notification.class));
        finish();
    }

    /**
     * Grid adapter over one table list. getItem returns the position itself, not the table.
     */
    class mycustomadapter extends BaseAdapter {
        ArrayList<listitem_tables> items2 = new ArrayList<listitem_tables>();

        mycustomadapter(ArrayList<listitem_tables> _items) {
            super();
            items2 = _items;
        }

        @Override
        public int getCount() {
            return items2.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row view is inflated on every call; the recycled view argument is not used.
            View v = getLayoutInflater().inflate(R.layout.activity_tables_list, null);
            try {
                TextView txttbl = (TextView) v.findViewById(R.id.txttbl);
                // Table number 0 is the pickup-orders tile, shown with a bilingual label in
                // smaller text.
                if (items2.get(position).tblno == 0) {
                    txttbl.setText("Pickup orders   الطلبيات الخارجية");
                    txttbl.setTextSize(10);
                } else {
                    txttbl.setText("" + items2.get(position).tblno);
                }
                TextView txtcust = (TextView) v.findViewById(R.id.txtcust);
                txtcust.setText("");
                ImageView img = (ImageView) v.findViewById(R.id.img);
                // Status 1 shows table_n, 0 shows table_not_valid (the only clickable status), and
                // any other value shows table_n2.
                if (items2.get(position).status == 1)
                    img.setImageResource(R.drawable.table_n);
                else if (items2.get(position).status == 0)
                    img.setImageResource(R.drawable.table_not_valid);
                else img.setImageResource(R.drawable.table_n2);
            } catch (Exception ex) {
                ex.toString();
            }
            return v;
        }// end getView
    }
}
