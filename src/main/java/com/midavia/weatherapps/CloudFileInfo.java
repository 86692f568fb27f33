/*
 * Plain data holder for one file in Firebase Storage: its storage reference, name, URL, update
 * time and version, plus cached, hidden, visible and featured flags. Each setter only stores its
 * field and each getter only returns it. Nothing checks that values agree, and version can be set
 * but has no getter here.
 */
package com.midavia.weatherapps;

import com.google.firebase.storage.StorageReference;

import java.util.Date;

public class CloudFileInfo {
    private boolean cached;
    private Date updatedAt;
    /**
     * New instances start not hidden and visible; the two flags are separate fields set
     * independently, so nothing keeps them opposite, and both may be true at once.
     */
    private boolean hidden = false;
    private boolean visible = true;

    public StorageReference getStorageRef() {
        return storageRef;
    }

    public boolean isCached() {
        return cached;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFeatured() {
        return featured;
    }


    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setStorageRef(StorageReference storageRef) {
        this.storageRef = storageRef;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * These fields start at Java defaults: null reference, name and URL, version 0 and featured
     * false.
     */
    private StorageReference storageRef;
    private int version;
    private boolean featured;
    private String name;
    private String url;

}
