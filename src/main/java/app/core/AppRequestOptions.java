/*
 * Mirrors AppRequestBuilder for standalone options: a final subclass of Glide's RequestOptions
 * whose overrides forward to the parent method and cast the result back to AppRequestOptions.
 * Callers can chain option calls and still hold this type, for example to pass it to apply on a
 * builder. No fields are added, so all state lives in the parent.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options that return their own type from every option call.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Merges the given options into this object through the parent; the cast holds because the
     * parent returns the receiver.
     */
    @Override
    public AppRequestOptions apply(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * Object.clone keeps the runtime class, so the copy is still an AppRequestOptions and the cast
     * cannot fail.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions decode(Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @Override
    public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public AppRequestOptions J() {
        return (AppRequestOptions) super.J();
    }

    @Override
    public AppRequestOptions K() {
        return (AppRequestOptions) super.K();
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    /**
     * Forwarded as given; no range check happens in this class.
     */
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @Override
    public AppRequestOptions Q(int resourceId) {
        return (AppRequestOptions) super.Q(resourceId);
    }

    @Override
    public AppRequestOptions priority(Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    /**
     * Y binds the value's type to the option's type, which is checked at compile time.
     */
    @Override
    public <Y> AppRequestOptions set(Option<Y> option, Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @Override
    public AppRequestOptions signature(Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    /**
     * The parent throws for values below 0 or above 1, so the cast is never reached with such
     * input.
     */
    @Override
    public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public AppRequestOptions Y(boolean skipMemoryCache) {
        return (AppRequestOptions) super.Y(skipMemoryCache);
    }

    @Override
    public AppRequestOptions Z(Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.Z(transformation);
    }

    @Override
    public AppRequestOptions d0(boolean isTransformationAllowed) {
        return (AppRequestOptions) super.d0(isTransformationAllowed);
    }
}
