/*
 * Holds one page's postcards in a public list.
 */
package com.LorreLio.potobase.postcard2.model;

import java.util.List;

/**
 * One page of postcards from the server.
 */
public class PostCardInfoListEntity {
    public List<PostCardInfoEntity> list;
}
