/*
 * Starts a Macro Click payment. It fills one of two HTML form templates, chosen by whether a user
 * id is present, and submits it automatically in a WebView. onCreate reads the municipality and
 * Macro Click data from preferences and loads the form. The WebViewClient submits it once each
 * page finishes and checks each page start. A URL containing ReciboPago counts as success and one
 * containing the municipality host as expiry; both open MainActivity, show a toast and finish,
 * while any other page stays open.
 */
package ar.edu.ixterio.semmobile.activity.mediosdepago;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.MainActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.model.ParametroMacroClick;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MacroClickWebActivity extends AppCompatActivity {

    private Municipio municipio;
    private ParametroMacroClick parametroMacroClick;
    private MaterialAlertDialogBuilder builder;
    private Resources resources;
    private Boolean modalShown =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macroclick_web);
        //Toolbar
        Toolbar toolbar = findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        //Modelo
        SharedPreference preference = new SharedPreference(this);
        municipio = preference.getMunicipio();
        parametroMacroClick = preference.getMacroClick();
        builder = new MaterialAlertDialogBuilder(this);
        resources = getResources();
        // Machetearle el titulo
        setTitle(municipio.getNombre());
        // Elijo que formulario utilizar.
        Boolean hasUser = !TextUtils.isEmpty(parametroMacroClick.getUserId());
        // With a user id the with-user template is used and the id is the last argument; without
        // one the other template is used and null is passed in that place.
        int formId = hasUser ? R.string.form_macroclick_with_user : R.string.form_macroclick_without_user;
        // Formato para enviar tramite + operacion a la web.
        String form = String.format(getString(formId),
                parametroMacroClick.getUrl(),
                parametroMacroClick.getCallbackSuccess(),
                parametroMacroClick.getCallbackCancel(),
                parametroMacroClick.getGuidComercio(),
                parametroMacroClick.getCommerceSubsidiary(),
                parametroMacroClick.getSemTxId(),
                parametroMacroClick.getTotalPrice(),
                parametroMacroClick.getProductName(),
                parametroMacroClick.getProductPrice(),
                parametroMacroClick.getHash(),
                parametroMacroClick.getInformacion() != null
                        ? parametroMacroClick.getInformacion() : "",
                hasUser ? parametroMacroClick.getUserId() : null);

        // WebView
        WebView webView = findViewById(R.id.macro_webview);
        // Javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Apretar el boton de enviar automaticamente al abrir la web.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The optional chaining makes the call do nothing on pages with no "myForm"
                // element, such as the gateway's own pages, instead of raising a script error.
                view.loadUrl("javascript:document.getElementById(\"myForm\")?.submit();");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                SharedPreference preference = new SharedPreference(MacroClickWebActivity.this);
                String urlTotal = preference.getUrlMunicipio();
                String urlMunicipio = urlTotal.split("/")[2];
                Intent intent;
                // ReciboPago is tested first, so a receipt page served from the municipality host
                // counts as success, not expiry.
                if (url.contains("ReciboPago")) {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "Su pago fue realizado con éxito", Toast.LENGTH_LONG).show();
                } else if (urlMunicipio != null && url.contains(urlMunicipio)) {
                    intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    Toast.makeText(getApplicationContext(), "El pago ha expirado, debe comenzar uno nuevo.", Toast.LENGTH_LONG).show();
                } else {
                    // Every other page, the gateway's included, keeps the activity open and skips
                    // finish().
                    return;
                }
                finish();
            }
        });
        Log.i("html",form);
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
