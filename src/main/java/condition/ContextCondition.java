package condition;

import android.content.Context;

/**
 * A platform check made against a context.
 */
public interface ContextCondition {
    boolean isLegacySdk(Context context);
}
