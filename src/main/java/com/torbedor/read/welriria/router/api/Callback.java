/*
 * Receives the activity result that PvCallbackFragment forwards from its own onActivityResult.
 */
package com.torbedor.read.welriria.router.api;

import android.content.Intent;

public interface Callback {
    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
