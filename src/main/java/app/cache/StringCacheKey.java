package app.cache;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * A Glide cache signature made of one string: loads with equal strings share cached images, a new
 * string loads afresh.
 */
public class StringCacheKey implements Key {

    private final String value;

    public StringCacheKey(String value) {
        this.value = value;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringCacheKey && ((StringCacheKey) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
