package ar.edu.ixterio.semmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import ar.edu.ixterio.semmobile.R;

/**
 * Tells the user that the service moved the account to another one (login answer 182), and takes
 * the user back to the login to enter with it.
 */
public class CambiarCuentaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cambiar_cuenta);
        setSupportActionBar((Toolbar) findViewById(R.id.appbar));
    }

    public void ingresar(View view) {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
