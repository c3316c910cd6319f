/*
 * Test activity that hosts a SEMFragmentTask the way the app's screens do and records the answer
 * the task sends back. onCreate finds the fragment by tag or adds a new one. Either onPostExecute
 * or setResponse stores the response in respuesta, where tests poll for it. correr wraps the whole
 * cycle for one task.
 */
package ar.edu.ixterio.semmobile.tasks;

import android.os.Bundle;

import org.robolectric.Robolectric;

import androidx.appcompat.app.AppCompatActivity;

import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.fragment.SEMFragmentTask;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.model.ResponseWS;

import java.util.Map;

/**
 * A screen that runs tasks the way every screen does: through its retained SEMFragmentTask.
 */
public class TareaHost extends AppCompatActivity implements TaskCallbacks {

    /**
     * Public so tests can start tasks on it and compare instances across recreation.
     */
    public SEMFragmentTask mTaskFragment;
    /**
     * Null until an answer arrives; tests wait for it to become non-null.
     */
    public ResponseHttp respuesta;

    /** Runs the task from a new host screen and answers what reached it. */
    public static ResponseWS correr(Task task, Map<String, Object> params) {
        // setup() runs onCreate, so mTaskFragment is set before start().
        TareaHost host = Robolectric.buildActivity(TareaHost.class).setup().get();
        host.mTaskFragment.start(task, params);
        ServidorSem.esperar(() -> host.respuesta != null);
        // Every caller expects a ResponseWS. Any other ResponseHttp would fail this cast.
        return (ResponseWS) host.respuesta;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the AppCompat activity starts with the app's theme.
        setTheme(ar.edu.ixterio.semmobile.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment under this tag. It is reused
        // here instead of being added a second time.
        mTaskFragment = (SEMFragmentTask) getSupportFragmentManager().findFragmentByTag("task_fragment");
        if (mTaskFragment == null) {
            mTaskFragment = new SEMFragmentTask();
            // commitNow attaches the fragment before onCreate returns, so callers can use it at
            // once.
            getSupportFragmentManager().beginTransaction().add(mTaskFragment, "task_fragment").commitNow();
        }
    }

    /**
     * Progress, cancellation and realizarOperacion are ignored. Only the answer is recorded.
     */
    @Override
    public void onPreExecute() {
    }

    @Override
    public void onProgressUpdate(int percent) {
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onPostExecute(ResponseHttp response) {
        respuesta = response;
    }

    @Override
    public void realizarOperacion(Task task) {
    }

    @Override
    public void setResponse(ResponseHttp response) {
        respuesta = response;
    }
}
