/*
 * Starts a Decidir payment. It fills a stored HTML form template with the Decidir values, loads it
 * into a WebView and submits it through JavaScript once the page finishes. onCreate reads the
 * municipality and the Decidir data from preferences, and the WebViewClient runs the submit script
 * after every finished page, with a Referer header set to the municipality URL. The inner
 * PostDecidir task posts the same fields through WebServiceHttpURL and shows the reply with the
 * gateway URL as base.
 */
package ar.edu.ixterio.semmobile.activity.mediosdepago;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.http.WebServiceHttpURL;
import ar.edu.ixterio.semmobile.model.Decidir;
import ar.edu.ixterio.semmobile.model.Municipio;

import java.util.HashMap;
import java.util.Map;

public class DecidirWebActivity extends AppCompatActivity {

    private Municipio municipio;
    private Decidir decidir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decidir_web);
        //Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //Modelo
        SharedPreference preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        decidir = preference.getDecidir();
        // Machetearle el titulo
        setTitle(municipio.getNombre());
        // Formato para enviar tramite + operacion a la web.
        String form = String.format(getString(R.string.form_decidir),
                decidir.getPostUrl(),
                decidir.getNroComercio(),
                decidir.getNroOp(),
                decidir.getMedioPago(),
                decidir.getMonto(),
                decidir.getCuota(),
                decidir.getUrlDinamica());
        // WebView
        WebView webView = findViewById(R.id.webview);
        // Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Apretar el boton de enviar automaticamente al abrir la web.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The Referer header set to the municipality URL is passed along with the
                // javascript: load that submits the form.
                Map<String, String> header = new HashMap<>();
                String urlTotal = municipio.getUrlMunicipio();
                header.put("Referer", urlTotal);
                // This runs after every finished page, not only the generated form, since the
                // client does not check the URL.
                view.loadUrl("javascript:document.getElementById(\"myForm\").submit();", header);
            }
        });
        // Third-party cookies are always accepted for this WebView here, with no parameter flag.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        // Mostrarlo al usuario.
        webView.loadData(form, "text/html", "UTF-8");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }

    /**
     * Background POST of the same seven fields as request parameters, with the Referer header. The
     * string that executePost returns is handed to onPostExecute on the UI thread.
     */
    private class PostDecidir extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            Log.i("NROOPERACION", decidir.getNroOp());
            WebServiceHttpURL webServiceHttpURL = new WebServiceHttpURL(decidir.getPostUrl(), getApplicationContext());
            //Agregando parametros
            webServiceHttpURL.addParam("NROCOMERCIO", decidir.getNroComercio());
            webServiceHttpURL.addParam("NROOPERACION", decidir.getNroOp());
            webServiceHttpURL.addParam("MEDIODEPAGO", decidir.getMedioPago());
            webServiceHttpURL.addParam("MONTO", decidir.getMonto());
            webServiceHttpURL.addParam("CUOTAS", decidir.getCuota());
            webServiceHttpURL.addParam("URLDINAMICA", decidir.getUrlDinamica());
            // Agregando headers
            String urlTotal = municipio.getUrlMunicipio();
            webServiceHttpURL.addHeader("Referer", urlTotal);
            return webServiceHttpURL.executePost();
        }

        @Override
        protected void onPostExecute(String result) {
            WebView webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The gateway URL is used as the base, so relative links and resources in the returned
            // HTML resolve against it.
            webView.loadDataWithBaseURL(decidir.getPostUrl(), result, "text/html", "UTF-8", null);
        }
    }
}
