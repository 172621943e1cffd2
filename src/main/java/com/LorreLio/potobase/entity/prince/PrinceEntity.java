/*
 * Serializable wrapper around one ImageEntity, fixed at construction, the picture of a single
 * cell.
 */
package com.LorreLio.potobase.entity.prince;

import com.LorreLio.potobase.entity.ImageEntity;

import java.io.Serializable;

/**
 * One cell of a collage layout and the picture in it.
 */
public class PrinceEntity implements Serializable {
    private final ImageEntity image;

    public PrinceEntity(ImageEntity image) {
        this.image = image;
    }

    public ImageEntity getImage() {
        return image;
    }
}
