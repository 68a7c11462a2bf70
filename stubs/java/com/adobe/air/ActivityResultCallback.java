// Stand-in for Adobe AIR's Android activity hooks (the host program is not served anywhere).
package com.adobe.air;

import android.content.Intent;

public interface ActivityResultCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
