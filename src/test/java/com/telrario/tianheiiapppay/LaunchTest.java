/*
 * Checks the launch path under Robolectric: the application class, then MainActivity's setup,
 * which must start LocalService and open UploadActivity, and finally the background of
 * UploadActivity's first content view.
 */
package com.telrario.tianheiiapppay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherStartsServiceAndOpensSplash() {
        // RuntimeEnvironment returns the application Robolectric built from the manifest, so this
        // fails if the manifest names another application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UCApplication);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LocalService.class.getName(), shadowOf(main.get()).getNextStartedService().getComponent().getClassName());
        // The recorded intent is passed on below, so UploadActivity starts with whatever extras
        // MainActivity put in it.
        Intent upload = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());

        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, upload).setup().get();
        // Child 0 of android.R.id.content is the root of the activity's layout; its background
        // must be a ColorDrawable, or the cast throws.
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF1B1B2F, ((android.graphics.drawable.ColorDrawable) content.getBackground()).getColor());
        main.destroy();
    }
}
