package ar.edu.ixterio.semmobile.tasks;

import ar.edu.ixterio.semmobile.model.ResponseHttp;

/**
 * What a screen hears from the task it started through SEMAsyncTask.
 */
public interface TaskCallbacks {
    void onPreExecute();

    void onProgressUpdate(int percent);

    void onCancelled();

    void onPostExecute(ResponseHttp response);

    void realizarOperacion(Task task);

    void setResponse(ResponseHttp response);
}
