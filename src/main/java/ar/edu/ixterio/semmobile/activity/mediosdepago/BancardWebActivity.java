/*
 * Hosts a Bancard payment or card-registration page in a WebView and goes back to the app once the
 * page moves to a result URL. onCreate reads the municipality, user and Bancard parameters from
 * preferences, turns on JavaScript and DOM storage, may turn on cookies, and loads registerCard or
 * getHTML under the SEM base URL. The WebViewClient checks each page start by URL substrings. A
 * result URL shows a toast, most of them open MainActivity, and the activity finishes. The two
 * entry pages keep it open.
 */
package ar.edu.ixterio.semmobile.activity.mediosdepago;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroBancard;
import ar.edu.ixterio.semmobile.model.Usuario;

import java.net.URLDecoder;

public class BancardWebActivity extends AppCompatActivity {

    // Model
    private Usuario usuario;
    private Municipio municipio;
    private ParametroBancard parametroBancard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bancard_web);
        //Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //Modelo
        SharedPreference preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        usuario = preference.getUsuario();
        // The Bancard parameters steer the whole flow: isAddCard picks the page to load,
        // isEnableCookies the cookie setup, and the email or process id go into the URL.
        parametroBancard = preference.getBancard();
        // Machetearle el titulo
        setTitle(municipio.getNombre());
        // WebView
        WebView webView = findViewById(R.id.bancard_webview);
        // Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                SharedPreference preference = new SharedPreference(BancardWebActivity.this);
                String urlTotal = preference.getUrlMunicipio();
                String urlMunicipio = urlTotal.split("/")[2];
                if (url.contains("credito") && url.contains("true")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "Su pago fue realizado con éxito", Toast.LENGTH_LONG).show();
                } else if (url.contains("credito") && url.contains("false")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "Error en carga de crédito", Toast.LENGTH_LONG).show();
                } else if (url.contains("voluntaryPaymentBancard") && url.contains("true")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "Su pago fue realizado con éxito", Toast.LENGTH_LONG).show();
                } else if (url.contains("voluntaryPaymentBancard") && url.contains("false")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "Error en pago voluntario", Toast.LENGTH_LONG).show();
                } else if (url.contains("add_new_card_success")) {
                    Toast.makeText(getApplicationContext(), "Tarjeta agregada con éxito", Toast.LENGTH_LONG).show();
                } else if (url.contains("add_new_card_fail")) {
                    // The failure text is the part after "description=", URL-decoded. If that part
                    // is missing or decoding throws, the value ends up null or empty, and the
                    // generic message below is shown.
                    String errorDescription = null;
                    try {
                        if (url.split("description=").length > 1)
                            errorDescription = url.split("description=")[1];
                        errorDescription = URLDecoder.decode(errorDescription,"UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (TextUtils.isEmpty(errorDescription))
                        errorDescription = "Ocurrió un error agregando la tarjeta";
                    Toast.makeText(getApplicationContext(), errorDescription, Toast.LENGTH_LONG).show();
                } else if (!url.contains("getHTML") && !url.contains("registerCard")) {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "Operacion finalizada", Toast.LENGTH_LONG).show();
                } else return;
                finish();
            }
        });
        // Cookies are accepted, third-party ones included for this WebView, only when the Bancard
        // parameters ask for it.
        if (parametroBancard.isEnableCookies()) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
        String urlSem = preference.getUrlSem();
        // Card registration loads registerCard with token, user and email, each encoded for the
        // query; otherwise getHTML is loaded with the process id. Both paths are the ones the
        // client above keeps open.
        webView.loadUrl(parametroBancard.isAddCard() ?
                urlSem + String.format("/registerCard?token=%s&celular=%s&email=%s",
                        Uri.encode(usuario.getToken()), Uri.encode(usuario.getUsuario()), Uri.encode(parametroBancard.getEmail()))
                : urlSem + "/getHTML?processIDValue=" + parametroBancard.getProcessId());
    }

    /**
     * Up closes the screen at once instead of going to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
