/*
 * Callback for integer progress updates and a final completion signal.
 */
package com.valdalor.fatawarazwiya.progress_lib;

public interface OnProgressTrackListener {
    void onProgressUpdate(int progress);
    void onProgressFinish();
}
