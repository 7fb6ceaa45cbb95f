// Stand-in for PictureSelector's LocalMedia: one picked picture (path and crop result).
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Keeps only the path, crop path and crop flag, unlike the library's LocalMedia, which also
 * carries a compressed path and more.
 */
public class LocalMedia implements Serializable {
    private String path;
    private String cutPath;
    private boolean isCut;

    public LocalMedia() {
    }

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getCutPath() { return cutPath; }
    public void setCutPath(String cutPath) { this.cutPath = cutPath; }
    public boolean isCut() { return isCut; }
    public void setCut(boolean cut) { isCut = cut; }
}
