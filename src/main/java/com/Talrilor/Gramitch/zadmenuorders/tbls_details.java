/*
 * Shows the orders placed at one selected table, one order at a time, and lets the user mark the
 * shown order as finished. design starts a background thread that first fetches the table's order
 * headers and then every item line of those orders from SOAP services, and only then renders order
 * 0 on the UI thread. The previous and next buttons move the shared index field, and
 * add_list_items1 filters the cached item lines by the current order's transact number and the
 * language preference. Finishing sends that order's transact number to a third service and returns
 * to MainActivity on success. The language buttons store "lang" in the preferences and restart the
 * activity.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class tbls_details extends AppCompatActivity {

    /**
     * Its adapter is replaced by a new one each time an order is shown.
     */
    ListView list1;
    /**
     * Order headers for the selected table, in the order the service returned them; assigned by
     * load_all_orders on the background thread and read by the next button, get_details and the
     * Finish button.
     */
    ArrayList<list_orders> list_all_orders;
    /**
     * Item lines of the order currently on screen, rebuilt on every navigation.
     */
    ArrayList<list_det> order_items;
    /**
     * Every item line of every order on the table, in all languages, fetched once per activity
     * instance; get_details filters it per order and language.
     */
    ArrayList<list_all> all_items;
    SharedPreferences pref;
    /**
     * Target language code set by btnar or btnen just before change_lang writes it;
     * get_all_details has its own local of the same name.
     */
    String lang;
    Button btn1;
    /**
     * Position in list_all_orders of the order on screen; starts at 0 to match the first
     * add_list_items1(0) and is read by the Finish button.
     */
    int index=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
      
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbls_details);
        // Preference store read throughout for selected_tblno, db, brand, lang and usernum.
        pref =  getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

        TextView txt2=(TextView)findViewById(R.id.txt2);
        txt2.setText("Table "+ ""+pref.getInt("selected_tblno",0) +" طاولة ");
        try {
            // permitAll drops every StrictMode thread check for the main thread, including the one
            // on network access.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            String ss = e.toString();
        }
        load_style();
    }

    public void load_style(){

        try {

            design();

            Button btn_previous = (Button)findViewById(R.id.imgr);
            btn_previous.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // At index 0 the tap is ignored; from index 2 it moves to 1 and re-renders the
                    // second order.
                    if (index!= 0){
                        index = index -1;
                        add_list_items1(index);}
                }
            });

            Button btn_next = (Button)findViewById(R.id.imgl);
            btn_next.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With 3 orders the index stops at 2, so get(index) in get_details stays
                    // within the list.
                    if (index+1 < list_all_orders.size()){
                        index = index +1;
                        add_list_items1(index);}
                }
            });

            Button btn_back=(Button)findViewById(R.id.btnback);
            btn_back.setText("Back عودة");
            btn_back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // finish() removes this screen so Back from MainActivity does not return here.
                    Intent newActivity = new Intent(tbls_details.this, MainActivity.class);
                    startActivity(newActivity);
                    finish();

                }
            });

        }catch (Exception ex){String s = ex.toString();}
    }

    public void design() {
        // Runs first because add_list_items1 later sets an adapter on list1, which is assigned
        // here.
        add_list1();
        // the service calls run off the main thread; the first order is shown on it once they are done
        new Thread(new Runnable() {
            public void run() {
                // Headers are loaded before item lines and both before rendering, since
                // get_details reads list_all_orders and all_items.
                load_all_orders();
                load_all_det();
                runOnUiThread(new Runnable() {
                    public void run() {
                        add_list_items1(0);
                    }
                });
            }
        }).start();
    }

    public void load_all_orders(){

        try {
            // Request parameters are sent as strings: keys, db, brand and the selected table
            // number.
            SoapObject Request = new SoapObject("http://ordersvc.example/", "mo_get_orders");

            Request.addProperty("keys", "1");
            Request.addProperty("db", "" + pref.getString("db",""));
            Request.addProperty("brand", "" + pref.getString("brand",""));
            Request.addProperty("tbl", "" +pref.getInt("selected_tblno",0));

             // Assigned before the call, so if the call or parsing fails the list holds whatever
             // rows were parsed up to that point.
             list_all_orders = new ArrayList<list_orders>();

            // Creating envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet switches ksoap2 to the serialization style that ASP.NET .asmx services
            // expect.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            // Invoking web service
            new HttpTransportSE("http://tablehost.example/webdlayer2/mo_get_orders.asmx?WSDL").call("http://ordersvc.example/mo_get_orders", envelope);
            SoapObject response = (SoapObject)envelope.getResponse();
            // Parsing elements

            for (int z = 0; z < response.getPropertyCount(); z++) {
                String result_string = response.getProperty(z).toString().trim();
                String transact = result_string.substring(0,result_string.indexOf(','));
                result_string = result_string.replaceFirst(transact + ",", "");
                String name = result_string.substring(0,result_string.indexOf(','));
                // Pattern.quote makes replaceFirst match the name literally even if it contains
                // regex characters.
                result_string = result_string.replaceFirst(Pattern.quote(name + ","), "");
                String tel = result_string.substring(0,result_string.indexOf(','));
                result_string = result_string.replaceFirst(Pattern.quote(tel + ","), "");
                String orderdate = result_string;
                // The literal "no" stands for an empty field; an empty name makes get_details
                // leave the customer line blank.
                if (name.equals("no")){name="";}
                if (tel.equals("no")){tel="";}
                // parseInt throws on a non-numeric transact, which ends the loop in the catch and
                // skips the empty-table check.
                list_all_orders.add(new list_orders(Integer.parseInt(transact),orderdate,name.trim(),tel.trim()));
            }

            // No orders sends the user to finish_tbl; the hop to the UI thread is needed because
            // this runs on the background thread.
            if (list_all_orders.size()==0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                Intent newActivity = new Intent(tbls_details.this, finish_tbl.class);
                startActivity(newActivity);
                finish();
                    }
                });
            }

        } catch (Exception e) { String s= e.toString();}

    }

    /**
     * The argument is replaced by a new list, and that list is returned even when the call fails,
     * holding the rows parsed before the failure.
     */
    public ArrayList<list_all> get_all_details(ArrayList<list_all> list_item){
try{
    SoapObject Request = new SoapObject("http://ordersvc.example/", "mo_get_order_details2");

    Request.addProperty("keys", "1");
    Request.addProperty("tbl", "" + pref.getInt("selected_tblno", 0));
    Request.addProperty("db", "" + pref.getString("db", ""));
    Request.addProperty("brand", "" + pref.getString("brand", ""));


    list_item = new ArrayList<list_all>();

    // Creating envelope
    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    envelope.dotNet = true;
    envelope.setOutputSoapObject(Request);
    // Invoking web service
    new HttpTransportSE("http://tablehost.example/webdlayer2/mo_get_order_details.asmx?WSDL").call("http://ordersvc.example/mo_get_order_details2", envelope);
    SoapObject response = (SoapObject) envelope.getResponse();
    // Parsing elements

    for (int z = 0; z < response.getPropertyCount(); z++) {
        // Rows are transact,prodname,lang,type,qty; for example "12,Tea,2,0,3" gives transact 12,
        // product Tea, language 2, type 0, quantity 3.
        String result_string = response.getProperty(z).toString().trim();
        String transact = result_string.substring(0, result_string.indexOf(','));
        result_string = result_string.replaceFirst(transact + ",", "");
        String prodname = result_string.substring(0, result_string.indexOf(','));
        result_string = result_string.replaceFirst(Pattern.quote(prodname + ","), "");
        String lang = result_string.substring(0, result_string.indexOf(','));
        result_string = result_string.replaceFirst(lang + ",", "");
        String type = result_string.substring(0, result_string.indexOf(','));
        result_string = result_string.replaceFirst(type + ",", "");
        String qty = result_string;
        // The constructor takes transact, qty, type, prodname, lang, an order different from the
        // row's.
        list_item.add(new list_all(Integer.parseInt(transact), Integer.parseInt(qty), Integer.parseInt(type), prodname, Integer.parseInt(lang)));
    }

}catch (Exception ex){String s= ex.toString();}
        return list_item;
    }

    /**
     * Touches views, so it must run on the UI thread; if index is out of range the exception is
     * caught and the caller's list comes back unchanged.
     */
    public ArrayList<list_det> get_details(int index,ArrayList<list_det> list_item){
        try {
            TextView txt1=(TextView)findViewById(R.id.txt1);
            txt1.setText("Order no. "+ list_all_orders.get(index).transact +" رقم الطلب ");

            TextView txt_cus=(TextView)findViewById(R.id.txtcus);
            if (list_all_orders.get(index).name.trim().equals("")){txt_cus.setText("");}
            else {txt_cus.setText("Customer "+list_all_orders.get(index).name+" "+list_all_orders.get(index).tel+" الزبون ");}

            int transaction=list_all_orders.get(index).transact;
            // Language code 1 for an "ar" preference and 2 otherwise, compared with each item's
            // lang; for "en" only rows with lang 2 are kept.
            int lang=2;
            if (pref.getString("lang","en").equals("ar")){lang=1;}

            list_item = new ArrayList<list_det>();

               // A linear scan that keeps the service's row order.
               for(int z=0;z<all_items.size();z++){
                   if (all_items.get(z).transact==transaction){
                       if (all_items.get(z).lang==lang){
                           list_item.add(new list_det(list_all_orders.get(index).transact,all_items.get(z).qty,all_items.get(z).type,all_items.get(z).prodname));
                       }
                   }
               }
        }catch (Exception ex){String s= ex.toString();}
        return list_item;
    }

    public void add_list_items1(int id){
        try {
            // Starting from an empty list means a failure in get_details still gives the adapter
            // an empty list.
            order_items = new ArrayList<list_det>();
            order_items = get_details(id, order_items);
            mycustomadapter_pro mycustomadapter = new mycustomadapter_pro(order_items);
            list1.setAdapter(mycustomadapter);
        }catch(Exception ex){String ss=ex.toString();}
    }

    public void load_all_det(){
        all_items =new ArrayList<list_all>();
        // Called on the background thread, since get_all_details makes a network call.
        all_items =get_all_details(all_items);
    }

    public void btnar(View view) {
        // Nothing happens when Arabic is already set; on API 17 and later "ar" is saved and the
        // activity restarts, below that it only restarts without saving.
        if (!pref.getString("lang","en").equals("ar")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lang = "ar";
                change_lang();
            } else {
            Intent newActivity = new Intent(this, tbls_details.class);
            startActivity(newActivity);
            finish();
            }
        }
    }

    public void btnen(View view) {
        // Mirror of btnar: acts only when the stored language is "ar".
        if (pref.getString("lang","en").equals("ar")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lang = "en";
                change_lang();
            } else {
            Intent newActivity = new Intent(this, tbls_details.class);
            startActivity(newActivity);
            finish();
            }
        }
    }

    public void change_lang() {
        SharedPreferences.Editor editor = pref.edit();
        // commit writes synchronously, so the new instance reads the updated language when it
        // builds its views.
        editor.putString("lang", lang).commit();
        Intent newActivity = new Intent(this, tbls_details.class);
        startActivity(newActivity);
        finish();
    }

    public void add_list1(){
        // Resolves the drawable by name at runtime; getIdentifier returns 0 when no such resource
        // exists.
        int drawableResourceId3 = this.getResources().getIdentifier("rounded_corner_border_red", "drawable", "com.Talrilor.Gramitch.zadmenuorders");

        list1 =(ListView)findViewById(R.id.list1) ;
        // Clearing the divider and setting its height to 0 removes the gap between rows.
        list1.setDivider(null);
        list1.setBackgroundResource(drawableResourceId3);
        list1.setDividerHeight(0);
        btn1=(Button)findViewById(R.id.btnfinish);
        btn1.setText("Finish انهاء");
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    // Finishes only the order currently shown, the one at index.
                    set_done_all_cat(list_all_orders);

            }
        });
    }

    /**
     * Each row shows an item's quantity and product name, with the row layout chosen by the
     * language preference.
     */
    class mycustomadapter_pro extends BaseAdapter{

        ArrayList<list_det> items2 = new ArrayList<list_det>();

        mycustomadapter_pro(ArrayList<list_det> items3){items2 = items3;}

        @Override
        public int getCount() {return items2.size();}

        @Override
        public Object getItem(int pos) {return items2.get(pos).prodname;}

        @Override
        public long getItemId(int position) {return position;}

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A new row view is inflated on every call; the recycled view argument is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View view1;

            if (pref.getString("lang","en").equals("ar")) {view1 = inflater.inflate(R.layout.activity_orders_pro2, null);}
            else{view1 = inflater.inflate(R.layout.activity_orders_pro, null);}

            TextView txt1 = (TextView) view1.findViewById(R.id.txt_msg);
            TextView txt2 = (TextView) view1.findViewById(R.id.txtqty);


            txt2.setText(""+items2.get(position).qty);
            // Type 0 rows are plain; any other type is indented by two spaces and drawn in red.
            if (items2.get(position).type==0){
                txt1.setText(""+items2.get(position).prodname.trim());
            }else {
                txt1.setText("  "+items2.get(position).prodname.trim());
                txt1.setTextColor(Color.RED);
                txt2.setTextColor(Color.RED);}

            return view1;
        }
    }

    public void set_done_all_cat(final ArrayList<list_orders> items){

        // An indeterminate, non-cancelable dialog blocks input while the service call runs.
        final ProgressDialog progressBar = new ProgressDialog(tbls_details.this);
        progressBar.setIndeterminate(true);
        progressBar.setMessage("يرجى الانتظار please wait ...");
        progressBar.show();
        progressBar.setCancelable(false);

        new Thread(new Runnable() {// finish the order off the main thread
            public void run() {

                // The range check short-circuits, so an index past the end gives false without a
                // call; with 2 orders and index 1 it finishes items.get(1).transact.
                final boolean finished = index < items.size() && finish_order(items.get(index).transact);

                runOnUiThread(new Runnable() {
                    public void run() {
                progressBar.dismiss();
                // On failure a toast is shown and the user stays on this screen.
                if (!finished) {
                    Toast.makeText(tbls_details.this, "Not finished لم يتم الانهاء", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent newActivity = new Intent(tbls_details.this, MainActivity.class);
                startActivity(newActivity);
                finish();
                    }
                });

            }
        }).start();

    }

    /**
     * Returns true once the call and getResponse complete without an exception; the response
     * content itself is not examined.
     */
    public boolean finish_order(int transaction){

        // Defaults to 0 when no user number is stored.
        int usernumber=pref.getInt("usernum",0);
        String brand= pref.getString("brand","");
        String db=pref.getString("db","");

        try {
            SoapObject Request = new SoapObject("http://ordersvc.example/", "mo_finish_order");

            Request.addProperty("keys", "1");
            Request.addProperty("db", "" + db);
            Request.addProperty("transact", "" + transaction);
            Request.addProperty("brand", "" + brand);
            Request.addProperty("userid", "" + usernumber);

            // Creating envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(Request);
            // Invoking web service
            new HttpTransportSE("http://tablehost.example/webdlayer2/mo_finish_order.asmx?WSDL").call("http://ordersvc.example/mo_finish_order", envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            return true;

        } catch (Exception e) {
            String ss=e.toString();
        }
        return false;

    }

}
