/*
 * Checks the help screens reached from the main menu and the assistance link on the login. The
 * first test opens help, follows each of its buttons by reading the intent it started, and reads
 * the contact and about texts. The second test seeds a WhatsApp number on the server's municipio
 * and checks the link the login builds from it.
 */
package ar.edu.ixterio.semmobile.activity;

import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.abrir;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.abrirLogin;
import static ar.edu.ixterio.semmobile.activity.LoginActivityTest.siguiente;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.ServidorSem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AyudaActivityTest extends ServidorSem {

    /**
     * Reads a TextView's text as a String, for comparing with expected literals.
     */
    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpOpensItsScreensAndContactShowsTheMunicipioData() {
        ingresar();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_ayuda);
        // abrir and siguiente come from LoginActivityTest. abrir builds the screen from the intent
        // and waits until its tasks end; siguiente waits for and takes the next started intent.
        AyudaActivity ayuda = abrir(AyudaActivity.class, siguiente(main));
        assertEquals(View.VISIBLE, ayuda.findViewById(R.id.tarifas_card).getVisibility());
        // Each help action is called with a null View and checked only by the class of the screen
        // it starts. Only the about and contact screens are actually built, to read their texts.
        ayuda.verPrivacidad(null);
        assertEquals(PoliticaPrivacidadActivity.class.getName(), siguiente(ayuda).getComponent().getClassName());
        ayuda.preguntasfrecuentes(null);
        assertEquals(PreguntasFrecuentesActivity.class.getName(), siguiente(ayuda).getComponent().getClassName());
        ayuda.verTarifas(null);
        assertEquals(TarifasActivity.class.getName(), siguiente(ayuda).getComponent().getClassName());
        ayuda.acercaDeSEM(null);
        AcercaDeSEMActivity acercaDe = abrir(AcercaDeSEMActivity.class, siguiente(ayuda));
        assertEquals("Estacionamiento medido. Versión 1.0.\nMunicipalidad de Villa Ixterio", texto(acercaDe, R.id.texto));

        ayuda.contactanos(null);
        ContactoActivity contacto = abrir(ContactoActivity.class, siguiente(ayuda));
        assertEquals("sem@villaixterio.gob.ar", texto(contacto, R.id.mail_text));
        assertEquals("0221 555-0101", texto(contacto, R.id.telefono_text));
        assertEquals("Lun a Vie 8 a 14", texto(contacto, R.id.horario_text));
        assertEquals("Envíe SEM y la patente al 22533 para estacionar.", texto(contacto, R.id.ayuda_text));
        // The contact's WhatsApp button is expected to start an intent whose data is the chat link
        // for the contact number.
        contacto.findViewById(R.id.whatsapp_button).performClick();
        assertEquals("https://wa.me/5492215550102", siguiente(contacto).getDataString());
    }

    @Test
    public void theLoginOffersWhatsappAssistanceWhenTheMunicipioHasIt() {
        // Adds an assistance number to the server's municipio, which the login then shows as a
        // tappable container.
        server.estado().municipio().addProperty("whatsappAsistencia", "5492215550103");
        abrirLogin(); // the first start stores the municipio the next one reads
        LoginActivity login = abrirLogin();
        assertEquals(View.VISIBLE, login.findViewById(R.id.contenedor_asistencia).getVisibility());
        login.findViewById(R.id.contenedor_asistencia).performClick();
        Intent whatsapp = siguiente(login);
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        // The link carries the number as phone and the app's assistance text resource, appended as
        // is, as text.
        assertEquals("https://api.whatsapp.com/send?phone=5492215550103&text=" + login.getString(R.string.texto_whatsapp_asistencia), whatsapp.getDataString());
    }
}
