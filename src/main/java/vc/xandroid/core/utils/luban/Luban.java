/*
 * with(context) starts a Builder that gathers sources and an optional target directory. get()
 * passes each source to compress, which reads the bounds, picks a sample size from computeSize,
 * decodes, rotates by readDegree and writes a uniquely named JPEG.
 */
package vc.xandroid.core.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Image compression: each picture (a File or a path) is scaled down by a power-of-two-like sample
 * size chosen from its proportions, turned upright from its EXIF orientation and saved as a JPEG of
 * quality 60 in the target directory (default: the cache directory's luban_disk_cache).
 */
public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<Object> sources = new ArrayList<>();
        private String targetDir;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        /**
         * Sources accumulate in order across calls; an element that is not a File is used as a
         * path through String.valueOf.
         */
        public <T> Builder load(List<T> list) {
            sources.addAll(list);
            return this;
        }

        /** Compresses every source on the calling thread and returns the new files in order. */
        public List<File> get() throws IOException {
            File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
            // A missing directory is created together with its parents; if that fails, no source
            // is read.
            if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            List<File> files = new ArrayList<>();
            // The loop stops at the first failing source with an IOException; files already
            // written stay in the directory.
            for (Object source : sources)
                files.add(compress(source instanceof File ? (File) source : new File(String.valueOf(source)), dir));
            return files;
        }
    }

    private static File compress(File source, File dir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are loaded yet; a file that is
        // not an image leaves them non-positive and is rejected.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not an image: " + source);
        options.inSampleSize = computeSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("cannot decode " + source);
        int degree = readDegree(source);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // createTempFile picks a fresh name each time, so repeated runs never overwrite earlier
        // output.
        File target = File.createTempFile("luban_", ".jpg", dir);
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        }
        bitmap.recycle();
        return target;
    }

    private static int computeSize(int width, int height) {
        // Odd sides are rounded up to even first, so 1081 becomes 1082.
        width = width % 2 == 1 ? width + 1 : width;
        height = height % 2 == 1 ? height + 1 : height;
        int longSide = Math.max(width, height);
        int shortSide = Math.min(width, height);
        float scale = (float) shortSide / longSide;
        // Near-square pictures use fixed bands: 3000x4000 has scale 0.75 and a long side of 4000,
        // which is under 4990, so it gets 2. BitmapFactory rounds other sizes down to a power of
        // two, so 12000 / 1280 = 9 decodes as 8.
        if (scale > 0.5625f) {
            if (longSide < 1664) return 1;
            if (longSide < 4990) return 2;
            if (longSide < 10240) return 4;
            return Math.max(1, longSide / 1280);
        }
        // A scale of exactly 0.5625, as with 1080x1920, lands here: 1920 / 1280 = 1.
        if (scale > 0.5f) return Math.max(1, longSide / 1280);
        // Long thin pictures divide by 1280 / scale: 1000x4000 has scale 0.25, so ceil(4000 /
        // 5120) = 1.
        return (int) Math.ceil(longSide / (1280.0 / scale));
    }

    private static int readDegree(File file) {
        try {
            // Flipped, transposed or unknown orientations, and files whose EXIF cannot be read,
            // count as 0 degrees.
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
