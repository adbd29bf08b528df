/*
 * Encodes a Bitmap to PNG bytes in memory and can recycle the bitmap once it is encoded.
 */
package com.privirel.lucky.baselib.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {


    public static byte[] compressToBytes(Bitmap bitmap,boolean shouldRecycle){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
        // With shouldRecycle true, the caller must not draw or read the bitmap after this returns.
        if(shouldRecycle){
            bitmap.recycle();
        }
        byte[] rawImage =  byteArrayOutputStream.toByteArray();
        try {
            // The bytes are already copied out, so a failed close cannot affect the result.
            byteArrayOutputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rawImage;
    }

}
