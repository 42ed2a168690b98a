/*
 * Immutable value object for one post comment: the constructor sets every field once, all fields
 * are final, and the getters return them unchanged. Nothing is checked or copied, so null strings
 * pass straight through to whoever reads them.
 */
package unnamed;

/**
 * One comment of a post as PostInfoActivity parses it; sonContent holds the replies under it
 * ("author：text" lines) or null, type is the author's VIP flag (1 = VIP).
 */
public class CommentItem {
    public final int id;
    public final String author;
    public final String content;
    public final String createdAt;
    /**
     * Null when the comment has no replies, so readers must check it before splitting the lines.
     */
    public final String sonContent;
    public final String imageUrl;
    /**
     * Compared against 1 for VIP; any other value means a normal author.
     */
    public final int type;
    public final String level;

    public CommentItem(int id, String author, String content, String createdAt, String sonContent, String imageUrl, int type, String level) {
        this.id = id;
        this.author = author;
        this.content = content;
        this.createdAt = createdAt;
        this.sonContent = sonContent;
        this.imageUrl = imageUrl;
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSonContent() {
        return sonContent;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getType() {
        return type;
    }

    public String getLevel() {
        return level;
    }
}
