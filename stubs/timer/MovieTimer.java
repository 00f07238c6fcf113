// Stand-in for the PhotoMovie renderer library (not served): movie timer and its listener.
package timer;

public interface MovieTimer {
    interface ExportStateListener {
        void onSelectionCleared();

        void onExportSuccess();

        void onRecordingStopped();

        void onProgressUpdated(int progress);

        void onSaveComplete();
    }
}
