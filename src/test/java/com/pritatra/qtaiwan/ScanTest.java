/*
 * Checks the main screen's Scan button by playing both the camera app and Android. scan taps the
 * button and feeds the scanner activity a bitmap as the camera's result. It then hands the
 * finished scanner's result back to the main screen. A blank picture must start nothing, while a
 * picture holding a QR code for a URL leads to a chooser for viewing that URL.
 */
package com.pritatra.qtaiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritatra.qtaiwan.barcode.BarcodeCaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() {
        Host.begin();
    }

    /**
     * Taps Scan, answers the scanner's camera request with the picture (the camera app's part),
     * then hands the scanner's result back to the main screen (Android's part).
     */
    private void scan(GSViewActivity main, Bitmap picture) {
        main.navigationBarLeftItem2.performClick();
        Host.step(100);
        Activity scanner = Host.top();
        assertTrue(scanner instanceof BarcodeCaptureActivity);
        // The result answers an ACTION_IMAGE_CAPTURE request, with the bitmap in the data extra,
        // where a camera returns its thumbnail.
        shadowOf(scanner).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK,
                new Intent().putExtra("data", picture));
        assertTrue(scanner.isFinishing());
        // The shadow does not route the finished activity's result back, so it goes to the main
        // screen by hand with the scanner's intent, result code and data.
        shadowOf(main).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aScannedUrlIsOfferedToOpenAndAPictureWithoutACodeDoesNothing() throws Exception {
        GSViewActivity main = Host.mainScreen("1955yes_en/");
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        scan(main, blank);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Waits 1.1 s before the second scan so the Scan button takes the next tap.
        Host.step(1100);

        String url = "http://127.0.0.1/shop";
        // Encodes the URL into a 200 by 200 bit matrix and paints each set point black and each
        // clear one white, one pixel per point.
        BitMatrix code = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        scan(main, picture);
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, offer.getAction());
        Intent view = offer.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
    }
}
