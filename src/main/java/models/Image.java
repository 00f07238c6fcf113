package models;

/** A device photo from the media store. */
public class Image {
    public String name;
    public String path;
    public long date;
    public long id;

    public Image(String name, String path, long date, long id) {
        this.name = name;
        this.path = path;
        this.date = date;
        this.id = id;
    }
}
