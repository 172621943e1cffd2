/*
 * Pairs a tag key with its postcard ids. Both are set in the constructor, and only the ids have a
 * getter.
 */
package com.LorreLio.potobase.postcard2.model;

import java.util.List;

/**
 * The postcard ids of one tag, as stored.
 */
public class PostTagIdListEntity {
    private String key;
    private List<Integer> ids;

    public PostTagIdListEntity(String key, List<Integer> ids) {
        this.key = key;
        this.ids = ids;
    }

    public List<Integer> getIds() {
        return ids;
    }
}
