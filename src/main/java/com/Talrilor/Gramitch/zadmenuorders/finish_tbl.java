/*
 * Clears one table through the clear_tbl SOAP service, using the "db" and "selected_tblno" values
 * stored in "MyPref". clear_tbl shows a non-cancelable progress dialog and makes the call on a
 * worker thread. Back on the UI thread it either returns to MainActivity or shows a bilingual
 * failure toast and stays on screen. btnback returns to MainActivity without calling the service.
 */
package com.Talrilor.Gramitch.zadmenuorders;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class finish_tbl extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish_tbl);
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

        } catch (Exception ex) {
            ex.toString();
        }
    }
    public void clear_tbl(View v) {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setMessage("يرجى الانتظار please wait ...");
        progress.show();
        progress.setCancelable(false);

        // the service call runs off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean cleared = false;
                try {
                    SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
                    String URL = "http://svc-host.example/webdlayer2/clear_tbl.asmx?WSDL";
                    String NAMESPACE = "http://soap-ns.example/";
                    String METHOD_NAME = "clear_tbl";
                    String SOAP_ACTION = NAMESPACE + METHOD_NAME;
                    SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                    request.addProperty("keys", "1");
                    request.addProperty("db", "" + pref.getString("db", ""));
                    // If no table was ever selected, this sends "0".
                    request.addProperty("tbl", "" + pref.getInt("selected_tblno", 0));
                    final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    androidHttpTransport.call(SOAP_ACTION, envelope);
                    // Success means only that the call returned without throwing; the reply body
                    // is never read.
                    cleared = true;

                } catch (Exception ex) {
                    ex.toString();
                }
                final boolean done = cleared;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // The dialog is dismissed on both outcomes, before the toast or the navigation.
                progress.dismiss();
                if (!done) {
                    Toast.makeText(finish_tbl.this, "Not cleared لم يتم تفريغ الطاولة", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent_mainactivity = new Intent(finish_tbl.this, MainActivity.class);
                finish_tbl.this.startActivity(intent_mainactivity);
                finish();
                    }
                });
            }
        }).start();

    }
    public void btnback(View v) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
