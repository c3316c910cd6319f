/*
 * Checks that a task started through the retained SEMFragmentTask survives recreation of its host
 * activity. The same fragment instance must serve both hosts, and the answer must reach only the
 * new one. The start and the recreation both run while this thread holds the monitor of
 * server.estado(). Any code that synchronizes on that same object therefore waits until recreate()
 * has returned.
 */
package ar.edu.ixterio.semmobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ar.edu.ixterio.semmobile.ServidorSem;
import ar.edu.ixterio.semmobile.tasks.TareaHost;
import ar.edu.ixterio.semmobile.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SEMFragmentTaskTest extends ServidorSem {

    @Test
    public void aTaskRunningWhileTheScreenIsRecreatedAnswersTheNewScreen() {
        // setup() runs onCreate, so mTaskFragment is attached before start() is called on it.
        ActivityController<TareaHost> controller = Robolectric.buildActivity(TareaHost.class).setup();
        TareaHost primera = controller.get();
        synchronized (server.estado()) {
            primera.mTaskFragment.start(Task.GET_VERSION, Map.of("urlsem", urlSem()));
            assertTrue(primera.mTaskFragment.isRunning());
            controller.recreate();
        }
        TareaHost segunda = controller.get();
        assertSame(primera.mTaskFragment, segunda.mTaskFragment);
        // Waits on the new host, because the answer must be delivered to the activity that exists
        // after recreation.
        esperar(() -> segunda.respuesta != null);
        // 39 is the same code TareasDeArranqueTest expects for GET_VERSION without recreation.
        assertEquals(39, (int) segunda.respuesta.getErrorCode());
        // The first host never gets the answer: its respuesta is still null.
        assertNull(primera.respuesta);
        assertEquals(Task.GET_VERSION, segunda.mTaskFragment.getmTask());
    }
}
