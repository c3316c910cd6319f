package ar.edu.ixterio.semmobile.tasks;

import android.content.Context;

import ar.edu.ixterio.semmobile.model.ResponseHttp;

import java.util.HashMap;

/**
 * A task named in Task.java. SEMAsyncTask builds it through its public no-argument constructor and
 * calls execute off the main thread.
 */
public interface FunctionTask {
    ResponseHttp execute(HashMap params, Context context);
}
