/*
 * Groups one media store bucket's images; the index-aligned lists must be appended together so
 * that index i refers to the same image in each.
 */
package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * A media store bucket: its images' ids, orientations and paths in step, and the items built from them.
 */
public class ImageFolder {
    public int bucketId;
    public String name;
    public long coverId;
    public List<Long> mediaIds = new ArrayList<>();
    public List<Integer> orientations = new ArrayList<>();
    public List<String> paths = new ArrayList<>();
    public List<MediaItem> items = new ArrayList<>();
}
