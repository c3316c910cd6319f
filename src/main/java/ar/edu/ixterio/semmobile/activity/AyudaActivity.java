/*
 * Help screen that reads the chosen municipality from preferences, hides or shows parts of its
 * layout to match, and opens the privacy, FAQ, tariffs, about and contact screens from View click
 * handlers.
 */
package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;
import ar.edu.ixterio.semmobile.utils.SEMConfig;

public class AyudaActivity extends AppCompatActivity {

    private SharedPreference preference;

    private Municipio municipio;

    private CardView tarifasCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ayuda);

        //Obtiene el municipio de la preferencia que contiene los datos del municipio elegido
        preference = new SharedPreference(this);
        // municipio must be non-null, because getMostrarTarifas is called on it below.
        municipio = preference.getMunicipio();

        tarifasCard = findViewById(R.id.tarifas_card);

        Toolbar toolbar = findViewById(R.id.appbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The int is cast to long and boxed as a Long, so equals is true only when
        // SEMConfig.ID_MUNI is a Long holding 33; an Integer of the same value would not match.
        if(SEMConfig.ID_MUNI.equals((long) 33)) {
            findViewById(R.id.unlpImg).setVisibility(View.GONE);
            findViewById(R.id.unlpText).setVisibility(View.GONE);
        }

        // The tariffs card is shown only when the stored municipality's getMostrarTarifas is true.
        tarifasCard.setVisibility((municipio.getMostrarTarifas()) ? View.VISIBLE : View.GONE);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation closes this screen instead of moving to a parent activity, and returns
        // false.
        finish();
        return false;
    }

    public void verPrivacidad(View view) {
        Intent intent = new Intent(this, PoliticaPrivacidadActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void preguntasfrecuentes(View view) {
        Intent intent = new Intent(this, PreguntasFrecuentesActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void verTarifas(View view) {
        // Opens the tariffs screen without the fade transition that the other handlers apply.
        Intent intent = new Intent(this, TarifasActivity.class);
        startActivity(intent);
    }

    public void acercaDeSEM(View view) {
        Intent intent = new Intent(this, AcercaDeSEMActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void contactanos(View view) {
        Intent intent = new Intent(this, ContactoActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
