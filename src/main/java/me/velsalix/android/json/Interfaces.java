/*
 * Sends form-encoded and multipart POST requests over HttpURLConnection, each on a new background
 * thread. isNetworkAvailable gates every request, and with no network a NO_NETWORK message is sent
 * to the static handler, which shows a toast. sendPostMessage joins its worker and returns the
 * response through the static result field. getInterfaceInfo and post return at once and pass the
 * response to a HttpCallBackListener from the worker thread. Callers build the address as a base
 * URL from Http plus a fragment from Methods, so http + method gives the full request URL.
 */
package me.velsalix.android.json;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mivivio.util.log.CLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import me.velsalix.android.MyApplication;
import me.velsalix.android.R;

public class Interfaces {
	/**
	 * 回调的接口
	 */
	public static interface HttpCallBackListener {
		public void onFinish(String response);
		public void onError(Exception e);    //请求失败，已提示"网络不给力"
	}

	/**
	 * POST请求，返回输入流
	 * @param url 接口路径
	 * @param msg 传递的参数
	 * @return 响应的输入流，地址无效时为null
	 */
	public static InputStream sendPost(String url, String msg) throws IOException {
		// in stays null only for a malformed URL; any other IOException propagates. The caller
		// owns the returned stream and must close it.
		InputStream in = null;
		try {
			URL realurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) realurl
					.openConnection();
			// setDoOutput(true) must come before getOutputStream(), or the connection refuses to
			// open an output stream.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			PrintWriter pw = new PrintWriter(conn.getOutputStream()) ;
			pw.print(msg) ;
			pw.flush() ;
			pw.close() ;
			 in = conn.getInputStream();
		} catch (MalformedURLException e) {
		} 
		return in;
	}

	/**
	 * 返回数据
	 */

	public static String result = "";
	/**
	 * Decodes sendPostMessage responses in changeInputStream and is sent as the Charset header in
	 * post.
	 */
	private static final String CHARSET = "utf-8"; // 设置编码
	/**
	 * The what code that handler turns into the no-network toast.
	 */
	private static final int NO_NETWORK = 0;

	/**
	 * 多个表格填写
	 *
	 * @param params
	 * @return
	 */
    public static String sendPostMessage(final String http, Map<String, String> params) {
		// Blocks the calling thread until the worker finishes, because of the join below, so a
		// call from the UI thread stalls it for up to the network timeouts.
		if (isNetworkAvailable()) {
			final Map<String, String> finalParams = params;
			// Cleared before the request, so a failed or skipped request returns "" rather than an
			// earlier response.
			result = "";
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder stringBuilder = new StringBuilder();
					// Null or empty params send nothing, and the method returns "".
					if (finalParams == null || finalParams.isEmpty()) {
						return;
					} else {
						for (Map.Entry<String, String> entry : finalParams.entrySet()) {
							try {
								// Values are URL-encoded and keys are not; for example {name: "a
								// b"} becomes "name=a+b&".
								stringBuilder.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8")).append("&");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// Drops the trailing '&'. This is reached only when the map had at least
						// one entry, so the builder is never empty here.
						stringBuilder.deleteCharAt(stringBuilder.length() - 1);
						try {
							URL url = new URL(http);
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
							// Only the connect timeout is set, so a stalled read can hold the
							// joined thread indefinitely.
							urlConnection.setConnectTimeout(3000);
							urlConnection.setRequestMethod("POST");
							urlConnection.setDoInput(true);
							urlConnection.setDoOutput(true);
							// Content-Length is taken from the byte array, not the string, so the
							// length counts bytes and not characters.
							byte[] myData = stringBuilder.toString().getBytes();
							urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							urlConnection.setRequestProperty("Content-Length", String.valueOf(myData.length));
							OutputStream outputStream = urlConnection.getOutputStream();
							outputStream.write(myData, 0, myData.length);
							outputStream.close();
							int code = urlConnection.getResponseCode();
							// For an error status getInputStream throws IOException, which is
							// caught below, and result stays "".
							result = changeInputStream(urlConnection.getInputStream(), CHARSET);
							Log.e("result::::", result + "fff");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
			thread.start();
			try {
				thread.join();    //等请求结束再返回结果
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			// No request is made here, and result keeps whatever value it held before.
			handler.sendEmptyMessage(NO_NETWORK);
		}
        Log.e("result::::", result + "fff");
		return result;
	}

	/**
	 * Reads in 1024-byte chunks and decodes the whole buffer only at the end, so a multibyte
	 * character split across two chunks still decodes correctly. Returns null for a null stream or
	 * a failed read, and does not close the stream.
	 */
	private static String changeInputStream(InputStream inputStream,
			String encode) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int len = 0;
		String result = null;
		if (inputStream != null) {
			try {
				while ((len = inputStream.read(data)) != -1) {
					byteArrayOutputStream.write(data, 0, len);
				}
				result = new String(byteArrayOutputStream.toByteArray(), encode);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads Interfaces, and
	 * the toast shows on that thread.
	 */
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_NETWORK:
				Toast.makeText(MyApplication.getContext(), R.string.no_network,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * HTTP方式，所有接口信息（除update interface）
	 */
	public static String getInterfaceInfo(final String http,
			final String method, final Map<String, String> map,
			final HttpCallBackListener listener) {
		// Returns at once. The response arrives only through listener, and map must not be null
		// because the worker iterates it.
		if (isNetworkAvailable()) {
			new Thread(new Runnable() {
				public void run() {
					String result = "";
					Log.e("net","come in！！！");
					HttpURLConnection urlConn;
					BufferedReader buffer;
					String urlData = http + method;  //网址
					try {
						String parameters = "";
						
						for (String key : map.keySet()) {    //遍历键的集合
							// String.valueOf turns a null value into the text "null" before
							// encoding.
							parameters = parameters + key + "=" + URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8") + "&";
						}
						// Math.max keeps an empty map at "" instead of calling substring(0, -1).
						parameters = parameters.substring(0, Math.max(0, parameters.length() - 1));  //最后的key-value之后不需要&，所以需要减去一个&符号
						URL url = new URL(urlData);

						Log.e("urlData::",urlData);

						urlConn = (HttpURLConnection) url.openConnection(); //URLConnection对象中得到一个HttpURLConnection的对象
						urlConn.setDoOutput(true);
						urlConn.setDoInput(true);
						urlConn.setConnectTimeout(5000);
						urlConn.setDoOutput(true);
						urlConn.setRequestMethod("POST");
						PrintWriter pw = new PrintWriter(urlConn.getOutputStream());
						pw.print(parameters) ;
						pw.flush() ;
						pw.close() ;
						InputStream is = urlConn.getInputStream();  //开始得到输入流读取的目标数据（流接口）
						// readLine strips line breaks, so a multi-line response comes out joined
						// with no newlines. The reader uses the platform default charset.
						buffer = new BufferedReader(new InputStreamReader(is));
						StringBuffer strbuffer = new StringBuffer();
						String line;
						while((line = buffer.readLine()) != null){
							strbuffer.append(line);	
						}
						result = strbuffer.toString();
						urlConn.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
						MyApplication.toastMsg(R.string.network_slow);    //请求失败：提示后交给onError
						listener.onError(e);
						return;
					}
					listener.onFinish(result);    //请求成功时把结果交给回调
					System.out.println("接口信息：" + result+"ok");

                    result="";
				}
			}).start();
		} else {
			handler.sendEmptyMessage(NO_NETWORK);
		}
		// The worker has not finished at this point, so the value returned is the shared static
		// field and not this request's response.
		return result;
	}

	private static final String MUTIPART_FORMDATA = "multipart/form-data";// 数据格式
	/**
	 * The multipart body is split on this string, so the uploaded file's bytes must never contain
	 * it.
	 */
	private static final String BOUNDARY = "---------------------------7da2137580612"; // 数据分隔线
	private static final String CONTENTTYPE = "application/octet-stream";// 某种文件类型，查看Content-Type,有所有Contet-Type类型对照
	private static final String LINEND = "\r\n";
	private static final String PREFIX = "--";

	/**
	 * 文件上传
	 *
	 * @param map
	 *            其中 path 为上传文件的文件路径
	 * @return
	 */
	public static String post(final String http, final String method,
			final Map<String, String> map, final HttpCallBackListener listener) {
        if (isNetworkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    {
                        HttpURLConnection urlConn = null;
                        BufferedReader br = null;
                        try {
                            Log.i("post-------------", "postfile");
                            urlConn = (HttpURLConnection) new URL(http + method)
                                    .openConnection();
                            // A missing "path" key makes new File(null) throw, and the catch below
                            // turns that into onError.
                            File file = new File(map.get("path"));

                            // 设置发送方法
                            urlConn.setDoOutput(true);
                            urlConn.setDoInput(true);
                            urlConn.setUseCaches(false);
                            // A 3 s connect timeout and a 4 s read timeout, so a slow server's
                            // reply reaches onError as a timeout exception.
                            urlConn.setConnectTimeout(3000);// 连接超时为3秒
                            urlConn.setReadTimeout(4000);
                            urlConn.setRequestMethod("POST");
                            urlConn.setRequestProperty("connection", "Keep-Alive");
                            urlConn.setRequestProperty("Charset", CHARSET);
                            // 设置边界
                            urlConn.setRequestProperty("Content-Type",
                                    MUTIPART_FORMDATA + ";boundary=" + BOUNDARY);
                            DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());

                            StringBuffer sb = new StringBuffer("");
                            sb.append(PREFIX);
                            sb.append(BOUNDARY);
                            sb.append(LINEND);

                            // The part's name is the bare file name and its filename is the
                            // absolute path; for /sdcard/a.zip they are "a.zip" and
                            // "/sdcard/a.zip".
                            sb.append("Content-Disposition: form-data; name=\"" + file.getName() + "\"" + "; filename=\"" + file.getAbsolutePath() + "\"" + LINEND);
                            sb.append("Content-Type:" + CONTENTTYPE + ";charset="
                                    + CHARSET + LINEND);
                            // The empty line ends the part headers; the file bytes start right
                            // after it.
                            sb.append(LINEND);
                            CLog.i(this, sb.toString());
                            dos.write(sb.toString().getBytes());
                            FileInputStream fis = new FileInputStream(file);
                            byte[] buffer = new byte[10000];
                            int len = 0;
                            while ((len = fis.read(buffer)) != -1) {
                                dos.write(buffer, 0, len);
                            }
                            // CRLF before the closing boundary, which ends with an extra "--" to
                            // mark the end of the body.
                            dos.write(LINEND.getBytes());
                            fis.close();
                            // 写入结尾
                            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND)
                                    .getBytes();
                            dos.write(end_data);

                            dos.flush();
                            dos.close();
                            int code = urlConn.getResponseCode();
                            // Any status other than 200 goes to onError without reading the body,
                            // and the finally block still disconnects.
                            if (code != HttpURLConnection.HTTP_OK) {
                                listener.onError(new IOException("HTTP " + code));
                                return;
                            }

                            br = new BufferedReader(new InputStreamReader(
                                    urlConn.getInputStream()));
                            String result = "";
                            for (String line = null; (line = br.readLine()) != null; ) {
                                result += line;
                            }
                            // If onFinish throws, the catch below also calls onError, so the
                            // listener can receive both callbacks.
                            listener.onFinish(result);
                            Log.i("post-------------", result);
                            boolean b = "true".equals(result);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                            listener.onError(ee);
                        } finally {
                            // Runs on every path, including the early return for a non-200 status.
                            try {
                                if (br != null) {
                                    br.close();
                                }
                                if (urlConn != null) {
                                    urlConn.disconnect();
                                    urlConn = null;
                                }
                            } catch (Exception ee) {
                                ee.printStackTrace();
                            }
                        }
                    }
                }

            }).start();
        } else {
            handler.sendEmptyMessage(NO_NETWORK);
        }
        // Returns the static field shared with sendPostMessage, not the upload response.
        return result;
	}

	/**
	 * Reads the application context, so it works without an Activity. A null active network counts
	 * as unavailable.
	 */
	public static boolean isNetworkAvailable() {
		Context context = MyApplication.getContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}
}
