/*
 * Shows a fixed text screen: onCreate fills the shared text layout with the privacy policy's title
 * and text and turns on the toolbar's up arrow, and pressing that arrow closes the screen.
 */
package ar.edu.ixterio.semmobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;

/**
 * The app's privacy policy (help menu).
 */
public class PoliticaPrivacidadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.politica_privacidad_titulo);
        ((TextView) findViewById(R.id.texto)).setText(R.string.politica_privacidad_texto);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen, so the user lands back on the screen that opened it.
        finish();
        return false;
    }
}
