/*
 * Drives CommonActivity under Robolectric with a paused main looper. It opens the activity with or
 * without the "decode_mode" extra, clicks the image button, checks that a gallery pick for images
 * was started, and returns a blank PNG as the picked file. The code text that a decode should find
 * is set beforehand through ScanUtil.onScanned. With a decode mode and a code, the activity
 * finishes with the scan results. Without the mode, or without a code, it stays open.
 */
package com.briraren.lib.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picking a picture of a code on the scan screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CommonActivityTest {

    /**
     * A null decodeMode leaves the extra out altogether rather than putting in a default, so the
     * test sees the activity's own handling of a missing mode.
     */
    private static CommonActivity open(Integer decodeMode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        if (decodeMode != null) {
            intent.putExtra("decode_mode", decodeMode);
        }
        // setup() runs the activity through create, start and resume, so the button's views exist
        // when pickPicture clicks it.
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** The gallery answers with a picture of a code with this text. */
    private static void pickPicture(CommonActivity activity, String code) throws Exception {
        activity.findViewById(R.id.img_btn).performClick();
        // The click must have started an activity for a result; the same intent is used below to
        // deliver the answer to that request.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The bitmap is blank, so the code text the test expects cannot come from its pixels;
            // it comes from the onScanned call below.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This must come before the result arrives, because the activity handles the picked
        // picture while the looper is idled just after.
        ScanUtil.onScanned(code);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The looper is paused, so work the activity posts while it handles the result runs only
        // here.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pickedPictureGivesItsCode() throws Exception {
        // Only the presence of a decode mode matters to these tests; the value 333 is the one both
        // tests pass.
        CommonActivity activity = open(333);
        pickPicture(activity, "http://app.scanprint.example/biz/download/app/20240601");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The results come back as a Parcelable array under "scanResult", and the first entry is
        // cast to HmsScan to read its text.
        Parcelable[] results = shadowOf(activity).getResultIntent().getParcelableArrayExtra("scanResult");
        assertEquals("http://app.scanprint.example/biz/download/app/20240601", ((HmsScan) results[0]).getOriginalValue());
    }

    @Test
    public void pictureIsIgnoredWithoutDecodeModeOrCode() throws Exception {
        // No decode mode, but a code is given, so only the missing mode can keep the activity from
        // finishing.
        CommonActivity withoutMode = open(null);
        pickPicture(withoutMode, "12345678");
        assertFalse(withoutMode.isFinishing());
        assertNull(shadowOf(withoutMode).getResultIntent());
        ScanUtil.onScanned(null);

        // A decode mode, but onScanned(null) leaves no code, so a picked picture without a code
        // must be ignored as well.
        CommonActivity withMode = open(333);
        pickPicture(withMode, null);
        assertFalse(withMode.isFinishing());
    }
}
