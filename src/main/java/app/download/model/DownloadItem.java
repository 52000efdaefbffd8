package app.download.model;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import app.model.DownloadTaskInfo;
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex;

/**
 * One row of the download screens: the series and its download task, plus whether the row is
 * selected in edit mode (Compose state, so the rows redraw when it changes).
 */
public class DownloadItem {
    private final PvLordeRex lordeRex;
    private final DownloadTaskInfo task;
    private final MutableState<Boolean> selected =
            SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());

    public DownloadItem(PvLordeRex lordeRex, DownloadTaskInfo task) {
        this.lordeRex = lordeRex;
        this.task = task;
    }

    public PvLordeRex getLordeRex() {
        return lordeRex;
    }

    /** The series, as the screens also call it. */
    public PvLordeRex getSeries() {
        return lordeRex;
    }

    public PvLordeRex getInfo() {
        return lordeRex;
    }

    public DownloadTaskInfo getTask() {
        return task;
    }

    public DownloadTaskInfo task() {
        return task;
    }

    /** The task, as the manager screen calls it. */
    public DownloadTaskInfo getData() {
        return task;
    }

    /** The task, as the delete path calls it. */
    public DownloadTaskInfo getEntry() {
        return task;
    }

    public boolean isSelected() {
        return selected.getValue();
    }

    public boolean getSelected() {
        return isSelected();
    }

    public boolean isChecked() {
        return isSelected();
    }

    public void setSelected(boolean isSelected) {
        selected.setValue(isSelected);
    }
}
