package pers.cool.coolmusic;

//网络工具（SplashActivity 持有其字段，尚无调用）
public class NetWorkUtils {
}
