/*
 * Covers several utilities: PreferenceUtil and JsonUtil defaults and their handling of empty
 * writes, ImageUtils sample size and EXIF rotation, and the drawee builder inflated from XML
 * attributes. It also covers DeviceUtil's device-id fallback and ToastUtil's threading and
 * duration rules. setUp resets the process-wide singletons before each test, so PreferenceUtil and
 * ToastUtil start empty. Each test reads the app context from RuntimeEnvironment.
 */
package com.brilalin.review.appframe.utils;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.widget.Toast;

import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.appframe.httpmiddware.DeviceUtil;
import com.brilalin.review.appframe.widget.imageloader.ImageDraweeHierarchy;
import com.brilalin.review.session.UserInfo;
import com.facebook.drawee.d.o;
import com.facebook.drawee.e.b_2;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    private static UserInfo user(String id) {
        UserInfo user = new UserInfo();
        user.id = id;
        return user;
    }

    @Test
    public void preferencesAndJsonKeepTheirStatedRules() {
        PreferenceUtil p = PreferenceUtil.getInstance();
        // Missing keys give an empty string, a null list and an empty map, not an exception.
        assertEquals("", p.getValue("none"));
        assertNull(p.getListData("none", UserInfo.class));
        assertTrue(p.getHashMapData("none", UserInfo.class).isEmpty());

        p.putListData("list", asList(user("7")));
        // An empty list does not replace the stored one; the earlier entry with id 7 is still read
        // back below, and the empty map on the map key behaves the same way.
        p.putListData("list", new ArrayList<>());
        assertEquals("7", p.getListData("list", UserInfo.class).get(0).id);
        p.putHashMapData("map", Collections.singletonMap("u", user("8")));
        p.putHashMapData("map", Collections.emptyMap());
        assertEquals("8", p.getHashMapData("map", UserInfo.class).get("u").id);

        // Malformed JSON gives null.
        assertNull(JsonUtil.getObject("{not json", UserInfo.class));
    }

    @Test
    public void imageSampleSizeOrientationAndHierarchy() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 3000;
        options.outHeight = 4000;
        // For a 3000 x 4000 image and an 800-high target, 4000 / 800 is 5 while 3000 / 480 is
        // 6.25, so the expected 5 follows the height ratio.
        assertEquals(5, ImageUtils.calculateInSampleSize(options, 480, 800));
        assertEquals(1, ImageUtils.calculateInSampleSize(options, 3000, 4000));

        // a JPEG holding only an EXIF orientation tag: 6 = rotate 90
        int[] jpeg = {0xFF, 0xD8, 0xFF, 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0, 0xFF, 0xD9};
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (OutputStream out = new FileOutputStream(photo)) {
            // write(int) writes the low byte of each value, which is why the bytes can be listed
            // as ints.
            for (int b : jpeg) out.write(b);
        }
        assertEquals(90, ImageUtils.readPictureDegree(photo.getPath()));
        // A missing file gives 0, not an error.
        assertEquals(0, ImageUtils.readPictureDegree(new File(app.getCacheDir(), "none.jpg").getPath()));

        // The attributes go through the same inflation as XML, so the assertions check the values
        // taken from each one.
        b_2 builder = ImageDraweeHierarchy.inflateBuilder(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.img_placeholderImage, "@drawable/ic_launch")
                .addAttribute(R.attr.img_failureImage, "@drawable/bg_question_disable")
                .addAttribute(R.attr.img_progressBarImage, "@drawable/ic_launch")
                .addAttribute(R.attr.img_progressBarAutoRotateInterval, "1000")
                .addAttribute(R.attr.img_actualImageScaleType, "centerCrop")
                .addAttribute(R.attr.img_roundedCornerRadius, "8px")
                .addAttribute(R.attr.img_roundTopLeft, "false")
                .build());
        assertTrue(builder.h() != null && builder.l() != null);
        assertSame(o.b_2.g_3, builder.p());
        assertTrue(builder.j() instanceof com.facebook.drawee.d.b_2);
        // The expected radii are 0 for the top-left corner, which img_roundTopLeft turns off, and
        // 8 for the other three corners.
        assertArrayEquals(new float[] {0, 8, 8, 8}, ReflectionHelpers.getField(builder.r(), "cornersRadii"), 0f);
    }

    @Test
    public void deviceIdFromAndroidIdUnlessDroppedThenAStoredUuid() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // A usable Android ID is returned unchanged, and nothing is written under "sysCacheMap".
        assertEquals("a1b2c3", DeviceUtil.getDeviceId(app));
        assertEquals("", PreferenceUtil.getInstance().getValue("sysCacheMap"));

        // This Android ID is not accepted, so a 36-character UUID is returned instead.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String uuid = DeviceUtil.getDeviceId(app);
        assertEquals(36, uuid.length());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        // The UUID is stored, so a later valid Android ID does not replace it.
        assertEquals(uuid, DeviceUtil.getDeviceId(app));
    }

    @Test
    public void toastResourceWinsLongTextsStayLongerAndOtherThreadsPost() throws Exception {
        // the first use may come from a thread without a looper
        Thread worker = new Thread(() -> ToastUtil.Companion.getInstance().showToast("from a worker"));
        worker.start();
        worker.join();
        TestSupport.idleUntil(() -> "from a worker".equals(ShadowToast.getTextOfLatestToast()));

        // A nonzero resource id wins over the text argument.
        ToastUtil.Companion.getInstance().showToast("ignored", R.string.app_added, 0);
        assertEquals(app.getString(R.string.app_added), ShadowToast.getTextOfLatestToast());
        ToastUtil.Companion.getInstance().showToast("fifteen chars!!");
        // 15 characters stay short and 16 become long, so the limit lies between them.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtil.Companion.getInstance().showToast("sixteen chars!!!");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
