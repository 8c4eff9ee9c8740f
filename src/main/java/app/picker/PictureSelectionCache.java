/*
 * Keeps picker state in static fields shared across the whole process: the selected media, all
 * loaded media, a preview list, one folder's media and the selected folder. Getters return the
 * live lists rather than copies, so a caller that modifies a returned list changes the shared
 * state directly. Only getSelectedMedia, addSelectedMedia and clearSelectedMedia are synchronized,
 * and they lock the class object.
 */
package app.picker;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

public abstract class PictureSelectionCache {
    /**
     * Raw ArrayLists accept any object type. getFirstMediaPath casts the first element to
     * LocalMedia, so any other type there throws ClassCastException.
     */
    public static final ArrayList selectedMedia = new ArrayList<>();
    public static final ArrayList allMedia = new ArrayList<>();
    public static final ArrayList previewMedia = new ArrayList<>();
    public static final ArrayList folderMedia = new ArrayList<>();
    public static LocalMediaFolder selectedFolder;

    public static ArrayList getFolderMedia() {
        return folderMedia;
    }

    public static LocalMediaFolder getSelectedFolder() {
        return selectedFolder;
    }

    public static void setSelectedFolder(LocalMediaFolder localMediaFolder) {
        selectedFolder = localMediaFolder;
    }

    /**
     * A null list leaves the current contents untouched. Passing folderMedia itself leaves it
     * empty, because the clear runs before the copy.
     */
    public static void setFolderMedia(List list) {
        if (list != null) {
            clearFolderMedia();
            folderMedia.addAll(list);
        }
    }

    public static void clearFolderMedia() {
        if (folderMedia.size() > 0) {
            folderMedia.clear();
        }
    }

    public static ArrayList getPreviewMedia() {
        return previewMedia;
    }

    public static void setPreviewMedia(ArrayList arrayList) {
        if (arrayList != null) {
            clearPreviewMedia();
            previewMedia.addAll(arrayList);
        }
    }

    public static void clearPreviewMedia() {
        if (previewMedia.size() > 0) {
            previewMedia.clear();
        }
    }

    public static synchronized ArrayList getSelectedMedia() {
        return selectedMedia;
    }

    public static int getSelectedCount() {
        return selectedMedia.size();
    }

    public static synchronized void addSelectedMedia(LocalMedia localMedia) {
        selectedMedia.add(localMedia);
    }

    public static ArrayList getAllMedia() {
        return allMedia;
    }

    /**
     * Unlike setFolderMedia and setPreviewMedia, this has no null check. A null argument clears
     * allMedia and then throws NullPointerException from addAll.
     */
    public static void setAllMedia(ArrayList arrayList) {
        clearAllMedia();
        allMedia.addAll(arrayList);
    }

    public static void clearAllMedia() {
        if (allMedia.size() > 0) {
            allMedia.clear();
        }
    }

    public static synchronized void clearSelectedMedia() {
        if (selectedMedia.size() > 0) {
            selectedMedia.clear();
        }
    }

    /**
     * Returns the path of the first selected item, or an empty string when nothing is selected.
     * This read is not synchronized with addSelectedMedia or clearSelectedMedia.
     */
    public static String getFirstMediaPath() {
        if (selectedMedia.size() > 0) {
            return ((LocalMedia) selectedMedia.get(0)).getPath();
        }
        return "";
    }
}
