/*
 * Starts an ePago payment. It fills a stored HTML form template with the ePago parameters and lets
 * JavaScript submit it once it has loaded. onCreate reads the municipality and ePago data from
 * preferences, picks the exclusion text for the current agreement, formats the form and loads it
 * into the WebView. The WebViewClient then submits "myForm" each time a page finishes.
 */
package ar.edu.ixterio.semmobile.activity.mediosdepago;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroEPago;

public class EpagoWebActivity extends AppCompatActivity {

    private Municipio municipio;
    private ParametroEPago parametroEPago;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epago_web);
        //Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //Modelo
        SharedPreference preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        parametroEPago = preference.getEPagos();
        // Exclusion is looked up in the exclusions map only when a current agreement key exists. A
        // null or empty result is reset to "", so the template gets an empty value instead of the
        // text "null".
        String exclusion = "";
        String convenioActual = parametroEPago.getConvenioActual();
        // Machetearle el titulo
        setTitle(municipio.getNombre());
        if(convenioActual!=null){
            exclusion = parametroEPago.getExclusiones().get(convenioActual);
        }
        if(TextUtils.isEmpty(exclusion))
            exclusion = "";
        // Formato para enviar tramite + operacion a la web.
        String form = String.format(getString(R.string.form_epago),
                parametroEPago.getPostUrl(),
                parametroEPago.getVersion(),
                parametroEPago.getOperacion(),
                parametroEPago.getId_organismo().toString(),
                parametroEPago.getNroConvenio(),
                parametroEPago.getToken(),
                parametroEPago.getNumeroOperacion(),
                parametroEPago.getId_moneda_operacion(),
                parametroEPago.getMonto(),
                parametroEPago.getDetalle_operacion_visible(),
                parametroEPago.getOk_url(),
                parametroEPago.getError_url(),
                getString(R.string.identificador_sem_epago),
                exclusion);
        // WebView
        WebView webView = findViewById(R.id.webview);
        // Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Apretar el boton de enviar automaticamente al abrir la web.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished page, not only the generated form, because the
                // URL is not checked.
                view.loadUrl("javascript:document.getElementById(\"myForm\").submit();");
            }
        });
        // Mostrarlo al usuario.
        webView.loadData(form, "text/html", "UTF-8");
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
