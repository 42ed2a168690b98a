/*
 * Immutable post record in which every value, even id, view count and time, stays the string
 * received. Two getters use other names for fields: getTag reads category and getViews reads tap.
 * getImageUrl and getAuthorIcon both read authorIcon, so they always agree.
 */
package unnamed;

/**
 * One post of the post lists, holding the values as the server sent them. The category is shown
 * as the post's tag and "tap" as its view count; the author icon is the image the list loads.
 */
public class StringBundle {
    public final String id;
    public final String title;
    public final String content;
    public final String author;
    public final String category;
    /**
     * Kept as text; a caller that sorts or sums view counts must parse it itself.
     */
    public final String tap;
    public final String time;
    public final String authorIcon;

    public StringBundle(String id, String title, String content, String author,
                        String category, String tap, String time, String authorIcon) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.author = author;
        this.category = category;
        this.tap = tap;
        this.time = time;
        this.authorIcon = authorIcon;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getTag() {
        return category;
    }

    public String getViews() {
        return tap;
    }

    public String getTime() {
        return time;
    }

    /**
     * Same value as getAuthorIcon; both read authorIcon.
     */
    public String getImageUrl() {
        return authorIcon;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }
}
