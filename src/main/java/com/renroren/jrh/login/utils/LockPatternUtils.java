/*
 * Stores a drawn gesture as the SHA-1 digest of its cell indices in gesture.key under the app's
 * files directory. A later drawing is checked by hashing it the same way and comparing the bytes.
 * Each save replaces the earlier digest. Read and hash failures are logged, and a check then
 * returns false. The file is opened before hashing, so a save that fails can leave the file empty.
 */
package com.renroren.jrh.login.utils;

import android.content.Context;
import android.util.Log;

import com.renroren.jrh.login.view.LockPatternView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

/**
 * 手势密码的保存与校验，SHA-1 摘要存放在 files/gesture.key 中
 */
public class LockPatternUtils {

    private static final String TAG = "LockPatternUtils";
    private static final String LOCK_PATTERN_FILE = "gesture.key";

    private final File mPatternFile;

    public LockPatternUtils(Context context) {
        mPatternFile = new File(context.getFilesDir(), LOCK_PATTERN_FILE);
    }

    /**
     * 校验手势密码；没有保存过密码或 pattern 为 null 时返回 false
     */
    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        if (pattern == null || !mPatternFile.exists()) {
            return false;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(mPatternFile))) {
            // The whole file is read whatever its length, so a file of any other size simply fails
            // the comparison with the 20-byte SHA-1 digest.
            byte[] stored = new byte[(int) mPatternFile.length()];
            in.readFully(stored);
            return Arrays.equals(stored, patternToHash(pattern));
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * 保存手势密码
     */
    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        try (FileOutputStream out = new FileOutputStream(mPatternFile, false)) {
            out.write(patternToHash(pattern));
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, e.toString());
        }
    }

    private static byte[] patternToHash(List<LockPatternView.Cell> pattern)
            throws NoSuchAlgorithmException {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // Each cell becomes one byte from 0 to 8 in row-major order. For example, row 1,
            // column 2 gives 1*3+2 = 5. Order is kept, so the same cells in another order hash
            // differently.
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return MessageDigest.getInstance("SHA-1").digest(bytes);
    }
}
