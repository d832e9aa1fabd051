/*
 * Sign-in screen. It sends the typed username and password to the mo_login SOAP service; on a
 * non-zero user number it stores the number, brand and db in "MyPref" and opens MainActivity. A
 * stored non-zero "usernum" skips the screen entirely. btn_login shows a progress dialog and runs
 * the normalisation and the call on a worker thread; login posts only the navigation back to the
 * UI thread.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class login extends AppCompatActivity {
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // A usernum of 0 means signed out. MainActivity's get_per writes 0 to force a new login.
        if( pref.getInt("usernum",0) != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception ex) {
            ex.toString();
        }
    }

    public void btn_login(View v)
    {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage(getString(R.string.login_btn) + " ...");
        progress.show();

        // the service call runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                String username = "";
                String password = "";
                EditText edtuser = (EditText) findViewById(R.id.txt);
                EditText edtpass = (EditText) findViewById(R.id.input_password);
                username = edtuser.getText().toString();
                password = edtpass.getText().toString();
                // Example: "١٢ ٣.4" becomes "1234" after chk_letters.
                username = chk_letters(username);
                password = chk_letters(password);
                 login(username, password);
                // The dialog is dismissed whether or not login succeeded. A failed login leaves
                // the user on this screen with no message.
                progress.dismiss();
            }
        }).start();

    }

    // converts Arabic-Indic digits to ASCII and strips dots, quotes and spaces
    public String chk_letters(String ss) {
        ss = ss.replace(".", "");
        ss = ss.replace("١", "1");
        ss = ss.replace("٢", "2");
        ss = ss.replace("٣", "3");
        ss = ss.replace("٤", "4");
        ss = ss.replace("٥", "5");
        ss = ss.replace("٦", "6");
        ss = ss.replace("٧", "7");
        ss = ss.replace("٨", "8");
        ss = ss.replace("٩", "9");
        ss = ss.replace("٠", "0");
        ss = ss.replace("'", "");
        ss = ss.replace(" ", "");
        return ss;
    }
    public void login(String username,String password)
    {
        try {
            String URL= "http://svc-host.example/webdlayer2/mo_login.asmx?WSDL";
            String NAMESPACE="http://soap-ns.example/";
            String METHOD_NAME="mo_login";
            String SOAP_ACTION=NAMESPACE+METHOD_NAME;
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("keys", "1");
            // Both values are lower-cased after normalisation, so "Admin" and "admin" send the
            // same value.
            request.addProperty("username", ""+ username.toLowerCase());
            request.addProperty("Password", ""+ password.toLowerCase());
            final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapObject response = (SoapObject) envelope.getResponse();
            int usernum=0;
            // Reply properties are read by position: 0 is the user number, 1 the brand, 2 the db.
            // Any further properties are ignored.
            for (int i=0;i<response.getPropertyCount();i++)
            {
                if(i==0)
                {
                    String ss = ""+response.getProperty(i).toString();
                     // A non-numeric first property throws before anything is stored, and the
                     // outer catch leaves the screen as it is.
                     usernum= Integer.parseInt(ss);
                    pref.edit().putInt("usernum",usernum).commit();
                }
                if(i==1)
                {
                    String ss = ""+response.getProperty(i).toString();
                    pref.edit().putString("brand",ss).commit();
                }
                if(i==2)
                {
                    String ss = ""+response.getProperty(i).toString();
                    pref.edit().putString("db",ss).commit();
                }
            }
            // A user number of 0 stays on this screen, although brand and db from the reply have
            // already been written.
            if(usernum != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                startActivity(new Intent(login.this, MainActivity.class));
                finish();
                    }
                });
            }

        }
        catch (Exception ex)
        {
            ex.toString();
        }
    }
}
