package ar.edu.ixterio.semmobile.fragment;

/**
 * The fragment that owns a running SEMAsyncTask.
 */
public interface FragmentTask {
    void setRunning(Boolean running);
}
