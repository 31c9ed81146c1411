/*
 * Holds one list item's image address, title, a third text shown as heat or artist, and an id. All
 * four are set once in the constructor and read through getters; MainActivity builds one per
 * recommended playlist.
 */
package pers.cool.coolmusic;

//列表数据：图片地址、标题、热度（或歌手）、编号
public class News {
    private String imageUrl, title, hot, id;

    public News(String imageUrl, String title, String hot, String id) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.hot = hot;
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String gethot() {
        return hot;
    }

    public String getid() {
        return id;
    }
}
