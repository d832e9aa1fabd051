/*
 * Lists the pending messages from get_msgs for the current db, one row per message with its table
 * number and a done button. onCreate loads the list on a worker thread. get_all_msgs parses each
 * row, then on the UI thread replaces the adapter, saves the first row's id as "last_id" and
 * returns to MainActivity when no messages are left. Pressing done marks that message seen through
 * set_msg_seen and reloads the list on a new worker thread.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class notification extends AppCompatActivity {
    SharedPreferences pref;
    ArrayList<listitem_msg> msgs;
    /**
     * Id of the first row in the last reply; it stays 0 until a reply has rows.
     */
    int last_id=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception ex) {
            ex.toString();
        }
        // the service calls run off the main thread; get_all_msgs posts what it shows back to it
        new Thread(new Runnable() {
            @Override
            public void run() {
                get_all_msgs();
            }
        }).start();
    }
    public void get_all_msgs()
    {
        try {
        String URL= "http://svc-host.example/webdlayer2/get_msgs.asmx?WSDL";
        String NAMESPACE="http://soap-ns.example/";
        String METHOD_NAME="get_msgs";
        String SOAP_ACTION=NAMESPACE+METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("keys", "1");
        request.addProperty("db", "" + pref.getString("db", ""));
            final ArrayList<listitem_msg> items = new ArrayList<>();
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.call(SOAP_ACTION, envelope);
        SoapObject response = (SoapObject)envelope.getResponse();
        for (int i=0;i<response.getPropertyCount();i++)
        {
            String myid = "";
            String tbl = "";
            String msg = "";
            String ss = "";
            try {
                // expected layout: "id,table,message"
                ss = response.getProperty(i).toString().trim();
                // Example: "3,12,Need bill,now" gives myid "3", tbl "12" and msg "Need bill,now",
                // so later commas stay in the message.
                myid = ss.substring(0, ss.indexOf(','));
                // The result is discarded. A NumberFormatException here switches the row to the
                // fallback layout.
                Integer.parseInt(myid); // the fallback layout's first field is no id
                ss = ss.replaceFirst(myid + ",", "");
                tbl = ss.substring(0, ss.indexOf(','));
                ss = ss.replaceFirst(tbl + ",", "");
                msg = ss;
            }
            catch (Exception e)
            {
                // fallback layout: "message,id,table"
                ss = response.getProperty(i).toString().trim();
                // Example: "Need bill,3,12" gives msg "Need bill", myid "3" and tbl "12". A row
                // that fits neither layout throws out of the loop; the outer catch swallows it and
                // the shown list stays as it was.
                msg = ss.substring(0, ss.indexOf(','));
                ss = ss.replaceFirst(msg + ",", "");
                myid = ss.substring(0, ss.indexOf(','));
                ss = ss.replaceFirst(myid+",","");
                tbl=ss;
            }
            if(i==0)
                last_id=Integer.parseInt(myid);
            // Table and id are parsed again here. A non-number aborts the refresh in the same way.
            items.add(new listitem_msg(Integer.parseInt(tbl),msg,Integer.parseInt(myid)));
        }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            msgs = items;
            mycustomadapter adapter1 = new mycustomadapter(msgs);
            ListView  mainListView = (ListView) findViewById( R.id.list1 );
            mainListView.setDivider(null);
            mainListView .setAdapter( adapter1);
            // Saving the id here stops MainActivity's poll from reopening this screen for messages
            // already shown.
            pref.edit().putInt("last_id",last_id).commit();
            // An empty reply returns to MainActivity, so this screen stays open only while
            // messages remain.
            if(msgs.size() == 0)
            {
                startActivity(new Intent(notification.this,MainActivity.class));
                finish();
            }
                }
            });
    } catch (Exception ex) {
        ex.toString();
    }
    }
    @Override
    public void onBackPressed() {
        // Saves last_id before returning, so the poll there does not bounce straight back here.
        // The default back handling is not called.
        pref.edit().putInt("last_id",last_id).commit();
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }
    /**
     * The reply is not read and failures are swallowed, so the reload that follows may simply show
     * the message again.
     */
    public void set_msg_seen(int id)
    {
        try {
        String URL= "http://svc-host.example/webdlayer2/set_msg_seen.asmx?WSDL";
        String NAMESPACE="http://soap-ns.example/";
        String METHOD_NAME="set_msg_seen";
        String SOAP_ACTION=NAMESPACE+METHOD_NAME;
        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
        request.addProperty("keys", "1");
        request.addProperty("db", "" + pref.getString("db", ""));
        request.addProperty("id", "" +id);
        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.call(SOAP_ACTION, envelope);
    } catch (Exception ex) {
        ex.toString();
    }
    }
    class mycustomadapter extends BaseAdapter {
        ArrayList<listitem_msg> items2 = new ArrayList<listitem_msg>();

        mycustomadapter(ArrayList<listitem_msg> _items) {
            super();
            items2 = _items;
        }
        @Override
        public int getCount() {
            return items2.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row's table number, not the row.
            return  items2.get(position).tblno;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.activity_msgs,null);
           v.setMinimumHeight(60);
            String ss=items2.get(position).msg.trim();
            // Example: "Bill,table 4 wants bill" gives title "Bill" and content "table 4 wants
            // bill". With no comma, indexOf is -1, the max gives 0, the title is empty, and
            // substring(0) keeps the whole text as content.
            String msg_title = ss.substring(0,Math.max(ss.indexOf(','), 0));
            String msg_cont =ss.substring(ss.indexOf(',') + 1);

            TextView txt_title = (TextView) v.findViewById(R.id.txt_msg);
            txt_title.setText(msg_title);
            TextView txt_cont= (TextView) v.findViewById(R.id.txt_msg2);
            txt_cont.setText(msg_cont);
            TextView txt_tbl = (TextView) v.findViewById(R.id.txttbl);
            txt_tbl.setText(""+items2.get(position).tblno);
            Button btndone = (Button) v.findViewById(R.id.button3);

            btndone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is read when the button is clicked, from the list this adapter was
                    // built with.
                    final int id = items2.get(position).id;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The reload starts only after set_msg_seen returns, because both run
                            // in order on the same worker.
                            set_msg_seen(id);
                            get_all_msgs();
                        }
                    }).start();
                }
            });
            return v;
        }// end getView
    }
}
