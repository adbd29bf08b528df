/*
 * Manages taking and handling photos. The constructor picks the output target once: either a new
 * MediaStore image entry (when neither name nor directory is given and external storage is
 * mounted), or a file path whose old file is deleted. createCaptureIntent points the camera at
 * that target, and getImagePath then returns the file path or looks up the MediaStore entry's DATA
 * column. compressImage and the static resolveImagePath handle images independently of that state.
 */
package com.privirel.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 照片选择器
 */
public class PhotoPicker {
    /**
     * Set only when the output is a plain file; it stays null for a MediaStore entry, and
     * getImagePath uses that to decide whether to query.
     */
    private String imagePath = null;

    //照片输出URI
    private Uri outputUri;

    private Context context = null;

    public PhotoPicker(Context context, String fileName) {
        this(context, fileName, null);
    }

    /**
     * @param context  context
     * @param fileName 文件名
     * @param dirPath  存储路径
     */
    public PhotoPicker(Context context, String fileName, String dirPath) {
        this.context = context;
        initOutputFile(fileName, dirPath);
    }

    public static String resolveImagePath(Context context, Intent intent) {
        String path = null;
        Uri uri = intent.getData();
        ContentResolver cr = context.getContentResolver();
        // A null projection returns every column of the picked image's row.
        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();

            cursor.getString(0);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Gives a null path when the row has no DATA column.
            String imgPath = dataColumn > -1 ? cursor.getString(dataColumn) : null;
            cursor.getString(2);
            cursor.getString(3);

            path = imgPath;
            cursor.close();
        } else {
            // Without a cursor, the URI string itself is used, which is then stripped as shown
            // below.
            path = uri.toString();
        }

        if (path != null && path.startsWith("file:///")) {
            path = path.replace("file://", "");
        }
        return path;
    }

    /**
     * 初始化输出文件
     *
     * @param fileName 文件名
     * @param dirPath  存储路径
     */
    private void initOutputFile(String fileName, String dirPath) {
        //判断是否设置了图片存放路径和图片名称
        if ((TextUtils.isEmpty(fileName) && TextUtils.isEmpty(dirPath))
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //保存到系统相册
            try {
                ContentValues values = new ContentValues();
                // An empty ContentValues creates a new image row, and its URI becomes the camera
                // output.
                outputUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                // If the insert throws, the default directory and the name "tmp" are used instead.
                imagePath = prepareFile("", "");
                File outputFile = new File(imagePath);
                outputUri = Uri.fromFile(outputFile);
            }
        } else { //否则使用自定义的图片名称和存储路径
            imagePath = prepareFile(fileName, dirPath);
            File outputFile = new File(imagePath);
            outputUri = Uri.fromFile(outputFile);
        }
    }

    /**
     * 准备图片文件，如果有同名的图片先删除
     *
     * @param fileName 文件名
     * @param dirPath  路径
     */
    private String prepareFile(String fileName, String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            // The directory and name are joined by plain concatenation, so dirPath must end with a
            // separator; "/a/b" plus "x" gives "/a/bx".
            dirPath = "/sdcard/duobao/img/";
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = "tmp";
        }

        String filePath = dirPath + fileName;

        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.mkdirs();
        }

        //如果文件已存在，删除文件
        if (file.exists()) {
            // Deleting an existing file with the same name means a later read of this path only
            // sees the new capture.
            file.delete();
        }
        return filePath;
    }

    /**
     * 创建摄像头的Intent，指定了存储输出文件
     *
     * @return intent
     */
    public Intent createCaptureIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the full image to outputUri instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        return intent;
    }

    /**
     * 将图片质量压缩至品质的70%
     *
     * @param fileUrl 文件路径
     * @return String
     */
    public String compressImage(final String fileUrl) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of alpha and colour depth;
        // dithering softens the banding.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = true;

        Bitmap bitmap = BitmapFactory.decodeFile(fileUrl, opt);
        if (bitmap == null) {
            return fileUrl;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Matrix matrix = new Matrix();

        //横向照片旋转90度
        if (w > h && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            matrix.postRotate(90f);
        }
        // Halves both sides when the width is over 600; a 1200x900 image becomes 600x450, or
        // 450x600 after the rotation above.
        if (w > 600) {
            matrix.postScale(0.5f, 0.5f);
        }

        // The matrix applies to the whole source bitmap, and filter = true smooths the scaling.
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

        File dir = new File("/sdcard/duobao/img/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives each call its own file name, for example
        // 20240101120000123.jpg.
        final String compressedPath = "/sdcard/duobao/img/" + DateUtils.formatNow("yyyyMMddHHmmssSSS") + ".jpg";
        FileOutputStream fos = null;
        // Turns false only when the output file cannot be opened, in which case the original path
        // is returned.
        boolean written = true; //写入失败时返回原路径
        try {
            fos = new FileOutputStream(compressedPath);
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
        } catch (FileNotFoundException e) {
            written = false;
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Both bitmaps are recycled here, after writing, to release their pixel memory.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            scaledBitmap.recycle();
        }
        return written ? compressedPath : fileUrl;
    }



    /**
     * 获得图片路径，根据输出URI
     *
     * @return String
     */
    public String getImagePath() {
        // For file outputs, the stored path is returned without any query.
        if (!TextUtils.isEmpty(imagePath)) {
            return imagePath;
        }

        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(outputUri, projection, null, null, null);
        String path = "";

        if (cursor != null) {
            if (cursor.getColumnCount() > 0) {
                int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
                cursor.moveToFirst();
                // Returns an empty string when there is no cursor or no column, so callers should
                // check for "" rather than null.
                path = columnIndex > -1 ? cursor.getString(columnIndex) : "";
            }
            cursor.close();
        }
        return path;
    }
}
