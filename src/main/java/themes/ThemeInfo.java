/*
 * Holds one Theme Store theme's id, title, flags, priority, modification date and icon storage
 * reference, and orders themes by priority so a sorted list puts the lowest priority first. The
 * flags and priority are boxed, so an absent value stays null rather than becoming false or zero.
 */
package themes;

import com.google.firebase.storage.StorageReference;

import java.util.Date;

/**
 * One theme of the Theme Store, as WallpaperDB.loadThemes reads it from the themes collection.
 * Themes sort by priority, lowest first; a theme without a priority sorts last.
 */
public class ThemeInfo implements Comparable<ThemeInfo> {

    private String id;
    private String title;
    private Boolean enabledAndroid;
    private Boolean free;
    private Long priority;
    private Date lastModified;
    private StorageReference iconReference;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabledAndroid(Boolean enabledAndroid) {
        this.enabledAndroid = enabledAndroid;
    }

    /**
     * Returns the boxed value as stored, so callers get null when no free flag was set.
     */
    public Boolean isFree() {
        return free;
    }

    public void setFree(Boolean free) {
        this.free = free;
    }

    public void setPriority(Long priority) {
        this.priority = priority;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public StorageReference getIconReference() {
        return iconReference;
    }

    public void setIconReference(StorageReference iconReference) {
        this.iconReference = iconReference;
    }

    @Override
    public int compareTo(ThemeInfo other) {
        // A missing priority counts as Long.MAX_VALUE, so priorities 3, null, 1 sort as 1, 3,
        // null; a null priority ties with an explicit Long.MAX_VALUE.
        long mine = priority == null ? Long.MAX_VALUE : priority;
        long theirs = other.priority == null ? Long.MAX_VALUE : other.priority;
        // Long.compare avoids the overflow that subtracting two longs could cause for far-apart
        // priorities.
        return Long.compare(mine, theirs);
    }
}
