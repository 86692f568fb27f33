/*
 * Subclasses Glide's RequestBuilder so that every option and load call returns AppRequestBuilder
 * instead of the parent type, which lets a chain keep calling app-level methods. Each override
 * only forwards to the same parent method with unchanged arguments and casts the result. No state
 * or behaviour is added. The casts rely on the parent returning this object or a copy of the same
 * runtime class, so a request that starts as an AppRequestBuilder stays one through the whole
 * chain.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Request builder that returns its own type from every option call.
 *
 * @param <TranscodeType> The type of resource that will be delivered.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so only code in app.core can construct it; all four arguments go straight
     * to the parent, which holds them.
     */
    AppRequestBuilder(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Returns the raw type, so a caller chaining from here loses the TranscodeType parameter and
     * gets unchecked warnings on later generic calls.
     */
    @NonNull
    @Override
    public AppRequestBuilder e0(@Nullable RequestListener<TranscodeType> events) {
        return (AppRequestBuilder) super.e0(events);
    }

    @NonNull
    @Override
    public AppRequestBuilder apply(@NonNull BaseRequestOptions<?> requestOptions) {
        return (AppRequestBuilder) super.apply(requestOptions);
    }

    /**
     * Object.clone keeps the runtime class, so the cast holds for the copy just as for this
     * builder; like apply and e0, it returns the raw type.
     */
    @NonNull
    @Override
    public AppRequestBuilder clone() {
        return (AppRequestBuilder) super.clone();
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder) super.decode(resourceClass);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (AppRequestBuilder) super.downsample(downsampleStrategy);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> k0(@Nullable RequestBuilder<TranscodeType> requestBuilder) {
        return (AppRequestBuilder) super.k0(requestBuilder);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> g(@NonNull b_2<?, ? super TranscodeType> transitionOptions) {
        return (AppRequestBuilder) super.g(transitionOptions);
    }

    /**
     * The annotation suppresses the warning from casting to a parameterized result; the other
     * overrides make the same cast without it.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> s0(@Nullable RequestListener<TranscodeType> requestListener) {
        return (AppRequestBuilder) super.s0(requestListener);
    }

    /**
     * Java picks each load overload by the static argument type, so passing a bare null needs a
     * cast to choose one.
     */
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder) super.load(bitmap);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder) super.load(uri);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (AppRequestBuilder) super.load(file);
    }

    /**
     * The Integer is annotated as either a drawable or a raw resource id; it is forwarded boxed,
     * so a null reaches the parent instead of failing an unboxing here.
     */
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable @DrawableRes @RawRes Integer resourceId) {
        return (AppRequestBuilder) super.load(resourceId);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> x0(@Nullable Object model) {
        return (AppRequestBuilder) super.x0(model);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder) super.load(string);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> K() {
        return (AppRequestBuilder) super.K();
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder) super.L();
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder) super.M();
    }

    /**
     * Width and height are forwarded unchecked; the parent decides which sizes it accepts.
     */
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        return (AppRequestBuilder) super.override(width, height);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> Q(int resourceId) {
        return (AppRequestBuilder) super.Q(resourceId);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder) super.priority(priority);
    }

    @NonNull
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestBuilder) super.set(option, value);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (AppRequestBuilder) super.signature(signature);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide throws for multipliers below 0 or above 1 inside the parent call, before the cast
        // runs.
        return (AppRequestBuilder) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> Y(boolean skipMemoryCache) {
        return (AppRequestBuilder) super.Y(skipMemoryCache);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> Z(@Nullable Transformation<Bitmap> transformation) {
        return (AppRequestBuilder) super.Z(transformation);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> d0(boolean isTransformationAllowed) {
        return (AppRequestBuilder) super.d0(isTransformationAllowed);
    }
}
