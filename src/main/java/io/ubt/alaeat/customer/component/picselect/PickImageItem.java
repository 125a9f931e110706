package io.ubt.alaeat.customer.component.picselect;

/**
 * One image of a post: a remote url (sent as is) or a local path (uploaded), its 1-based place
 * and mime type. The file name is filled in when the image is uploaded.
 */
public class PickImageItem {

    private final String url;
    private final String path;
    private final String mimeType;
    private final int index;
    private String fileName;

    public PickImageItem(String url, String path, String mimeType, int index) {
        this.url = url;
        this.path = path;
        this.mimeType = mimeType;
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getIndex() {
        return index;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
