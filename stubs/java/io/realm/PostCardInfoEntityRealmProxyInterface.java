// Stand-in for the proxy interface that Realm's annotation processor writes for PostCardInfoEntity
// (Realm is not served here): the accessors that a stored postcard goes through.
package io.realm;

public interface PostCardInfoEntityRealmProxyInterface {
    String realmGet$imageUrl();

    void realmSet$imageUrl(String imageUrl);

    String realmGet$binaryData();

    void realmSet$binaryData(String binaryData);

    String realmGet$name();

    void realmSet$name(String name);

    int realmGet$id();

    void realmSet$id(int id);

    String realmGet$mainCoverValue();

    void realmSet$mainCoverValue(String mainCoverValue);

    int realmGet$width();

    void realmSet$width(int width);

    int realmGet$height();

    void realmSet$height(int height);

    int realmGet$ver();

    void realmSet$ver(int ver);

    String realmGet$absolutePath();

    void realmSet$absolutePath(String absolutePath);

    int realmGet$hasDownload();

    void realmSet$hasDownload(int hasDownload);

    int realmGet$isNew();

    void realmSet$isNew(int isNew);
}
