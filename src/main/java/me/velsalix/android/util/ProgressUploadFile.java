/*
 * Uploads one file as a multipart form POST, with the token placed in the URL path. Progress goes
 * to the activity as a percentage, and the result goes to a Handler. run builds a body that
 * streams the file in reads of up to 2048 bytes, calls a listener after each read, and then
 * enqueues the request. cancel stops the call that run started. A parsed reply arrives as message
 * what = 1, with the Upload under the key "upload".
 */
package me.velsalix.android.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivivio.util.log.CLog;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;
import me.velsalix.android.json.Gsons;
import me.velsalix.android.json.Http;
import me.velsalix.android.json.Methods;
import me.velsalix.android.model.Upload;
import me.velsalix.android.template.MusicSelectActivity;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressUploadFile {

    /**
     * 自定义进度监听器接口
     */
    interface ProgressListener {
        /**
         * totalBytes is the full file length and remainingBytes is what is left after the latest
         * chunk. done is true once remainingBytes reaches zero.
         */
        void onProgress(long totalBytes, long remainingBytes, boolean done);
    }

    private static final OkHttpClient okHttpClient = new OkHttpClient();

    private String path = null;

    private Handler handler = null;
    private MusicSelectActivity activity = null;
    private Call mCall = null;
    private String token = null;

    public ProgressUploadFile(String token, String path, Handler handler, MusicSelectActivity activity) {
        this.token = token;
        this.path = path;
        this.handler = handler;
        this.activity = activity;
    }

    public void run() {

        MultipartBuilder mb = new MultipartBuilder().type(MultipartBuilder.FORM);

        File file = new File(path);
        mb.addFormDataPart("file", file.getName(), createCustomRequestBody(MediaType.parse("application/octet-stream"), file, new ProgressListener() {
            @Override
            public void onProgress(long total, long remaining, boolean done) {
                // This is an integer percentage of bytes written. For a 10000-byte file, a first
                // 2048-byte chunk leaves 7952, so 2048 * 100 / 10000 = 20 and the text is "20%".
                // It runs on the thread that writes the body.
                activity.setProgress((total - remaining) * 100 / total + "%");
                System.out.println((total - remaining) * 100 / total + "%");
            }
        }));

        RequestBody requestBody = mb.build();
        Request request;
        request = new Request.Builder()
                .url(Http.http + Methods.UPLOAD + "/token/" + token)//上传操作
                .post(requestBody)
                .build();
        // The call is kept in a field so that cancel and the failure callback can reach it.
        mCall = okHttpClient.newCall(request);

        // A failure (not a cancel) shows a toast and sends what = 5, which ends the upload.
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                if (!mCall.isCanceled()) {
                    MyApplication.toastMsg(R.string.network_slow);
                    handler.sendEmptyMessage(5);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String result = response.body().string();
                CLog.e(this, result);
                Upload upload = null;
                // A reply that fails to parse, or parses to null, sends no handler message at all.
                try {
                    upload = Gsons.getUpload(result);
                } catch (Exception e) {
                }
                if (upload != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("upload", upload);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * Before run there is no call, so this does nothing.
     */
    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
        }
    }


    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file, final ProgressListener listener) {
        return new RequestBody() {


            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    // The count starts at the file length. Java evaluates arguments left to right,
                    // so remaining is reduced before the done test compares it with zero. For
                    // example, a 4096-byte file read in two 2048-byte chunks reports 2048 and then
                    // 0, and done is true only on the second call.
                    Long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        // Writing readCount bytes moves them out of buf, so the buffer is empty
                        // for the next read.
                        sink.write(buf, readCount);
                        listener.onProgress(contentLength(), remaining -= readCount, remaining == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception is rethrown after printing, so OkHttp sees the failed write.
                    throw e;
                } finally {
                    FileUtil.close(source);
                }
            }
        };
    }
}
