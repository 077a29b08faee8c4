/*
 * One gallery entry, its id and its image file, as Gson reads it by field name.
 */
package com.gallanix.model;

public class GalleryImage {
    private String gallery_id = "", file = "";

    public String getGalleryId() { return gallery_id; }
    public String getFile() { return file; }
}
