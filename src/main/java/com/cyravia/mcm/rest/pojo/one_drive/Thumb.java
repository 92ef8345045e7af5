/*
 * Gson reads the thumbnail sets into nested objects; to reach an image URL a caller walks
 * getImages, then getLarge, then getUrl, and each step can be empty or null.
 */
package com.cyravia.mcm.rest.pojo.one_drive;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of GET /drive/items/{id}/thumbnails: one thumbnail set per "value" entry. Only the large
 * image of a set is used. Items without thumbnails (folders) give an empty array.
 */
public class Thumb {

    @SerializedName("value")
    private ThumbnailSet[] images = new ThumbnailSet[0];

    public ThumbnailSet[] getImages() {
        return images;
    }

    /**
     * Maps one thumbnail set; only its "large" image is mapped, and every other size in the set is
     * dropped.
     */
    public static class ThumbnailSet {
        @SerializedName("large")
        private Thumbnail large;

        public Thumbnail getLarge() {
            return large;
        }
    }

    /**
     * One image of a set; only its URL is kept.
     */
    public static class Thumbnail {
        @SerializedName("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
