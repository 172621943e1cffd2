/*
 * Keeps the postcard list for a paged gallery. Pages of postcard metadata come from the server,
 * are stored in Realm, and are mirrored into an in-memory list of plain copies with no id
 * repeated. initPostCardSources must run first: the first result of its async query seeds the list
 * from the store and starts the fetch of page 1, and the load-more methods then fetch later pages
 * for all postcards or for one tag. Results reach the UI only as PostcardEvent posts on the
 * EventBus. A selected id drives lookups, template downloads and bundle loading, and clear stops
 * downloads, drops listeners and closes the Realm.
 */
package com.LorreLio.potobase.postcard2.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AndroidException;
import android.util.Log;

import com.LorreLio.potobase.base.PotoApplication;
import com.LorreLio.potobase.entity.poster.PosterBundle;
import com.LorreLio.potobase.event.EventBus;
import com.LorreLio.potobase.postcard2.model.FuckPostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoEntity;
import com.LorreLio.potobase.postcard2.model.PostCardInfoListEntity;
import com.LorreLio.potobase.postcard2.model.PostTagUtils;
import com.LorreLio.potobase.postcard2.view.tabui.PostcardEvent;
import com.LorreLio.potobase.utils.JsonUtils;
import com.LorreLio.potobase.utils.apimanager.HttpResponse;
import com.LorreLio.potobase.utils.apimanager.RESTfulFactory;
import com.LorreLio.potobase.utils.download.DownloadManager;
import com.LorreLio.potobase.utils.file.CacheDirManager;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observer;
import rx.schedulers.Schedulers;

public class PostcardListViewModel {
    private final String TAG = "PostcardListViewModel";
    /**
     * Page size sent with every request, and also the cap on how many distinct rows
     * initAllPostList copies from the store.
     */
    private static final int PAGESIZE = 50;

    /**
     * Id of the selected postcard, not a list position; stays -1 until setCurentId is called.
     */
    private int mCurrentId = -1;
    /**
     * Live async query over every stored postcard; its change listeners drive the first load and
     * each page-1 refresh.
     */
    private RealmResults<PostCardInfoEntity> mAllPostInfoSources;
    /**
     * Page for the untagged feed; while it is 1, the next response replaces the whole store.
     */
    private int mPage = 1;
    /**
     * Page per tag; getPage inserts a tag at 1 the first time it is used.
     */
    private HashMap<String, Integer> mPageMap = new HashMap<>();
    private List<String> mTags = new ArrayList<>();
    /**
     * Opened when the view model is built; clear closes it and initPostCardSources opens it again.
     */
    private Realm mRealm = Realm.getDefaultInstance();
    /**
     * Task ids of downloads still running, so cancelDownload can stop them; each id is removed
     * when its download completes.
     */
    private Set<String> mDownloadTasks = new HashSet<>();

    /**
     * Plain copies in display order, read by the untagged index lookups; mSetIndex holds their ids
     * so no id is added twice.
     */
    private List<FuckPostCardInfoEntity> mAllDataList = new ArrayList<>();
    private Set<Integer> mSetIndex = new HashSet<>();

    /**
     * Cancels every tracked download, detaches all listeners from the query results and closes
     * mRealm. initPostCardSources must run again before the Realm-backed lookups work.
     */
    public void clear() {
        cancelDownload();
        if (mAllPostInfoSources != null)
            mAllPostInfoSources.removeAllChangeListeners();
        if (mRealm != null && !mRealm.isClosed())
            mRealm.close();
    }

    public int posterCount() {
        return mAllDataList.size();
    }

    /**
     * Counts the ids PostTagUtils holds for the tag; this can differ from posterCount(), which
     * counts the merged list of all fetched pages.
     */
    public int posterCount(String tag) {
        return PostTagUtils.get(tag).size();
    }

