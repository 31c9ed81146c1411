/*
 * Holds four strings passed to the constructor, each returned unchanged by its own getter.
 */
package pers.cool.coolmusic;

//歌词行数据：时间键、歌词、时间、图片
public class News4 {
    private String name, lj, time, piclj;

    public News4(String name, String lj, String time, String piclj) {
        this.name = name;
        this.lj = lj;
        this.time = time;
        this.piclj = piclj;
    }

    public String getname() {
        return name;
    }

    public String getlj() {
        return lj;
    }

    public String gettime() {
        return time;
    }

    public String getpiclj() {
        return piclj;
    }
}
