package ar.edu.ixterio.semmobile.activity.mediosdepago;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;

/**
 * Shows the Mercado Pago checkout of the extra "url". When the checkout sends the user back with
 * the payment's id (payment_id), the id is stored, so ComprarCreditoMercadoPagoActivity stops
 * offering to cancel the charge while it is pending, and the app goes back to MainActivity.
 */
public class MercadoPagoWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mercado_pago_web);
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        SharedPreference preference = new SharedPreference(this);
        setTitle(preference.getMunicipio().getNombre());
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (url.contains("payment_id=")) {
                    preference.setIdPagoMp(Uri.parse(url).getQueryParameter("payment_id"));
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    Toast.makeText(getApplicationContext(), R.string.pago_mercadopago_enviado, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