    /**
     * Maps a position in the tag's id list to an id and then reads that row from Realm. A negative
     * or past-the-end position gives null, and so does an id with no stored row.
     */
    public PostCardInfoEntity getEntity(int index, String tag) {
        PostCardInfoEntity entity = null;
        if (index < 0) {
            return entity;
        }

        List<Integer> ids = PostTagUtils.get(tag);
        if (ids.size() > index) {
            int id = ids.get(index);
            entity = mRealm.where(PostCardInfoEntity.class).equalTo("id", id).findFirst();
        }

        return entity;
    }

    /**
     * Matches the argument against the stored id field, so the mCurrentId helpers pass an id here;
     * returns null when no row has it.
     */
    public PostCardInfoEntity getEntity(int index) {
        return mRealm.where(PostCardInfoEntity.class).equalTo("id", index).findFirst();
    }

    /**
     * Id at a position in the in-memory list, or -1 when the position is out of range.
     */
    public int getIdInAll(int index) {
        FuckPostCardInfoEntity entity = infoEntityAtIndex(index);
        return null == entity ? -1 : entity.id;
    }

    /**
     * Returns the literal "noUrl" when the position or its row is missing, so callers always get a
     * non-null string.
     */
    public String coverUriAtIndex(int i, String tag) {
        PostCardInfoEntity postCardInfoEntity = getEntity(i, tag);
        return postCardInfoEntity == null? "noUrl" : postCardInfoEntity.getCoverUri();
    }

    public String coverUriAtIndex(int i) {
        FuckPostCardInfoEntity postCardInfoEntity = infoEntityAtIndex(i);
        return postCardInfoEntity == null? "noUrl" : postCardInfoEntity.getCoverUri();
    }

    public String currentCoverUri() {
        final PostCardInfoEntity entity = getEntity(mCurrentId);
        return entity == null ? "noUrl" : entity.getCoverUri();
    }

    /**
     * Null unless the selected row exists and has a download path. Otherwise getBundle parses the
     * bundle from that folder's config.json, and it can still return null.
     */
    public PosterBundle currentSelectedBundle() {
        final PostCardInfoEntity entity = getEntity(mCurrentId);
        if (entity == null || entity.realmGet$absolutePath() == null) return null;
        else return getBundle(entity.realmGet$absolutePath());
    }

    public String getCurrentPosterPath() {
        final PostCardInfoEntity entity = getEntity(mCurrentId);
        if (entity == null) return null;

        return entity.realmGet$absolutePath();
    }

    /**
     * Bounds-checked read that returns null instead of throwing for any out-of-range position.
     */
    private FuckPostCardInfoEntity infoEntityAtIndex(final int i) {
        if (i < 0 || i >= mAllDataList.size())
            return null;
        return mAllDataList.get(i);
    }

    public boolean currentTemplateIsExists() {
        return templateIsExists(mCurrentId);
    }

    /**
     * True only when the row exists and its hasDownload flag is 1. The flag is set by a verified
     * download or by the folder check in the fetch pipelines.
     */
    public boolean templateIsExists(final int id) {
        final PostCardInfoEntity entity = getEntity(id);
        return entity == null ? false : entity.realmGet$hasDownload() == 1;
    }

    public String downloadCurrentTemp(DownloadManager.DownloadListener l) {
        return downloatTemplate(mCurrentId, l);
    }

