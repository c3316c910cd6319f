/*
 * Runs a Task on a background thread by loading the class the task names, creating it and
 * reflectively calling its execute(HashMap, Context) with the stored parameters and context. The
 * result, a ResponseHttp, goes to the TaskCallbacks. The FragmentTask's running flag is set to
 * true before the work starts and to false when it ends or is cancelled. Parameters must be stored
 * with executeTask before execution begins.
 */
package ar.edu.ixterio.semmobile.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.model.ResponseHttp;
import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Usar esta clase para ejecutar tareas que requieran de muchos recursos.
 *
 */
public class SEMAsyncTask extends AsyncTask<Task, Integer, ResponseHttp> {
    private TaskCallbacks mCallbacks;
    private HashMap<String, Object> mParametros;
    private Context context;
    private FragmentTask mFragment;

    public SEMAsyncTask(TaskCallbacks mCallbacks, FragmentTask mFragment, Context context) {
        setCallbacks(mCallbacks);
        setFragment(mFragment);
        setContext(context);
    }

    /**
     * The callbacks object must also be an Activity, because it is cast to one to act as the
     * context.
     */
    public SEMAsyncTask(TaskCallbacks mCallbacks, FragmentTask mFragment) {
        setCallbacks(mCallbacks);
        setFragment(mFragment);
        setContext((Activity) mCallbacks);
    }

    /**
     * No callbacks are stored here, so setCallbacks must be called before execution because every
     * lifecycle hook calls mCallbacks.
     */
    public SEMAsyncTask(FragmentTask mFragment, Context context) {
        setFragment(mFragment);
        setContext(context);
    }

    @Override
    protected ResponseHttp doInBackground(Task... params) {
        if (!isCancelled()){
            try {
                // Only the first task is used. Its class needs a public no-argument constructor
                // and a public execute(HashMap, Context) that returns a ResponseHttp.
                Class<?> clase = Class.forName(params[0].getClase());
                Method metodo = clase.getMethod("execute", HashMap.class, Context.class);
                return (ResponseHttp) metodo.invoke(clase.newInstance(), getParametros(), getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also returned when the task is cancelled before it runs; context must be non-null here.
        return new ResponseHttp(-2, context.getString(R.string.error_conexion));
    }

    /**
     * Se invoca al cancelar la ejecución de la tarea.
     */
    @Override
    protected void onCancelled() {
        mCallbacks.onCancelled();
        mFragment.setRunning(Boolean.FALSE);
    }

    /**
     * Actualiza progeso en el motodo onProgresUpdate
     */
    @Override
    protected void onProgressUpdate(Integer... progress) {
        mCallbacks.onProgressUpdate(progress[0]);
    }

    @Override
    protected void onPostExecute(ResponseHttp responseHttp){
        mFragment.setRunning(Boolean.FALSE);
        mCallbacks.onPostExecute(responseHttp);
    }

    @Override
    protected void onPreExecute(){
        mFragment.setRunning(Boolean.TRUE);
        mCallbacks.onPreExecute();
    }

    /**
     * The parameters are stored before execute so that doInBackground reads them; AsyncTask allows
     * each instance to execute only once.
     */
    public void executeTask(Task task, HashMap<String, Object> parametros){
        setParametros(parametros);
        this.execute(task);
    }


    //************************
    //        Getters
    //************************
    public TaskCallbacks getCallbacks() {
        return mCallbacks;
    }

    public Context getContext() {
        return context;
    }

    public FragmentTask getFragment() {
        return mFragment;
    }

    public HashMap<String, Object> getParametros() {
        return mParametros;
    }


    //************************
    //        Setters
    //************************
    public void setCallbacks(TaskCallbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFragment(FragmentTask mFragment) {
        this.mFragment = mFragment;
    }

    public void setParametros(HashMap<String, Object> mParametros) {
        this.mParametros = mParametros;
    }
}
