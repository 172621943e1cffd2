/*
 * Keeps a list of post ids per string key, cached in the static sCache map and persisted as JSON
 * in the "posttag" SharedPreferences. get loads a key lazily and memoizes it, and update replaces
 * both the cached and the persisted copy. merge appends ids not already stored and then writes
 * back through update.
 */
package com.LorreLio.potobase.postcard2.model;

import android.content.SharedPreferences;

import com.LorreLio.potobase.base.PotoStore;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostTagUtils {

    private static SharedPreferences getSp() {
        return PotoStore.getPreferences("posttag");
    }

    public static HashMap<String, List<Integer>> sCache = new HashMap<>();

    private static String json(String key, List<Integer> ids) {
        Gson gson = new Gson();
        return gson.toJson(new PostTagIdListEntity(key, ids));
    }

    private static List<Integer> parse(String json) {
        Gson gson = new Gson();
        PostTagIdListEntity entity = gson.fromJson(json, PostTagIdListEntity.class);
        return entity.getIds();
    }

    public static void update(String key, List<Integer> ids) {
        sCache.put(key, ids);
        getSp().edit().putString(key, json(key, ids)).apply();
    }

    /**
     * A key missing from preferences parses the default "{ids:[]}", which Gson's lenient reading
     * accepts even though its name is unquoted. The parsed result is then cached.
     */
    public static List<Integer> get(String key) {
        if (sCache.get(key) == null) {
            String json = getSp().getString(key, "{ids:[]}");
            List<Integer> value = parse(json);
            sCache.put(key, value);
        }
        return sCache.get(key);
    }

    /**
     * stored is the cached list itself, so it is extended in place. Duplicates are checked only
     * against stored: stored [1,2] with ids [2,3,3] gives [1,2,3,3].
     */
    public static void merge(String key, List<Integer> ids) {
        List<Integer> stored = get(key);
        if (stored == null) {
            stored = new ArrayList<>();
        }

        List<Integer> newIDs = new ArrayList<>();
        for (Integer integer : ids) {
            if (!stored.contains(integer)) {
                newIDs.add(integer);
            }
        }
        stored.addAll(newIDs);

        update(key, stored);
    }

    public static List<Integer> getIds(PostCardInfoListEntity entity) {
        List<Integer> output = new ArrayList<>();
        if (entity != null && entity.list != null) {
            for (PostCardInfoEntity infoEntity : entity.list) {
                output.add(infoEntity.realmGet$id());
            }
        }
        return output;
    }

}