    /**
     * Starts a download of the row's binaryData under the "poster" category and returns its task
     * id, or null when no row has this id. The wrapper listener forwards progress and checks the
     * result before it reports.
     */
    public String downloatTemplate(final int id, DownloadManager.DownloadListener l) {
        String taskId = null;

        final PostCardInfoEntity entity = getEntity(id);
        if (null != entity) {
            taskId =  DownloadManager.getInstance().download(entity.realmGet$id(),
                    "poster",
                    entity.realmGet$ver(),
                    entity.realmGet$binaryData(),
                    null,
                    new DownloadManager.DownloadListener() {

                        @Override
                        public void onProgress(String taskId, long contentLength, long current) {
                            if (null != l) l.onProgress(taskId, contentLength, current);
                        }

                        @Override
                        public void onComplete(String taskId, AndroidException e, String path) {
                            // The task is dropped first, so cancelDownload no longer targets a
                            // finished download.
                            mDownloadTasks.remove(taskId);

                            if (null == e) {
                                // A download counts as valid only if its folder holds a non-empty
                                // config.json, the file that getBundle later parses.
                                final String configFilePath = path + "/config.json";
                                final File configFile = new File(configFilePath);
                                if (configFile.exists() && configFile.exists() && configFile.length() > 0) {
                                    // Marks the row as downloaded and stores its folder; the
                                    // current* helpers and getBundle read both values.
                                    mRealm.beginTransaction();
                                    entity.realmSet$hasDownload(1);
                                    entity.realmSet$absolutePath(path);
                                    mRealm.commitTransaction();
                                } else {
                                    // Invalid download: delete the partial folder, then report a
                                    // failure with a null path to the caller instead of success.
                                    final File root = new File(path);
                                    if (root.exists()) {
                                        try {
                                            CacheDirManager.deleteFile(root);
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                    final Throwable t = new Throwable("Download Failed!");
                                    e = new AndroidException(getClass().getSimpleName(), t);
                                    path = null;
                                }
                            }

                            // Runs on both success and failure; e and path may have been replaced
                            // above.
                            if (null != l) l.onComplete(taskId, e, path);
                        }
                    });

            // Tracked once the call returns; onComplete removes the id again.
            mDownloadTasks.add(taskId);
        }

        return taskId;
    }

    /**
     * Cancels each tracked task, then empties the set.
     */
    public void cancelDownload() {
        for (String taskId : mDownloadTasks)
            DownloadManager.getInstance().cancel(taskId);
        mDownloadTasks.clear();
    }

    public void initPostCardSources() {
        initPostCardSources(null);
    }

    /**
     * The listener runs only once and removes itself from its results on the first change. It then
     * resets mPage and the tag's page to 1, fills the list from the store if it is empty, and
     * fetches page 1 for everything or for the given tag.
     */
    public void initPostCardSources(final String tag) {
        // Opens the Realm again if clear closed it, so the view model can be set up a second time.
        if (mRealm == null || mRealm.isClosed())
            mRealm = Realm.getDefaultInstance();

        // findAllAsync returns at once; the rows load in the background, and their arrival fires
        // the change listener below.
        mAllPostInfoSources = mRealm.where(PostCardInfoEntity.class).findAllAsync();
        mAllPostInfoSources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {
            @Override
            public void onChange(RealmResults<PostCardInfoEntity> postCardInfoEntities) {
                Log.d(TAG, "data has changed");
                postCardInfoEntities.removeChangeListener(this);
                mPage = 1;
                mPageMap.remove(tag);

                initAllPostList(false);
                // Shows the cached rows before the network answers; a null first argument means no
                // error, as opposed to the onError events.
                EventBus.getInstance().post(new PostcardEvent(null, false));

                if (tag == null) {
                    doGetDataFromServer();
                } else {
                    doGetDateFromServer(tag);
                }
            }
        });
    }

    /**
     * Appends each response item whose id is not yet listed, keeping server order. For example,
     * with ids 3 and 5 listed, a page of 5 and 7 adds only 7. Fields are copied into plain objects
     * of the list's own type.
     */
    private void mergeAllPostList(PostCardInfoListEntity listEntity) {
        for (PostCardInfoEntity item : listEntity.list) {
            if (!mSetIndex.contains(item.realmGet$id())) {
                FuckPostCardInfoEntity infoEntity = new FuckPostCardInfoEntity();
                infoEntity.id = item.realmGet$id();
                infoEntity.height = item.realmGet$height();
                infoEntity.width = item.realmGet$width();
                infoEntity.imageUrl = item.realmGet$imageUrl();
                infoEntity.isNew = item.realmGet$isNew();
                infoEntity.mainCoverValue = item.realmGet$mainCoverValue();
                infoEntity.name = item.realmGet$name();
                infoEntity.ver = item.realmGet$ver();
                infoEntity.absolutePath = item.realmGet$absolutePath();
                infoEntity.hasDownload = item.realmGet$hasDownload();
                infoEntity.binaryData = item.realmGet$binaryData();
                mAllDataList.add(infoEntity);
                mSetIndex.add(infoEntity.id);
            }
        }
    }

    /**
     * Rebuilds the list from the stored rows, unless isRefresh is false and the list already has
     * entries. It keeps the first PAGESIZE distinct ids in query order: with 120 stored rows, rows
     * 1 to 50 are copied and the loop returns on the 51st.
     */
    private void initAllPostList(boolean isRefresh) {
        if (!isRefresh && mAllDataList.size() > 0) return;
        mAllDataList.clear();

        // Cleared together with the list so the id set always matches its contents.
        mSetIndex.clear();
        int count = 0;
        for (PostCardInfoEntity entity:mAllPostInfoSources) {
            if (!mSetIndex.contains(entity.realmGet$id())) {
                ++count;
                if (count > PAGESIZE) return;
                FuckPostCardInfoEntity infoEntity = new FuckPostCardInfoEntity();
                infoEntity.id = entity.realmGet$id();
                infoEntity.height = entity.realmGet$height();
                infoEntity.width = entity.realmGet$width();
                infoEntity.imageUrl = entity.realmGet$imageUrl();
                infoEntity.isNew = entity.realmGet$isNew();
                infoEntity.mainCoverValue = entity.realmGet$mainCoverValue();
                infoEntity.name = entity.realmGet$name();
                infoEntity.ver = entity.realmGet$ver();
                infoEntity.absolutePath = entity.realmGet$absolutePath();
                infoEntity.hasDownload = entity.realmGet$hasDownload();
                infoEntity.binaryData = entity.realmGet$binaryData();
                mAllDataList.add(infoEntity);
                mSetIndex.add(infoEntity.id);
            }
        }
    }

    /**
     * mPage is advanced before fetching. The fetch reads mPage both for the request and, in
     * handleList, to choose between replacing and appending, so page 2 and later only append.
     */
    public void getPostCardInfoListLoadMore() {
        ++mPage;
        doGetDataFromServer();
    }

    /**
     * Stores the next page before fetching, because doGetDateFromServer reads getPage(tag) for the
     * request and again when the response arrives.
     */
    public void getPostCardLoadMoreByTag(String tag) {
        int page = getPage(tag);

        mPageMap.put(tag, page + 1);
        doGetDateFromServer(tag);
    }

    /**
     * Returns the stored page for the tag and inserts 1 for a new tag, so the first load-more for
     * it asks for page 2.
     */
    private int getPage(String tag) {
        Integer page = mPageMap.get(tag);
        if (page == null) {
            page = 1;
            mPageMap.put(tag, page);
        }
        return page;
    }

    /**
     * Fetches the tag's current page, marks which items are already downloaded, and stores them.
     * Page 1 replaces the tag's id list and later pages extend it.
     */
    private void doGetDateFromServer(final String tag) {

        final Observable<HttpResponse<PostCardInfoListEntity>>
                observable = RESTfulFactory.getInstance().create(PostcardApi.class)
                .fetchPostcardListByTag(getPage(tag), PAGESIZE, PotoApplication.getInstance().getVersionCode(), tag);

        // handleRequest yields the unwrapped list entity; the map runs on an io thread because it
        // checks the file system.
        RESTfulFactory.handleRequest(observable)
                .observeOn(Schedulers.io())
                .map(new Func1<PostCardInfoListEntity, PostCardInfoListEntity>() {
                    @Override
                    public PostCardInfoListEntity call(PostCardInfoListEntity entity) {
                        return resolvePaths(entity);
                    }

                    // Sets absolutePath and hasDownload from whether the item's cache folder
                    // exists, so the upsert below records the local download state rather than the
                    // response's values. The folder is the poster cache path plus a name
                    // CacheDirManager derives from binaryData and ver.
                    PostCardInfoListEntity resolvePaths(PostCardInfoListEntity entity) {
                        for (PostCardInfoEntity item : entity.list) {
                            String poster_parent_path = CacheDirManager.getInstance().getDirPath("poster");
                            String poster_child_path = CacheDirManager.getInstance().getDirName(item.realmGet$binaryData(), item.realmGet$ver());
                            String posterDirPath = poster_parent_path + File.separator + poster_child_path;
                            File posterDir = new File(posterDirPath);
                            if (posterDir.exists() && posterDir.isDirectory()) {
                                item.realmSet$absolutePath(posterDirPath);
                                item.realmSet$hasDownload(1);
                            } else {
                                item.realmSet$absolutePath(null);
                                item.realmSet$hasDownload(0);
                            }
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostCardInfoListEntity>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(final Throwable e) {
                        // Failures reach the UI only as an event that carries the error and the
                        // tag.
                        final AndroidException androidException = new AndroidException("download failed!", e);
                        EventBus.getInstance().post(new PostcardEvent(androidException, tag, false));
                    }

                    @Override
                    public void onNext(PostCardInfoListEntity entity) {
                        handleList(entity);
                    }

                    void handleList(final PostCardInfoListEntity entity) {
                        // Tagged pages also feed the merged untagged list.
                        mergeAllPostList(entity);
                        // Page 1 for this tag: the listener is attached before the write, so the
                        // change from this write is seen.
                        if (getPage(tag) == 1) {
                            // This listener is not removed, so it posts a tagged refresh for this
                            // write and for later changes to the results.
                            mAllPostInfoSources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {
                                @Override
                                public void onChange(RealmResults<PostCardInfoEntity> postCardInfoEntities) {
                                    EventBus.getInstance().post(new PostcardEvent(null, tag, true));
                                }
                            });
                            final List<Integer> info = PostTagUtils.getIds(entity);
                            // This page's ids become the tag's list through PostTagUtils.update;
                            // later pages go through merge instead.
                            PostTagUtils.update(tag, info);
                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // copyToRealmOrUpdate upserts by primary key, so rows already
                                    // stored from another tag or from the untagged feed are
                                    // updated, not duplicated.
                                    realm.copyToRealmOrUpdate(entity.list);
                                }
                            });
                        } else {
                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(entity.list);
                                }
                            });
                            final List<Integer> info = PostTagUtils.getIds(entity);
                            PostTagUtils.merge(tag, info);
                            // Later pages post a non-refresh event right away, before the async
                            // write has finished.
                            EventBus.getInstance().post(new PostcardEvent(null, tag, false));
                        }
                    }
                });
    }

    /**
     * Untagged counterpart of doGetDateFromServer, driven by mPage; on page 1 it empties the store
     * before writing.
     */
    private void doGetDataFromServer() {
        final Observable<HttpResponse<PostCardInfoListEntity>>
                observable = RESTfulFactory.getInstance().create(PostcardApi.class)
                .fetchPostcardList(mPage, PAGESIZE, PotoApplication.getInstance().getVersionCode());
        RESTfulFactory.handleRequest(observable)
                .observeOn(Schedulers.io())
                .map(new Func1<PostCardInfoListEntity, PostCardInfoListEntity>() {
                    @Override
                    public PostCardInfoListEntity call(PostCardInfoListEntity entity) {
                        return resolvePaths(entity);
                    }

                    // Same cache-folder check as in the tagged fetch, done before the rows are
                    // written.
                    PostCardInfoListEntity resolvePaths(PostCardInfoListEntity entity) {
                        for (PostCardInfoEntity item : entity.list) {
                            String poster_parent_path = CacheDirManager.getInstance().getDirPath("poster");
                            String poster_child_path = CacheDirManager.getInstance().getDirName(item.realmGet$binaryData(), item.realmGet$ver());
                            String posterDirPath = poster_parent_path + File.separator + poster_child_path;
                            File posterDir = new File(posterDirPath);
                            if (posterDir.exists() && posterDir.isDirectory()) {
                                item.realmSet$absolutePath(posterDirPath);
                                item.realmSet$hasDownload(1);
                            } else {
                                item.realmSet$absolutePath(null);
                                item.realmSet$hasDownload(0);
                            }
                        }
                        return entity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PostCardInfoListEntity>() {

                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(final Throwable e) {
                        final AndroidException androidException = new AndroidException("download failed!", e);
                        // Untagged failure event, so it carries no tag.
                        EventBus.getInstance().post(new PostcardEvent(androidException, false));
                    }

                    @Override
                    public void onNext(PostCardInfoListEntity entity) {
                        handleList(entity);
                    }

                    void handleList(final PostCardInfoListEntity entity) {
                        // Page 1 replaces the whole store. The listener then rebuilds the
                        // in-memory list from it once and posts a refresh event.
                        if (mPage == 1) {
                            mAllPostInfoSources.addChangeListener(new RealmChangeListener<RealmResults<PostCardInfoEntity>>() {
                                @Override
                                public void onChange(RealmResults<PostCardInfoEntity> postCardInfoEntities) {
                                    // Once only: a later page's write must not cut the list back
                                    // to its first page.
                                    postCardInfoEntities.removeChangeListener(this);
                                    initAllPostList(true);
                                    EventBus.getInstance().post(new PostcardEvent(null, true));
                                }
                            });
                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    // The delete and the insert share one background transaction,
                                    // so the one-shot listener sees the store holding only page 1.
                                    realm.delete(PostCardInfoEntity.class);
                                    realm.copyToRealmOrUpdate(entity.list);
                                }
                            });
                        } else {
                            mRealm.executeTransactionAsync(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.copyToRealmOrUpdate(entity.list);
                                }
                            });
                            // Later pages are appended to the in-memory list directly instead of
                            // the list being rebuilt from the store.
                            mergeAllPostList(entity);
                            EventBus.getInstance().post(new PostcardEvent(null, false));
                        }
                    }
                });
    }

    /**
     * Takes a postcard id, which the current* helpers look up through getEntity(int).
     */
    public void setCurentId(int id) {
        mCurrentId = id;
    }

    /**
     * Returns the id stored by setCurentId, not a list position.
     */
    public int getCurentIndex() {
        return mCurrentId;
    }

    /**
     * Returns 0 when the selected row is missing, unlike getIdInAll, which returns -1.
     */
    public int getCurrentResourceId() {
        final PostCardInfoEntity entity = getEntity(mCurrentId);
        return null != entity ? entity.realmGet$id() : 0;
    }

    /**
     * Writes a copy of the default Realm file to the external cache and offers it through a send
     * chooser with a fixed recipient, subject and body.
     */
    public void exportDatabaseViaEmail(Context context) {
        // 创建Realm的local备份
        Realm realm = Realm.getDefaultInstance();
        // This opens and closes a separate instance, so mRealm is left untouched.
        File file = new File(context.getExternalCacheDir(), "backup.realm");
        // The old copy is deleted first because writeCopyTo does not overwrite an existing file.
        file.delete();
        realm.writeCopyTo(file);
        realm.close();

        // 创建email对象
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@postcard.example"}); // 设置邮箱
        intent.putExtra(Intent.EXTRA_SUBJECT, "Realm database");
        intent.putExtra(Intent.EXTRA_TEXT, "Realm database file");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // 添加备份文件

        // 启动email
        context.startActivity(Intent.createChooser(intent, "YOUR CHOOSER TITLE"));
    }

    /**
     * Builds a PosterBundle from config.json in a template folder. It returns null when the folder
     * is missing or parsing gives null; otherwise the bundle gets the folder's absolute path.
     */
    public static PosterBundle getBundle(String absolutePath) {
        File root = new File(absolutePath);
        if (!root.exists()) return null;

        final File config_file = new File(root, "config.json");
        PosterBundle bundle = JsonUtils.fromFile(config_file, PosterBundle.class);
        if (null == bundle) return bundle;
        bundle.setPath(root.getAbsolutePath());
        return bundle;
    }
}
