package ar.edu.ixterio.semmobile.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import ar.edu.ixterio.semmobile.tasks.Task;
import ar.edu.ixterio.semmobile.tasks.TaskCallbacks;

import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment, retained across recreation, that runs the tasks of its host activity. The
 * host is the TaskCallbacks; a task still running after recreation reports to the new host.
 */
public class SEMFragmentTask extends Fragment implements FragmentTask {

    private TaskCallbacks mCallbacks;
    private SEMAsyncTask mAsyncTask;
    private Task mTask;
    private boolean mRunning;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mCallbacks = (TaskCallbacks) context;
        if (mAsyncTask != null)
            mAsyncTask.setCallbacks(mCallbacks);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Runs the task now; the last task started stays available for a retry.
     */
    public void start(Task task, Map<String, Object> params) {
        mTask = task;
        mAsyncTask = new SEMAsyncTask(mCallbacks, this, requireContext().getApplicationContext());
        mAsyncTask.executeTask(task, new HashMap<>(params));
    }

    public Task getmTask() {
        return mTask;
    }

    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void setRunning(Boolean running) {
        mRunning = running;
    }
}
