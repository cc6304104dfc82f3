/*
 * An embedded NanoHTTPD server that routes each request by its first path segment to a handler.
 * The handlers serve m3u8 playlists taken from the TrStatic cache or built from a fetched
 * RemenBean, fixed PNG images decoded from data URLs, audio and map tiles fetched with OkHttp, and
 * local video files with Range support. The second path segment, when present, carries a
 * handler-specific argument, and query values come from session.getParms(). The tile cache is the
 * only state kept between requests: getMapTile fills it, and getMapTilePre crops an approximate
 * tile out of a cached coarser zoom level. Unrecognised routes fall back to a playlist file in the
 * download directory.
 */
package com.example.threelibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.example.threelibrary.util.TrStatic;
import com.example.threelibrary.util.ResultParser;
import com.jgl.baselibrary.model.RemenBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

public class MediaHttpHandler extends NanoHTTPD {
    /**
     * Only binds the port; NanoHTTPD starts listening when start() is called on the instance.
     */
    public MediaHttpHandler(int port) {
        super(port);
    }

    // Each connection is served on its own thread, so the cache is synchronized; it keeps the 200
    // tiles used last.
    Map<String, byte[]> tileCache = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>(16, 0.75f, true) {
        // Runs after every put; because the map is in access order, the eldest entry is the one
        // least recently read or written, so the 201st distinct key evicts it.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, byte[]> eldest) {
            return size() > 200;
        }
    });
    @Override
    public Response serve(IHTTPSession session) {
        // The URI holds only the path; query values are read separately through getParms().
        String url = session.getUri();
        Log.i("httpttsserver_访问网络了",url);

        Map<String, String> params = session.getParms();

        // For "/getData/ab_cd.ts" the result is ["", "getData", "ab_cd.ts"]; index 0 is empty
        // because the path starts with a slash.
        String[] splits = url.split("/");

        //根据分割的网址判断
        String type = splits[1];
        String paramsStr="";
        // A path with one segment, such as "/connectTest", throws on index 2 here and leaves
        // paramsStr empty.
        try {
             type = splits[1];
             paramsStr=splits[2];
        }catch (Exception e){

        }

        //播放m3u8
        if (type.equals("videoMid")) {
            // "/videoMid/abc" looks up the cache key "abcm3u8".
            String key=paramsStr+"m3u8";
            String value = TrStatic.getCacheValue(key);

            // The entry is removed right after it is read, so each cached playlist is served for
            // one request only.
            TrStatic.removeCache(key);

            InputStream fis = new ByteArrayInputStream(value.getBytes());
            // A chunked response streams the body without a Content-Length header.
            Response response = newChunkedResponse(Response.Status.OK,
                    "application/octet-stream", fis);


            response.addHeader("Content-Disposition","attachment; filename=ceshi.m3u8");

            return response;
        } else if (type.equals("localM3u8.m3u8")) {
            String mId="";
            String getLocalUrl="";
            try {
                // Both values come from the query string, e.g. "?mId=7&getLocalUrl=...".
                mId=params.get("mId");
                getLocalUrl=params.get("getLocalUrl");
            }catch (Exception e){
                TrStatic.showToast("获得参数错误98812");
            }

            RequestParams requestParams = TrStatic.buildRequestParams(getLocalUrl);
            requestParams.addQueryStringParameter("mId",""+mId);
            // The request runs synchronously on the connection's thread, so this response waits
            // until the detail result arrives.
            String detailResult = TrStatic.requestSync(requestParams);
            RemenBean remenBean = ResultParser.parseBeanWithParams(requestParams, detailResult, RemenBean.class).getData();


            String m3u8 = remenBean.getM3u8Content();
            String target = remenBean.getM3u8Tihuan();
            // String.replace substitutes every literal occurrence, not a regex; with target "x/"
            // and replacement "y/", each segment line "x/1.ts" becomes "y/1.ts".
            m3u8 = m3u8.replace(target, remenBean.getM3u8Http());

            InputStream fis = new ByteArrayInputStream(m3u8.getBytes());
            Response response = newChunkedResponse(Response.Status.OK,
                    "application/octet-stream", fis);

            response.addHeader("Content-Disposition","attachment; filename=ceshi.m3u8");

            return response;
        }else if (type.equals("opacity_1_1")) {

            String dataUrl = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAC0lEQVQImWNgAAIAAAUAAWJVMogAAAAASUVORK5CYII=";

            Bitmap decodeDataUrl = decodeDataUrl(dataUrl);

            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 does not change the output.
            decodeDataUrl.compress(Bitmap.CompressFormat.PNG,100,baos);

            byte[] bytes = baos.toByteArray();
            Response response1 = newFixedLengthResponse(Response.Status.OK, "image/png", bytes);

            return response1;
        } else if (type.equals("need_gaoqing_vip")) {

            String dataUrl = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQQAAAEECAYAAADOCEoKAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAAEnQAABJ0Ad5mH3gAACuxSURBVHhe7Z0HuFXFuf4tWMCODWyAdKQX6R2lI51DO1SlIyC9ShMr1YhYrt6Y8pioN3/vvU8sidhijYnGRBOjiS323kAE5v++366zOdHeevRbpzSWAAAAAElFTkSuQmCC";

            // Same decode and re-encode path as the "opacity_1_1" route, with a different embedded
            // image.
            Bitmap decodeDataUrl = decodeDataUrl(dataUrl);

            ByteArrayOutputStream baos=new ByteArrayOutputStream();
            decodeDataUrl.compress(Bitmap.CompressFormat.PNG,100,baos);

            byte[] bytes = baos.toByteArray();
            Response response1 = newFixedLengthResponse(Response.Status.OK, "image/png", bytes);

            return response1;
        } else if (type.equals("getTtsM3U8")) {

            // "/getTtsM3U8/abc.m3u8" reads the cache key "abc"; unlike "videoMid" the entry is
            // left in the cache.
            String m3u8 = TrStatic.getCacheValue(paramsStr.replace(".m3u8", ""));
            InputStream fis = new ByteArrayInputStream(m3u8.getBytes());
            Response response = newChunkedResponse(Response.Status.OK,
                    "application/vnd.apple.mpegurl", fis);

            response.addHeader("Content-Disposition","attachment; filename=ceshi.m3u8");
            // The length is computed from the same default-charset bytes that feed the stream.
            response.addHeader("Content-Length",""+m3u8.getBytes().length);
            return response;
        }
        //播放汉字
        else if (type.equals("getData")) {
            // paramsStr "ab_cd.ts" gives zi "ab", minhzstring "cd.ts" and ts "cd".
            String[] splits1 = paramsStr.split("_");

            String zi = splits1[0];
            String minhzstring = splits1[1];
            String ts = minhzstring.replace(".ts", "");

            String format1 = TrStatic.webRootUrl + "/myapi/getZiData" +
                    "?zi=" + zi +
                    "&pinyin=" + ts;

            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder();

            //请求公共头
            Map<String, String> stringStringMap = TrStatic.buildCommonParams();

            for (String s : stringStringMap.keySet()) {
                String s1 = stringStringMap.get(s);
                builder.addHeader(s, s1);
            }

            Request build = builder.url(format1).build();

            try {
                // execute() blocks this thread, and the whole audio body is held in memory before
                // it is sent.
                byte[] mp3Bytes = client.newCall(build).execute().body().bytes();

                int length = mp3Bytes.length;

                Response response = newFixedLengthResponse(Response.Status.OK,
                        "audio/mp3",mp3Bytes);

                response.addHeader("Content-Disposition","attachment; filename=ceshi.m3u8");
                response.addHeader("Content-Length",""+mp3Bytes.length);
                return response;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        else if (type.equals("getMapTilePre")) {
            paramsStr.split("_");

            String x = params.get("x");
            String y = params.get("y");
            String z = params.get("z");

            // 在更低层级的缓存瓦片中截取对应区域
             for (int currentZ=Integer.parseInt(z)-1;currentZ>0;currentZ--) {

                 // i is the zoom difference, so v = 2^i child tiles fit along each side of the
                 // ancestor tile.
                 double i = Double.parseDouble(""+(Integer.parseInt(z) - currentZ));

                 double v = Math.pow(2, i);

                 int newX= (int) Math.floor(Double.parseDouble(x)/v);
                 int newY= (int) Math.floor(Double.parseDouble(y)/v);
                 int newZ=currentZ;

                 String key=newX+"_"+newY+"_"+newZ;

                 if(tileCache.get(key)!=null){

                     // Example: x=5, y=3, z=4 with currentZ=3 gives v=2, ancestor key "2_1_3",
                     // offsets (1,1), pixel 128, so the crop is the 128x128 square starting at
                     // (128,128).
                     double currentX =Math.floor(Double.parseDouble(x)%(v));
                     double currentY =Math.floor(Double.parseDouble(y)%(v));

                     byte[] imageBytes = tileCache.get(key);

                     // Assumes a 256-pixel-wide decoded tile; the crop is returned at its cropped
                     // size and is not scaled back up.
                     int pixel = (int) (256/v);
                     Bitmap bitmap = Bitmap.createBitmap(decodeBitmap(imageBytes), (int) (currentX*pixel),(int) (currentY*pixel),pixel,pixel);

                     ByteArrayOutputStream bos = new ByteArrayOutputStream();
                     bitmap.compress(Bitmap.CompressFormat.JPEG,100, bos);//将bitmap放入字节数组流中

                     byte[] bytes = bos.toByteArray();

                     Response response = newFixedLengthResponse(Response.Status.OK,
                             "image/png",bytes);

                     return response;
                 }
             }


             // With no cached ancestor, the URI is echoed as the body of a default OK text
             // response.
             return  newFixedLengthResponse(url);

        }
        //播放视频
        else if (type.equals("localImg")) {

            Log.i("ip--->来自",session.getRemoteIpAddress());

            // The query value named "vieopath" is passed to serveLocalFile as a file-system path.
            String path = params.get("vieopath");

            return serveLocalFile(null,session, path);
        }
        else if (type.equals("getMapTile")) {
            paramsStr.split("_");

            String xx = params.get("x");
            String yy = params.get("y");
            String zz = params.get("z");


            String content="x="+xx+"&y="+yy+"&z="+zz;

            String format1 = "https://gac-geo.googlecnapps.cn/maps/vt?lyrs=s%40781&hl=zh-CN&gl=CN&"+content+"&src=app&scale=2&from=app";

            toast.ToastUtil.log("url--->"+format1);



            // Only the connect timeout is shortened to 200 ms; read and write timeouts keep
            // OkHttp's defaults.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(200L,TimeUnit.MILLISECONDS)
                      .build();
            Request.Builder reqbuilder = new Request.Builder();



            // Same "x_y_z" key format that getMapTilePre builds for ancestor lookups, so tiles
            // fetched here can later be cropped there.
            String key=xx+"_"+yy+"_"+zz;

            // A cache hit is answered without any network request.
            if(tileCache.get(key)!=null){
                return  newFixedLengthResponse(Response.Status.OK,
                        "image/png", tileCache.get(key));
            }



            Request request = reqbuilder.url(format1).build();


            try {
                byte[] tileBytes = client.newCall(request).execute().body().bytes();

                // 只缓存足够大的瓦片
                if (tileBytes.length>10000){
                    // Smaller responses are still returned to the client but are fetched again on
                    // the next request.
                    tileCache.put(key,tileBytes);
                }

                Response response = newFixedLengthResponse(Response.Status.OK,
                        "image/png",tileBytes);

                return response;
            } catch (IOException e) {
                e.printStackTrace();

                toast.ToastUtil.log("这个地方发生了错误");
                // On a network failure the client still receives status OK, with the bundled asset
                // "tile.png" as the body.
                Response response = newFixedLengthResponse(Response.Status.OK,
                        "image/png",  TrStatic.readAssetBytes(AppApplication.instance,"tile.png"));
                return response;
            }

        }else if (type.equals("connectTest")) {
            // Echoes the path, so a client can check that the server is reachable.
            return  newFixedLengthResponse(url);

        }else {
            FileInputStream fis = null;
            Response response = null;
            try {
                // Every unrecognised route serves this same fixed file from the download
                // directory.
                fis = new FileInputStream(new File(TrStatic.downloadVideoDir+"/ceshi.m3u8"));


                response = newChunkedResponse(Response.Status.OK,
                        "application/octet-stream", fis);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The toast is shown on every fallback request, whether or not the file opened.
            TrStatic.showToast("访问地址不存在");
            String substring = url.substring(1);

            if (response != null) {
                response.addHeader("Content-Disposition","attachment; filename=ceshi.m3u8");
            }
            // Null when the file could not be opened.
            return response;
        }

    }

    public Bitmap decodeBitmap(byte[] imageBytes) {
        // Empty input gives null; other input gives whatever BitmapFactory decodes, which is null
        // for bytes it cannot read.
        if (imageBytes.length!=0){
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

            return bitmap;
        }

        return null;
    }

    /**
     * res is only used on the FileNotFoundException path, where it is replaced by an "Error" body;
     * the value passed in is otherwise ignored.
     */
    public Response serveLocalFile(Response res,IHTTPSession session, String path) {

        try {
            // 从文件中读取字节并将它们写入响应中
            FileInputStream fis = new FileInputStream(path);

            // For a freshly opened FileInputStream, available() gives the remaining file size,
            // which is used as the total length.
            int length = fis.available();

            Response response1 = null;
            String requestRange = session.getHeaders().get("range");
            if (requestRange == null) {
                // 如果请求中没有 Range 头字段，则直接返回整个视频内容
                response1 = newChunkedResponse(Response.Status.OK,
                        "video/mp4", fis);
                String.format("bytes %d-%d/%d", 0, length, length);
            }else {
                // 解析 Range 头字段，并只返回请求的部分视频内容
                Pattern pattern = Pattern.compile("bytes=(\\d+)-(\\d*)");
                Matcher matcher = pattern.matcher(requestRange);
                matcher.find();

                long start=0;
                try {
                    start = Long.parseLong(matcher.group(1));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Skipping moves the stream to the requested offset, so the body starts at byte
                // start.
                fis.skip(start);
                Log.d("requestRange-->start",start+"");

                // Example: start 100 in a 1000-byte file sends 900 bytes with status 206.
                response1 = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT,
                        "video/mp4", fis, length-start);


                requestRange = String.format("bytes %d-%d/%d", start, length, length);

                Log.d("requestRange-->start", requestRange);

                response1.addHeader("Content-Range", requestRange);
            }

            return response1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = newFixedLengthResponse( "Error");
        } catch (IOException e) {
            // Other I/O errors are wrapped unchecked and propagate out of serve.
            throw new RuntimeException(e);
        }
        return res;
    }

    public Bitmap decodeDataUrl(String dataUrl) {
        Bitmap bitmap=null;
        try {
            // Both known data-URL prefixes are stripped so that only the Base64 payload is
            // decoded; any decoding failure leaves the result null.
            dataUrl = dataUrl.replace("data:image/png;base64,", "");
            dataUrl = dataUrl.replace("data:image/webp;base64,", "");

            byte[] bytes = Base64.decode(dataUrl, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    // NanoHTTPD 2.3.1 has no byte[] overload; the bytes are served as a fixed-length stream.
    private static Response newFixedLengthResponse(Response.IStatus status, String mimeType, byte[] data) {
        return newFixedLengthResponse(status, mimeType, new ByteArrayInputStream(data), data.length);
    }
}
