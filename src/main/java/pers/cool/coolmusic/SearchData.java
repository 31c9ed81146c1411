/*
 * Builds the search request address from a keyword and a page counter: Setkey stores the keyword
 * and restarts at page 0, Geturl formats the current page, and more() advances one page first.
 * getMusicPic builds a picture address for a rid, and ismore is true once paging has moved past
 * page 0.
 */
package pers.cool.coolmusic;

//搜索相关
public class SearchData {

    private String key = "";
    private int page = 0;

    //获取实例
    public static SearchData Getsdata() {
        // Returns a new instance on each call, so callers never share page state.
        SearchData sdata = new SearchData();
        return sdata;
    }

    //设置搜索关键字
    public SearchData Setkey(String ks) {
        key = ks;
        page = 0;
        return this;
    }

    //获取搜索返回URL
    public String Geturl() {
        return "http://search.kuwo.cn/r.s?client=kt&all=" + key + "&pn=" + page
                + "&rn=20&uid=YOUR_UID&ver=kwplayer_ar_9.2.7.0&vipver=1&show_copyright_off=1&newver=1&correct=1&"
                + "ft=music&cluster=0&strategy=2012&encoding=utf8&rformat=json&vermerge=1&mobi=1&issubtitle=1";
    }

    // 获取专辑封面地址
    public String getMusicPic(String musicRid ){
        return "http://artistpicserver.kuwo.cn/pic.web?corp=kuwo&type=rid_pic&pictype=url&content=list&size=320&rid=" + musicRid;
    }

    //获取是否加载更多
    public boolean ismore() {
        return (page != 0);
    }

    //返回下一页
    public String more() {
        page += 1;
        return Geturl();
    }

}
