package pers.cool.coolmusic;

//搜索歌曲列表
public class SearchListData {
    /**
     * Plain holder for one search result; duration is kept as display text with its unit.
     */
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

    /**
     * The parameter names do not match the fields they set; the field named in each setter is the
     * one changed.
     */
    public void setartist(String condition){
        this.artist=condition;
    }

    public String getmusicRid(){
        return musicRid;
    }

    public void setmusicRid(String image){
        this.musicRid=image;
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
