package app.download.model;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.SnapshotStateKt;

import java.util.Set;

import app.model.DownloadTaskInfo;
import com.torbedor.read.welriria.ixdatra.feed.api.bean.PvLordeRex;

/**
 * One row of the downloaded list: a series and its finished episode tasks, plus whether the row is
 * selected in edit mode (Compose state, so the row redraws when it changes).
 */
public class SeriesDownloadGroup {
    private final PvLordeRex series;
    private final Set<DownloadTaskInfo> items;
    private final long minTotalBytes;
    private final MutableState<Boolean> selected =
            SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());

    public SeriesDownloadGroup(PvLordeRex series, Set<DownloadTaskInfo> items, long minTotalBytes) {
        this.series = series;
        this.items = items;
        this.minTotalBytes = minTotalBytes;
    }

    public PvLordeRex getSeries() {
        return series;
    }

    public PvLordeRex series() {
        return series;
    }

    public Set<DownloadTaskInfo> getItems() {
        return items;
    }

    public Set<DownloadTaskInfo> episodes() {
        return items;
    }

    /** The sort key of the list: the earliest-made task's value (newest series first). */
    public long getMinTotalBytes() {
        return minTotalBytes;
    }

    public boolean isSelected() {
        return selected.getValue();
    }

    public boolean getSelected() {
        return isSelected();
    }

    public void setSelected(boolean isSelected) {
        selected.setValue(isSelected);
    }
}
