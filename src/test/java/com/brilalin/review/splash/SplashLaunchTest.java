package com.brilalin.review.splash;

import android.content.Intent;

import com.brilalin.review.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {

    @Test
    public void launcherIntentStartsSplashWithImageAndCountdown() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brilalin.review");
        assertNotNull(launcher);
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertNotNull(activity.findViewById(R.id.splash_img));
        assertNotNull(activity.findViewById(R.id.tv_countdown));
    }
}
