/*
 * Describes one uploaded file with five nullable strings and implements Parcelable so it can be
 * written to and rebuilt from an Android Parcel. writeToParcel writes id, vid, url, path and
 * file_identifier in that fixed order, and CREATOR reads them back in the same order into a fresh
 * instance. Both lists must change together: a field added in one place but not the other shifts
 * every later value.
 */
package com.drabetro.cloud.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 上传成功的文件（上传接口 data.common 的 JSON）；path 与 file_identifier 由上传方填写。
 * 问政各页面之间以 ParcelableArrayList 传递。
 */
public class FileEntity implements Parcelable {

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<FileEntity> CREATOR = new Parcelable.Creator<FileEntity>() {
        @Override
        public FileEntity createFromParcel(Parcel source) {
            // 与 writeToParcel 的写入顺序一致
            FileEntity entity = new FileEntity();
            entity.id = source.readString();
            entity.vid = source.readString();
            entity.url = source.readString();
            entity.path = source.readString();
            entity.file_identifier = source.readString();
            return entity;
        }

        @Override
        public FileEntity[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when a whole array of these
            // objects is unparcelled.
            return new FileEntity[size];
        }
    };

    private String id;
    private String vid;
    private String url;
    private String path;
    private String file_identifier;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFile_identifier() {
        return file_identifier;
    }

    public void setFile_identifier(String file_identifier) {
        this.file_identifier = file_identifier;
    }

    @Override
    public int describeContents() {
        // Returns no special content flags because only strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(vid);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeString(file_identifier);
    }

}
