/*
 * Holds one search result row: song name, artist, music rid and duration text, all set by the
 * constructor and each readable or replaceable through its getter and setter. SearchActivity
 * builds one per result and reads name, artist and rid back when a row is tapped.
 */
package pers.cool.coolmusic;

//搜索歌曲列表
public class SearchListData {
    private String songName,artist,musicRid,duration;

    public String getsongName(){
        return songName;
    }

    public void setsongName(String songName){
        this.songName=songName;
    }

    public String getartist(){
        return artist;
    }

    public void setartist(String artist){
        this.artist=artist;
    }

    public String getmusicRid(){
        return musicRid;
    }

    public void setmusicRid(String musicRid){
        this.musicRid=musicRid;
    }

    public String getduration(){
        return duration;
    }

    public void setduration(String duration){
        this.duration=duration;
    }

    public SearchListData(String songName, String artist, String musicRid, String duration){
        this.songName=songName;
        this.artist=artist;
        this.musicRid=musicRid;
        this.duration=duration;
    }

}
