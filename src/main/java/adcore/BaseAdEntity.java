package adcore;

import ad.report.ExposeIds;
import adrequest.AdRequestOption;
import android.app.Activity;
import android.os.Bundle;
import java.lang.ref.WeakReference;
import java.util.UUID;
import kotlinx.coroutines.CancellableContinuation;

/**
 * State of one ad request for one ad unit, kept in the ad cache between scenes: the request option,
 * the load outcome (result), the continuation a load resumes, and the auction counters. AdEntity adds
 * the suspending load.
 */
public abstract class BaseAdEntity<R extends AdPriceInfo> {
    /** Default lifetime of a loaded ad: 55 minutes. */
    private static final long EXPIRE_MILLIS = 55 * 60 * 1000L;

    public final AdRequestOption opt;
    private final String requestId = UUID.randomUUID().toString();
    private R result;
    private CancellableContinuation<? super R> continuation;
    private WeakReference<Activity> activityRef;
    private long requestTime = -1;
    private volatile boolean loadFinish;
    private boolean cached;
    private int bidTimes;
    private int bidFailCount;
    private boolean winner;
    private ExposeIds exposeIds;

    public BaseAdEntity(AdRequestOption opt) {
        this.opt = opt;
    }

    public abstract String getAdType();

    public abstract String getPlatform();

    public abstract void show(Activity context, AdCallback callBack, String exposePosition, Bundle ext);

    public AdRequestOption getOption() { return opt; }
    public String getRequestId() { return requestId; }
    public R getResult() { return result; }
    public void setResult(R result) { this.result = result; }
    public CancellableContinuation<? super R> getContinuation() { return continuation; }
    public void setContinuation(CancellableContinuation<? super R> continuation) { this.continuation = continuation; }
    public WeakReference<Activity> getActivityRef() { return activityRef; }
    public void setActivityRef(WeakReference<Activity> activityRef) { this.activityRef = activityRef; }
    /** When the request started, -1 before any. */
    public long getRequestTime() { return requestTime; }

    /** Starts a request: the time is kept and the entity counts as loading until cancelTimeout. */
    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
        loadFinish = false;
    }

    /** The request has ended, filled or not. */
    public void cancelTimeout() { loadFinish = true; }

    public boolean isLoadFinish() { return loadFinish; }

    /** Loaded: the request ended with a result. */
    public boolean isLoaded() { return loadFinish && result != null; }

    public boolean isNotExpired() { return System.currentTimeMillis() - requestTime < EXPIRE_MILLIS; }

    /** Usable for a show: loaded, filled and not expired. */
    public boolean isValid() { return isLoaded() && result.isValid() && isNotExpired(); }

    /** A loaded ad that expired or did not fill must be loaded again. */
    public boolean needsLoad() { return isLoaded() && (!isNotExpired() || !result.isValid()); }

    /** Invalid entries are dropped from the ad cache. */
    public boolean isInvalid() { return needsLoad(); }

    /** Marks a cached fill as taken again by a new request. */
    public void markRequesting() {
        cached = true;
        bidTimes++;
    }

    public boolean isCached() { return cached; }
    public int getBidTimes() { return bidTimes; }
    public int getBidFailCount() { return bidFailCount; }
    public void setBidFailCount(int bidFailCount) { this.bidFailCount = bidFailCount; }
    public boolean isWinner() { return winner; }
    public void setWinner(boolean winner) { this.winner = winner; }
    public ExposeIds getExposeIds() { return exposeIds; }
    public void setExposeIds(ExposeIds exposeIds) { this.exposeIds = exposeIds; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(platform=" + getPlatform() + ", type=" + getAdType() + ", opt=" + opt
                + ", loadFinish=" + loadFinish + ", result=" + result + ")";
    }
}
