package com.pritatra.qtaiwan.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pritatra.qtaiwan.common.DLog;

/**
 * Takes a picture with the camera app and reads the code in it. A code found comes back as the
 * "Barcode" extra with result code 0, the pair GSFragment.onActivityResult checks; anything else
 * finishes with no data.
 */
public class BarcodeCaptureActivity extends Activity {
    private static final int RC_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity is still waiting for the camera app's result.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), RC_IMAGE_CAPTURE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_IMAGE_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                // The camera app returns a small picture as the "data" extra.
                Bitmap bitmap = data.getParcelableExtra("data");
                Barcode barcode = decodeBitmap(bitmap);
                if (barcode != null) {
                    Intent result = new Intent();
                    result.putExtra("Barcode", barcode);
                    setResult(0, result);
                }
            }
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns null for a null bitmap or a picture with no readable code.
     */
    private Barcode decodeBitmap(Bitmap bitmap) {
        Barcode barcode = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            try {
                Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
                barcode = new Barcode(result.getBarcodeFormat().name(), result.getText(), result.getText());
            } catch (NotFoundException e) {
                DLog.Log("BarcodeCaptureActivity", "no code found");
            }
        }
        return barcode;
    }
}
