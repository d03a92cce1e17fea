/*
 * Serializable bean for one content item: title, id, drawable thumbnail ids, a file path, a
 * sub-folder flag and an image array id, plus runtime download progress, status and an ad slot.
 * The two constructors fill different field sets, one for entries with sub-folder and app bar data
 * and one for plain title, path and thumbnail items. Fields marked @Expose are the ones Gson keeps
 * when it is set to exclude unannotated fields, so progress, status and nativeAd are left out
 * then. The status code stored by setStatus is turned into display text by getStatusText.
 */
package com.valdalor.fatawarazwiya.beans;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Contents implements Serializable {
    @Expose
    public final static int STATUS_COMPLETE = 6;

    /**
     * The int default of status is 0, so a new object reads as STATUS_NOT_DOWNLOAD until setStatus
     * is called.
     */
    public final static int STATUS_NOT_DOWNLOAD = 0;
    public final static int STATUS_CONNECTING = 1;
    public final static int STATUS_DOWNLOADING = 3;
    public final static int STATUS_PAUSED = 4;
    public final static int STATUS_DOWNLOAD_ERROR = 5;
    @Expose
    private String title, id;
    @Expose
    private int gridThumbnail;
    @Expose
    private boolean isDownload;
    @Expose
    private int appBarThumbnail;
    @Expose
    private boolean haveSubFolder;

    @Expose
    private String path;

    @Expose
    private int imageArrayID;

    /**
     * Runtime-only download state, changed only through setProgress and setStatus.
     */
    private long progress;
    private int status;

    @Expose
    private boolean isAdLoad;

    private NativeAd nativeAd;

    public Contents() {
    }

    /**
     * Leaves path null, since this form is for entries identified by id.
     */
    public Contents(String title, String id, int gridThumbnail, int appBarThumbnail,
                    boolean haveSubFolder, int imageArrayID) {
        this.title = title;
        this.id = id;
        this.gridThumbnail = gridThumbnail;
        this.appBarThumbnail = appBarThumbnail;
        this.haveSubFolder = haveSubFolder;
        this.imageArrayID = imageArrayID;
    }

    /**
     * Leaves id null, appBarThumbnail 0 and haveSubFolder false.
     */
    public Contents(String title, String path, int gridThumbnail) {
        this.title = title;
        this.gridThumbnail = gridThumbnail;
        this.path = path;
    }

    public int getAppBarThumbnail() {
        return appBarThumbnail;
    }

    public void setAppBarThumbnail(int appBarThumbnail) {
        this.appBarThumbnail = appBarThumbnail;
    }

    public boolean isAdLoad() {
        return isAdLoad;
    }

    public void setAdLoad(boolean adLoad) {
        isAdLoad = adLoad;
    }

    public int getImageArrayID() {
        return imageArrayID;
    }

    public void setImageArrayID(int imageArrayID) {
        this.imageArrayID = imageArrayID;
    }

    public boolean isHaveSubFolder() {
        return haveSubFolder;
    }

    public void setHaveSubFolder(boolean haveSubFolder) {
        this.haveSubFolder = haveSubFolder;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getGridThumbnail() {
        return gridThumbnail;
    }

    public void setGridThumbnail(int gridThumbnail) {
        this.gridThumbnail = gridThumbnail;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }


    public int getStatus() {
        return status;
    }

    /**
     * For example, status 3 gives "Downloading", while a value with no case, such as 2, drops
     * through to the "Not Download" return below.
     */
    public String getStatusText() {
        switch (this.status) {
            case STATUS_NOT_DOWNLOAD:
                return "Not Download";
            case STATUS_CONNECTING:
                return "Connecting";
            case STATUS_DOWNLOADING:
                return "Downloading";
            case STATUS_PAUSED:
                return "Pause";
            case STATUS_DOWNLOAD_ERROR:
                return "Download Error";
            case STATUS_COMPLETE:
                return "Complete";
        }
        return "Not Download";
    }

    /**
     * The value is stored as given, with no range check against any total.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getProgress() {
        return this.progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
