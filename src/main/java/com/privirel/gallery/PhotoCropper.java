/*
 * Produces square images in two ways. startCropActivity asks a system crop activity to write a 1:1
 * crop of a given image to a fixed file in external storage. cropToSquare instead decodes a file
 * itself, downsamples it, cuts out the centred square and saves it as a JPEG.
 */
package com.privirel.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCropper {

	/**
	 * Returns the output path right away, before the crop has run; the cropped file exists only
	 * after the result for requestCode comes back to the activity.
	 */
	public static String startCropActivity(Activity activity, Uri inputUri, int outHeight, int outWidth, int requestCode) {
		String path = "";
		File imgDir = new File(Environment.getExternalStorageDirectory(), "");
		if (!imgDir.exists()) {
			imgDir.mkdirs();
		}

		String fileName = "crop_default.jpg";
		// The same file name is used on every call, so each crop overwrites the previous one.
		File outputFile = new File(imgDir, fileName);
		Uri outputUri = Uri.fromFile(outputFile);
		path = outputFile.getAbsolutePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(inputUri, "image/*");
		//设置宽高比例
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio is requested, while outputX and outputY are passed through separately
		// and can differ.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		//设置裁剪图片宽高
		intent.putExtra("outputX", outWidth);
		intent.putExtra("outputY", outHeight);

		//是否放大缩小
		intent.putExtra("scale", true);

		//设置输出文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

		//是否返回bitmap对象
		intent.putExtra("return-data", false);

		//设置输出格式
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		//设置是否取消人脸识别功能
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, requestCode);

		return path;
	}

	/**
	 * 根据第一个参数的图片路径将其裁剪为正方形并保存至第二个参数路径，若第二个参数为null，则保存至外部存储根目录下的auto_default.jpg
	 * @param srcPath 需要被剪切的图片路径
	 * @param dstPath 剪切生成新图后保存的路径
	 * @return String
	 */
	public static String cropToSquare(final String srcPath, String dstPath) {
		// Stays true unless the output file cannot be opened, so the method returns dstPath on
		// success and srcPath otherwise.
		boolean isCropped = true; //是否保存成功，若保存失败，返回原路径
		if (dstPath == null) {
			File imgDir = new File(Environment.getExternalStorageDirectory(), "");
			if (!imgDir.exists()) {
				imgDir.mkdirs();
			}
			String fileName = "auto_default.jpg";
			File outputFile = new File(imgDir, fileName);
			dstPath = outputFile.getAbsolutePath();
		}
		//获取图片的高和宽
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions into options without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int height = options.outHeight;
		int width = options.outWidth;

		//裁剪区域左上角的点
		int leftPoint;
		int upPoint;
		int wantSize;//裁剪后的尺寸

		//计算裁剪后的点并裁剪
		if (width > height) {
			// The sample size is the larger of shortSide/500 and longSide/1500, but at least 1;
			// for 4000x3000 that is max(6, 2) = 6, which gives a 500-pixel square.
			options.inSampleSize = height / 500;//先做一次清晰度为500的压缩
			options.inSampleSize = width / 1500 > options.inSampleSize ? width / 1500 : options.inSampleSize;
			options.inSampleSize = options.inSampleSize > 1 ? options.inSampleSize : 1;
			// Offsets and size are divided by the sample size because they apply to the
			// downsampled bitmap; for 4000x3000 with size 6, leftPoint = 1000/2/6 = 83 and
			// wantSize = 500.
			leftPoint = (width - height) / 2 / options.inSampleSize;
			upPoint = 0;
			wantSize = height / options.inSampleSize;
		} else {
			options.inSampleSize = width / 500;//先做一次清晰度为500的压缩
			options.inSampleSize = height / 1500 > options.inSampleSize ? height / 1500 : options.inSampleSize;
			options.inSampleSize = options.inSampleSize > 1 ? options.inSampleSize : 1;
			leftPoint = 0;
			// For 600x800, the sample size is max(1, 0) = 1, upPoint = 200/2 = 100 and wantSize =
			// 600.
			upPoint = (height - width) / 2 / options.inSampleSize;
			wantSize = width / options.inSampleSize;
		}

		//对图片进行裁剪并压缩保存
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		// If the file cannot be decoded, the source path is returned unchanged.
		if (bitmap == null) {
			return srcPath;
		}
		bitmap = Bitmap.createBitmap(bitmap, leftPoint, upPoint, wantSize, wantSize);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			// The square is written as a JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (FileNotFoundException e) {
			isCropped = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
					//ignored
				}
			}
		}

		// The caller always gets a usable path: the new file, or the source when opening the
		// output failed.
		return isCropped ? dstPath : srcPath;
	}
}
