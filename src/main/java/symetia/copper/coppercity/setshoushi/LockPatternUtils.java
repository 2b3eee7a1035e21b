/*
 * Turns a gesture pattern into a digit string, one digit per cell, then hashes that string with
 * SHA-1 into lowercase hex. Only the hash is stored, under one key in a private SharedPreferences
 * file. checkPattern hashes the attempt the same way and compares the two strings, so the pattern
 * itself is never written. stringToPattern is the inverse of patternToString.
 */
package symetia.copper.coppercity.setshoushi;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves, checks and clears the gesture pattern; only its SHA-1 hash is kept, in SharedPreferences.
 */
public class LockPatternUtils {

    private static final String PREFS_NAME = "lock_pattern";
    private static final String KEY_PATTERN = "pattern_hash";

    private final SharedPreferences mPreferences;

    public LockPatternUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** "0".."8" per cell, row by row: [(0,0), (1,1)] is "04". */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    /**
     * Each char c gives the index c - '0', the row index / 3 and the column index % 3, so "04"
     * gives (0,0) then (1,1). The cells come from Cell.of, so they compare by identity with the
     * view's own cells.
     */
    public static List<LockPatternView.Cell> stringToPattern(String string) {
        List<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            int index = string.charAt(i) - '0';
            pattern.add(LockPatternView.Cell.of(index / 3, index % 3));
        }
        return pattern;
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // apply writes to disk in the background, and reads in this process see the new value at
        // once.
        mPreferences.edit().putString(KEY_PATTERN, hash(pattern)).apply();
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // A missing key gives null and so false, so with no saved pattern every attempt fails.
        String saved = mPreferences.getString(KEY_PATTERN, null);
        return saved != null && saved.equals(hash(pattern));
    }

    public boolean savedPatternExists() {
        return mPreferences.contains(KEY_PATTERN);
    }

    public void clearLock() {
        mPreferences.edit().remove(KEY_PATTERN).apply();
    }

    private static String hash(List<LockPatternView.Cell> pattern) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(patternToString(pattern).getBytes(StandardCharsets.US_ASCII));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero of each byte, so the 20-byte SHA-1 digest always
                // becomes 40 hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this is not expected to happen; the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
