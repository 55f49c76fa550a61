/*
 * Supplies the network layer for the update manager through its HttpManager interface. The GET and
 * POST checks send the request through the app's HTTP service and hand the parsed UpdateAppBean
 * back as a JSON string. The download method fetches a file, writes it to disk on a single
 * background thread and reports the resulting File or an error on the main thread. Each method
 * reports only through the callback it is given.
 */
package com.valravex.music.update;

import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.valravex.music.update.update_app.HttpManager;
import com.valravex.music.update.update_app.UpdateAppBean;
import com.valravex.music.update.update_app.utils.FileUtil;
import com.norvino.baselib.http.BaseObservableSubscriber;
import com.norvino.baselib.http.HttpRequest;
import com.norvino.baselib.http.IHttpManager;
import com.norvino.baselib.utils.GsonUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.ResponseBody;

public class UpdateAppHttpUtil implements HttpManager {
    /**
     * Stored at construction; none of the methods shown here reads it.
     */
    private Context context;
    public UpdateAppHttpUtil(Context context){
        this.context = context;
    }

    @Override
    public void asyncGet(String url, Map<String, String> params, final Callback callBack) {
        // The URL and params go to getAppUpdateInfo, and the response arrives already parsed as an
        // UpdateAppBean.
        HttpRequest.INSTANCE.send(com.valravex.music.http.HttpManager.INSTANCE.request().getAppUpdateInfo(url,params), new BaseObservableSubscriber<UpdateAppBean>() {
            @Override
            public void onSuccess(UpdateAppBean model) {
                LogUtils.e("===下载成功===");

                // The bean is turned back into JSON, so the callback receives a string rather than
                // the object.
                callBack.onResponse(GsonUtils.toJson(model));

            }

            @Override
            public void onFailed(String errorMsg) {

                // On failure the callback gets only the error message.
                callBack.onError(errorMsg);


            }
        });
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, final Callback callBack) {
        // Same as asyncGet, but the request goes through getAppUpdateInfoPost.
        HttpRequest.INSTANCE.send(com.valravex.music.http.HttpManager.INSTANCE.request().getAppUpdateInfoPost(url,params), new BaseObservableSubscriber<UpdateAppBean>() {
            @Override
            public void onSuccess(UpdateAppBean model) {
                LogUtils.e("===下载成功===");

                callBack.onResponse(GsonUtils.toJson(model));

            }

            @Override
            public void onFailed(String errorMsg) {

                callBack.onError(errorMsg);


            }
        });
    }

    @Override
    public void download(String url, final String path, final String fileName, final FileCallback callback) {
        // onBefore runs on the calling thread, before the request is sent.
        callback.onBefore();
        // The request starts on the io scheduler, and the save step runs on the single scheduler,
        // so concurrent downloads write their files one at a time.
        IHttpManager.INSTANCE.request().downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())//操作在io线程
            .observeOn(Schedulers.single())//io 的变成单线程操作
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) throws Exception {
                        // The same callback is passed through to FileUtil.saveFile along with the
                        // target path and file name.
                        return FileUtil.saveFile(responseBody,path, fileName,callback);
                    }
                })//将服务器返回的结果转换为文件
                .observeOn(AndroidSchedulers.mainThread())//执行在主线程
                .subscribe(new BaseObservableSubscriber<File>() {
                                                          @Override
                                                          public void onSuccess(File file) {
                                                              // Runs on the main thread with the File returned by
                                                              // saveFile.
                                                              callback.onResponse(file);
                                                          }

                                                          @Override
                                                          public void onFailed(String errorMsg) {
                                                          // Network and file-writing failures both end up
                                                          // here, on the main thread.
                                                          callback.onError(errorMsg);

                                                          }
                                                      }
                );

    }
}
