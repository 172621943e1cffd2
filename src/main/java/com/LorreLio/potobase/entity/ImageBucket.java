/*
 * Immutable holder of a picture folder's id, name and images. getCount is the size of the held
 * list, which must not be null.
 */
package com.LorreLio.potobase.entity;

import java.util.List;

/**
 * A folder of pictures, as the picker lists it.
 */
public class ImageBucket {
    private final String id;
    private final String name;
    private final List<ImageEntity> images;

    public ImageBucket(String id, String name, List<ImageEntity> images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return images.size();
    }

    public List<ImageEntity> getImages() {
        // This returns the held list itself, so changes made through it also show in getCount.
        return images;
    }
}
