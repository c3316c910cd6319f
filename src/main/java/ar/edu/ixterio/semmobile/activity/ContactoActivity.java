package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.data.SharedPreference;
import ar.edu.ixterio.semmobile.model.Municipio;

/**
 * How to reach the municipio's parking office, from its parameters: e-mail, phone, WhatsApp (when
 * it has a number), opening hours and its help text for users.
 */
public class ContactoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.ayuda_contacto);

        Municipio municipio = new SharedPreference(this).getMunicipio();
        ((TextView) findViewById(R.id.mail_text)).setText(municipio.getMailConsulta());
        ((TextView) findViewById(R.id.telefono_text)).setText(municipio.getTelefonoConsulta());
        ((TextView) findViewById(R.id.horario_text)).setText(municipio.getDiasHorariosAtencion());
        ((TextView) findViewById(R.id.ayuda_text)).setText(municipio.getAyudaUsuario());
        Button whatsapp = findViewById(R.id.whatsapp_button);
        whatsapp.setVisibility(municipio.tieneContactoWhatsapp() ? View.VISIBLE : View.GONE);
        whatsapp.setText(getString(R.string.contacto_whatsapp, municipio.getWhatsappNumeroContacto()));
        whatsapp.setOnClickListener(view -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://wa.me/" + municipio.getWhatsappNumeroContacto()))));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return false;
    }
}
