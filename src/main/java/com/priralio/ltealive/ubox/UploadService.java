/*
 * Runs a bindable Android service that uploads a list of files to a cloud folder one file at a
 * time, and reports per-file results, progress and completion to a registered listener. A caller
 * binds through UploadBinder, sets a listener and optionally a memo, then calls upload. Each step
 * is an asynchronous request whose reply lands in networkCallback and starts the next step:
 * storage usage (user mode only), then upload server info, then uploadFile, then the next chunk,
 * the next file or a memo write. Shared fields such as fileIndex, offset, splitIndex, uploadFin
 * and memoIndex carry the position between these steps. pauseUpload cancels the in-flight HTTP
 * call, while resumeUpload and the timeout retry restart the flow through upload at the current
 * fileIndex.
 */
package com.priralio.ltealive.ubox;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.jay.openapi.Parser.JSONparser;
import com.jay.openapi.network.CustomProgressRequestBoby;
import com.jay.openapi.network.IONetworkCallback;
import com.jay.openapi.network.OpenRequestURL;
import com.jay.openapi.network.request.CloudMemoWriteRequest;
import com.jay.openapi.network.request.CloudNewUploadServerInfoRequest;
import com.jay.openapi.network.request.CloudStorageUsageRequest;
import com.jay.openapi.network.response.CloudErrResponse;
import com.jay.openapi.network.response.CloudNewUploadServerInfoResponse;
import com.jay.openapi.network.response.CloudStorageUsageResponse;
import com.jay.openapi.network.response.CloudUploadResponse;
import com.jay.openapi.utils.OpenSharedPref;
import com.priralio.ltealive.memo.MemoHolder;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.ubox.data.ServiceInfo;
import com.priralio.ltealive.ubox.data.UserProfile;
import com.priralio.ltealive.ui.ToastMgr;
import com.priralio.ltealive.util.PreferenceHelper;
import com.priralio.ltealive.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UploadService extends Service
{
	/**
	 * Error codes and messages for failures detected on the device; they go to onUploadResult for
	 * the failing file and every file after it.
	 */
	public static final String STORAGE_ERR_CODE = "6695";
	public static final String STORAGE_ERR_MSG = "가족채널 용량 부족";
	public static final String NETWORK_CON_ERR_CODE = "4389";
	public static final String NETWORK_CON_ERR_MSG = "네트워크 연결 오류";
	public static final String NETWORK_TIMEOUT_CODE = "4600";
	public static final String NETWORK_TIMEOUT_MSG = "네트워크 연결 오류";

	/**
	 * Chosen in upload from uploadInfo.remark. User mode checks free storage before each file,
	 * while cloud mode goes straight to the upload server info request.
	 */
	private static final int UPLOAD_MODE_USER = 1;
	private static final int UPLOAD_MODE_CLOUD = 2;

	/**
	 * Each entry holds the file size in bytes as a decimal string (serviceType), the local path
	 * (serviceName), the media type (serviceStatus) and the folder kind (serviceUrl "photo" or
	 * other). The server info reply also writes the resume offset (currentFileSize), trace id
	 * (serviceTag) and upload id (serviceOwner) into it.
	 */
	private ArrayList<ServiceInfo> fileList = null;
	/**
	 * joinDate is used as the bearer access token, and memo is overwritten with the upload server
	 * base URL from each server info reply.
	 */
	private UserProfile uploadInfo = null;
	private UploadServiceListener listener = null;
	private UploadBinder binder = new UploadBinder();

	private int uploadType = UPLOAD_MODE_USER;
	private int fileCount = 0;
	/**
	 * Index of the file being uploaded; it advances only after a file's final part succeeds.
	 * prepareUpload never resets it, so resume and timeout retries continue from this file.
	 */
	private int fileIndex = 0;


	/**
	 * memoIndex points into fileIds at the next file whose memo must be written. memoList collects
	 * memos whose write failed: the retry flag is true until a retry succeeds, and then it is
	 * replaced with false.
	 */
	private int memoIndex = 0;
	private boolean memoExist = false;
	private String memoText = "";
	private ArrayList<MemoHolder> memoList = new ArrayList<MemoHolder>();
	private boolean isRetryingMemo = false;
	private int memoRetryIndex = 0;

	/**
	 * totalSize is the sum of all file sizes and is the denominator for progress. uploadedSize
	 * counts only files whose final part succeeded; the partial offset of the current file is
	 * added on top when progress is reported.
	 */
	private long totalSize = 0;
	private long uploadedSize = 0;

	private boolean paused = false;
	/**
	 * Server file ids in upload order, read by memoIndex so each memo is attached to the right
	 * uploaded file.
	 */
	private ArrayList<String> fileIds = new ArrayList<String>();

	/**
	 * Single thread used by pauseUpload to cancel the current call away from the caller's thread;
	 * mCall always refers to the most recently started upload request.
	 */
	private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private final OkHttpClient httpClient = new OkHttpClient();
	private Call mCall = null;

	/**
	 * Files larger than splitThreshold go up in chunkSize parts. readBufferSize equals chunkSize,
	 * so one readFileChunk call returns at most one part; for example, a 23 MB file gives 23/5 = 4
	 * with remainder 3, so splitCount = 5.
	 */
	private final int chunkSize = 5 * 1024 * 1024;					// upload split size (5MB)
	private final int splitThreshold = 10 * 1024 * 1024;			// 10MB 이하 정상 업로드.
	private final int readBufferSize = 5 * 1024 * 1024;

	/**
	 * Counts consecutive socket timeouts. Retries happen while it is 0, 1 or 2, and the fourth
	 * timeout fails the remaining files. A 200 response or resumeUpload resets it.
	 */
	private int timeoutRetryCount = 0;
	private boolean destroyed = false;
	private ToastMgr toastHelper = null;

	public  class UploadBinder extends Binder
	{
		public UploadService getService()
		{
			return UploadService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onDestroy()
	{
		destroyed = true;
		cancelTimeoutRetry();
		Logger.d(Logger.levelLow, "[Upload] onDestroy");
	}

	/**
	 * Must be called before upload for a memo to be written to each uploaded file once its upload
	 * completes.
	 */
	public void setMemoExist(boolean exist, String memo)
	{
		memoExist = exist;
		memoText = memo;
		Logger.i(Logger.levelHigh, "[tester01@] memo : "+memoExist+" "+memo);
	}

	public void setUploadServiceListener(UploadServiceListener listener)
	{
		this.listener = listener;
	}

	private boolean simulateSuccess = false;


	/**
	 * Also re-entered by resumeUpload and retryHandler with the stored uploadInfo and fileList;
	 * because fileIndex is kept, these restarts begin at the current file with fresh server info.
	 */
	public void upload(UserProfile uploadInfo, ArrayList<ServiceInfo> uploadList)
	{
		if(uploadInfo == null || uploadList == null)
		{
			Logger.d(Logger.levelLow, "[Upload] upload data null");
			return;
		}
		else
			Logger.d(Logger.levelLow, "[Upload] upload");

		if(uploadInfo.remark.equalsIgnoreCase("user"))
		{
			uploadType = UPLOAD_MODE_USER;
			prepareUpload(uploadInfo, uploadList);
			// prepareUpload has already called stopSelf for an empty list, so nothing is
			// requested.
			if(fileCount == 0)
				return;
			Logger.v(Logger.levelHigh, "[tester01@] 업로드..user");
			requestStorageUsage();
		}
		else
		{
			uploadType = UPLOAD_MODE_CLOUD;
			prepareUpload(uploadInfo, uploadList);
			if(fileCount == 0)
				return;
			Logger.v(Logger.levelHigh, "[tester01@] 업로드.. cloud");

			if(simulateSuccess)
			{
				for(int i = 0; i < fileCount; i++)
				{
					listener.onUploadResult(true, i, "fileId_"+i, "0000", "성공");
				}
				listener.onUploadEndAll();
			}
			else
			{
				requestUploadServerInfo();
			}

		}
	}

	/**
	 * Replaces the job data, stores the token and recomputes totalSize from every entry's size
	 * string; a non-numeric size throws NumberFormatException here.
	 */
	private void prepareUpload(UserProfile uploadInfo, ArrayList<ServiceInfo> uploadList)
	{
		this.uploadInfo = uploadInfo;
		this.fileList = uploadList;
		this.fileCount = fileList.size();
		totalSize = 0L;
		OpenSharedPref.setAccessToken(this, this.uploadInfo.joinDate);

		if(fileCount == 0)
			stopSelf();
		else
		{
			for(int i = 0; i < fileCount; i++)
			{
				totalSize += Long.parseLong(fileList.get(i).serviceType); // 파일 사이즈
			}
		}
	}

	/**
	 * Asks for the server URL, resume offset, trace id and upload id for the file at fileIndex;
	 * the reply arrives as command 9. It is also called after each non-final chunk, so the next
	 * part starts at the offset the server reports.
	 */
	private void requestUploadServerInfo()
	{
		// 유저거 폴더
		String folderId = fileList.get(fileIndex).serviceUrl.equalsIgnoreCase("photo") ? uploadInfo.photoFamilyFolderId : uploadInfo.movieFamilyFolderId;
		new CloudNewUploadServerInfoRequest(uploadInfo.joinDate, folderId, fileList.get(fileIndex).fileName,
				fileList.get(fileIndex).serviceType, networkCallback);
	}

	/**
	 * The reply arrives as command 0, where free space is compared with the size of the file at
	 * fileIndex.
	 */
	private void requestStorageUsage()
	{
		new CloudStorageUsageRequest(uploadInfo.joinDate, networkCallback);
	}

	/**
	 * Upload position shared between the upload thread and the callbacks. uploadFin "Y" marks the
	 * part that completes the file, and splitIndex/splitCount describe the current split upload.
	 * chunkTransferred becomes true once progress reaches the end of the file; pauseUpload uses it
	 * to let that last request finish.
	 */
	private String uploadFin = "N";
	private String uploadMode = "4";
	private int splitIndex = 0;
	private int splitCount = 0;
	private long offset = 0L;
	boolean chunkTransferred = false;
	/**
	 * Loads everything from offset to the end of the file into memory. Any exception is only
	 * printed, so the result may be shorter than expected or empty.
	 */
	private byte[] readFileBytes(String filePath, long offset)
	{
		ByteArrayOutputStream baos 		= new ByteArrayOutputStream();
		FileInputStream fis				= null;
		BufferedInputStream bufferedInput	= null;
		byte[] buffer = new byte[readBufferSize];

		try
		{
			fis = new FileInputStream(new File(filePath));
			bufferedInput = new BufferedInputStream(fis);
			bufferedInput.skip(offset);

			while (true)
			{
				int len = bufferedInput.read(buffer);
				if (len < 0)
					break;

				baos.write(buffer, 0, len);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { fis.close(); } catch(Exception e) {}
			try { bufferedInput.close();	}  catch(Exception e) {}
		}

		return baos.toByteArray();
	}

	/**
	 * Performs a single read of up to readBufferSize bytes after skipping to offset, so the
	 * returned part holds at most one chunk and may be shorter; at end of file it is empty.
	 */
	private byte[] readFileChunk(String filePath, long offset)
	{
		ByteArrayOutputStream baos 		= new ByteArrayOutputStream();
		FileInputStream fis				= null;
		BufferedInputStream bufferedInput	= null;
		byte[] buffer = new byte[readBufferSize];

		try
		{
			fis = new FileInputStream(new File(filePath));
			bufferedInput = new BufferedInputStream(fis);
			bufferedInput.skip(offset);
			int len = bufferedInput.read(buffer);
			if (len < 0)
			{
				// 할게 없다.
			}
			else
			{
				baos.write(buffer, 0, len);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { fis.close(); } catch(Exception e) {}
			try { bufferedInput.close();	}  catch(Exception e) {}
		}

		return baos.toByteArray();
	}

	/**
	 * Runs on a new thread because the OkHttp call is executed synchronously. The resume offset
	 * comes from the last server info reply, and the outcome decides whether another chunk, the
	 * next file, a memo write or a failure report follows.
	 */
	private void uploadFile(final ServiceInfo fileData)
	{
		if(paused || destroyed)
			return;

		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				Response mResponse = null;

				try
				{
					Logger.d(Logger.levelLow, "[UPLOAD]  UPLOAD start!!!!!");
					String fileName = fileData.fileName;

					try
					{
						fileName = URLEncoder.encode(fileName, "UTF-8");
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					}

					MediaType.parse(fileData.serviceStatus);

					long allFileSize = Long.parseLong(fileData.serviceType);
					offset = Long.parseLong(fileData.currentFileSize);

					// When the server already holds every byte, the offset is pulled back by one
					// so the request still sends one byte with uploadFin "Y" and the server
					// returns the file id.
					if(offset == allFileSize )
						offset = allFileSize-1;

					CustomProgressRequestBoby fileUploadBody = null;
					if(allFileSize > splitThreshold)
					{
						// Ceiling of size divided by chunkSize; for example, 12 MB gives 2
						// remainder 2 MB, so 3 parts.
						splitCount = (int)(allFileSize / chunkSize);
						splitCount = allFileSize % chunkSize > 0 ? splitCount+1 : splitCount;

						if(offset == 0)
							splitIndex = 0;
						else
							splitIndex = (int)(offset / chunkSize);

						Logger.d(Logger.levelLow, "[UPLOAD]  mSplitTotalFileCnt : " + splitCount + " /  mSplitCurrentFileIdx : " + splitIndex);

						// The part containing the offset is the last one when splitIndex >=
						// splitCount - 1; for example, a 23 MB file at offset 20 MB gives
						// splitIndex 4 of 5, so uploadFin becomes "Y".
						if( (splitCount-1) <= splitIndex )
						{
							uploadFin = "Y";
							uploadMode = "1";
						}
						else
						{
							uploadFin = "N";
							uploadMode = "1";
						}

						final byte[] part = readFileChunk(fileData.serviceName, offset);
						ByteArrayInputStream chunkStream = new ByteArrayInputStream(part);
						fileUploadBody = new CustomProgressRequestBoby(chunkStream, fileData.serviceStatus, new CustomProgressRequestBoby.ProgressListener()
						{
							@Override
							public void transferred(long num)
							{
								// num counts bytes of this part sent so far; once offset + num
								// reaches the file size, the end of the file has been transmitted.
								if(offset+num >= Long.parseLong(fileData.serviceType))
									chunkTransferred = true;

								notifyProgress(uploadedSize+num+offset);
							}
						});
					}
					else
					{
						// Files up to 10 MB send their whole remainder in one request, so it is
						// always the final part.
						final byte[] file = readFileBytes(fileData.serviceName, offset);
						uploadFin = "Y";
						uploadMode = "1";
						notifyProgress(uploadedSize+offset);
						ByteArrayInputStream fileStream = new ByteArrayInputStream(file);
						fileUploadBody = new CustomProgressRequestBoby(fileStream, fileData.serviceStatus,
								new CustomProgressRequestBoby.ProgressListener()
						{
							@Override
							public void transferred(long num)
							{
									if(offset+num >= Long.parseLong(fileData.serviceType))
										chunkTransferred = true;

								notifyProgress(uploadedSize + offset + num);
							}
						});
					}

					String folderID = fileData.serviceUrl.equalsIgnoreCase("photo") ? uploadInfo.photoFamilyFolderId : uploadInfo.movieFamilyFolderId;

					// The same token that prepareUpload stored is sent as the bearer credential.
					Headers headers = new Headers.Builder().add("Authorization", "Bearer " + uploadInfo.joinDate).add("Content-Type", "multipart/form-data").build();

					MultipartBody requestBody = new MultipartBody.Builder()
							.setType(MultipartBody.FORM)
							.addFormDataPart("folderId", folderID)
							.addFormDataPart("uploadName", fileName)
							.addFormDataPart("uploadSize", allFileSize + "")
							.addFormDataPart("traceId", fileData.serviceTag + "")
							.addFormDataPart("uploadId", fileData.serviceOwner + "")
							.addFormDataPart("offset", offset+"")
							.addFormDataPart("uploadFin", uploadFin)
							.addFormDataPart("uploadMode", uploadMode)
							.addFormDataPart("overFlag", "Y")
							.addFormDataPart("uploadFile", fileName, fileUploadBody)
							.build();

					// Mirrors the form fields only so they can be logged as JSON; the request
					// itself uses requestBody.
					HashMap<String, String> bodyMap = new HashMap<String, String>();
					bodyMap.put("folderId", folderID);
					bodyMap.put("uploadName", fileName);
					bodyMap.put("uploadSize", String.valueOf(allFileSize));
					bodyMap.put("traceId", fileData.serviceTag);
					bodyMap.put("uploadId", fileData.serviceOwner);
					bodyMap.put("offset", String.valueOf(offset));
					bodyMap.put("uploadFin", uploadFin);
					bodyMap.put("uploadMode", uploadMode);
					bodyMap.put("overFlag", "Y");

					Logger.d(Logger.levelLow, "[UPLOAD] upload url : " + uploadInfo.memo+"/scn/open/uploadfile");
					Logger.d(Logger.levelLow, "[UPLOAD] upload RequestBody :" + new Gson().toJson(bodyMap));

					Request request = new Request.Builder().url(uploadInfo.memo + "/scn/open/uploadfile").headers(headers).post(requestBody).build();
					mCall = httpClient.newCall(request);
					mResponse = mCall.execute();
					// Line breaks are stripped before the JSON is parsed.
					String json = mResponse.body().string().replaceAll("\\r\\n", "");

					Logger.d(Logger.levelLow, "[UPLOAD] upload response" + json);
					int code = mResponse.code();
					// Any status other than 200 fails the current file and every file after it
					// with the server's code and message, then ends the job.
					if(code != 200)
					{
						Logger.d(Logger.levelLow, "[UPLOAD] upload fail");
						JSONparser jParser = new JSONparser(104, json, true);
						jParser.startParsing();
						CloudErrResponse res = (CloudErrResponse)jParser.getDataSet();
						Logger.d(Logger.levelLow, "[UPLOAD] upload fail code : "+res.getCode()+" / msg : "+res.getMsg());

						for(int k = fileIndex; k < fileCount; k++)
						{
							listener.onUploadResult(false, k, null, res.getCode(), res.getMsg());
						}

						listener.onUploadEndAll();
					}
					else
					{
						timeoutRetryCount = 0;
						// A non-final chunk asks for server info again, so the next part starts at
						// the offset the server confirms.
						if(uploadFin.equalsIgnoreCase("N"))
						{
							requestUploadServerInfo();
						}
						else
						{
							uploadedSize += Long.parseLong(fileData.serviceType);
							notifyProgress(uploadedSize);
							Logger.d(Logger.levelLow, "[UPLOAD] upload suc");
							JSONparser jParser = new JSONparser(104, json, false);
							jParser.startParsing();

							String fName = ((CloudUploadResponse)jParser.getDataSet()).getFileName();
							String fileId = ((CloudUploadResponse)jParser.getDataSet()).getFileId();

							Logger.d(Logger.levelLow, "[UPLOAD] upload file id :"+fileId);
							Logger.d(Logger.levelLow, "[UPLOAD] upload file name :"+fName);

							listener.onUploadResult(true, fileIndex,  fileId, "0000", "성공");

							fileIds.add(fileId);

							if(fileIndex < fileCount-1)
							{
								fileIndex++;
								// When pauseUpload arrived after the final bytes had gone out, it
								// only showed a notice; the stop is reported here, after the
								// finished file has succeeded.
								if(paused && chunkTransferred)
								{
									for(int k = fileIndex; k < fileCount; k++)
									{
										listener.onUploadResult(false, k, null, "", "업로드 중지");
									}

									listener.onUploadEndAll();
								}
								else
								{
									if(uploadType == UPLOAD_MODE_USER)
									{
										requestStorageUsage();
									}
									else
									{
										Logger.i(Logger.levelHigh, "[tester01@] 업로드-");
										requestUploadServerInfo();
									}
								}

							}
							else
							{
								// After the last file, its memo write (if any) finishes the job
								// through command 157. Memos for earlier files are written when
								// the next file's server info arrives.
								if(memoExist)
									sendMemoUpload(fileIds.get(memoIndex));	// 업로드 완료 후 메모저장
								else
									listener.onUploadEndAll();
							}
						}
					}

					// Cleared after every completed request so the next part starts with a fresh
					// end-of-file flag.
					chunkTransferred = false;
				}
				catch(SocketTimeoutException e)
				{
					Logger.d(Logger.levelLow, "[UPLOAD]  UPLOAD SocketTimeoutException ");
					e.printStackTrace();
					if(mResponse != null)
						mResponse.body().close();

					// Retries go through retryHandler after 5 seconds and restart through upload,
					// which fetches fresh server info for the same file.
					if(timeoutRetryCount == 3)
					{
						for(int k = fileIndex; k < fileCount; k++)
						{
							listener.onUploadResult(false, k, null, NETWORK_TIMEOUT_CODE, NETWORK_TIMEOUT_MSG);
						}

						listener.onUploadEndAll();
					}
					else
					{
						timeoutRetryCount++;
						retryHandler.sendEmptyMessageDelayed(0, 5000);
					}
				}
				catch(Exception e)
				{
					Logger.d(Logger.levelLow, "[UPLOAD]  UPLOAD Exception "+e.getLocalizedMessage());
					e.printStackTrace();

					if(mResponse != null)
						mResponse.body().close();

					// A "Canceled" message comes from pauseUpload cancelling mCall; pauseUpload
					// has already reported the stop, so no network failure is reported here.
					if("Canceled".equals(e.getLocalizedMessage()) == false)
					{
						for(int k = fileIndex; k < fileCount; k++)
						{
							listener.onUploadResult(false, k, null, NETWORK_CON_ERR_CODE, NETWORK_CON_ERR_MSG);
						}

						if(listener != null)
							listener.onUploadEndAll();
					}
					else
					{
						if(memoIndex != 0)
							--memoIndex;
					}
				}
				finally
				{
					if(mResponse != null)
						mResponse.body().close();
				}
			}
		}.start();
	}

	/**
	 * Empty or null strings count as 0; for example, available "100" with size "150" returns
	 * false, and an empty size always passes.
	 */
	private boolean hasEnoughStorage(CloudStorageUsageResponse usageInfo, ServiceInfo fInfo)
	{
		long availableSize = usageInfo.getAvailable() != null && usageInfo.getAvailable().length() > 0 ?
				Long.parseLong(usageInfo.getAvailable()) : 0;
		long fileSize = fInfo.serviceType != null && fInfo.serviceType.length() > 0 ?
				Long.parseLong(fInfo.serviceType) : 0;

		if(fileSize > availableSize)
		{
			Logger.d(Logger.levelLow, "storage 용량 부족");
			return false;
		}

		return true;
	}

	/**
	 * Receives every non-upload reply, switched on the request command: 0 storage usage, 9 upload
	 * server info, 157 memo write. Replies that arrive while paused or destroyed are dropped, so
	 * the chain stops there.
	 */
	private IONetworkCallback networkCallback = new IONetworkCallback()
	{
		@Override
		public void onComplete(int reqCommand, String result)
		{
			if(paused || destroyed)
				return;

			JSONparser jParser = new JSONparser(reqCommand, result, false);
			jParser.startParsing();

			switch (reqCommand)
			{
			case 0:		// storage usage
				CloudStorageUsageResponse usageInfo = (CloudStorageUsageResponse) jParser.getDataSet();
				Logger.d(Logger.levelLow, "[UPLOAD] storage getAvailable : "+usageInfo.getAvailable());
				boolean hasStorage = hasEnoughStorage(usageInfo, fileList.get(fileIndex));

				if(hasStorage)
					requestUploadServerInfo();
				else
				{
					if(listener != null)
					{
						for(int k = fileIndex; k < fileCount; k++)
						{
							listener.onUploadResult(false, k, null, STORAGE_ERR_CODE, STORAGE_ERR_MSG);
						}
						listener.onUploadEndAll();
					}
				}
				break;

			case 9:		// new upload server info
				Logger.d(Logger.levelLow, "[UPLOAD] NET_CLOUD_NEW_UPLOAD_SERVER_INFO_REQ");
				CloudNewUploadServerInfoResponse usInfo = (CloudNewUploadServerInfoResponse) jParser.getDataSet();


				// The returned upload URL is used only when the server preference is 4 (its
				// default); otherwise a fixed base URL is used.
				if(PreferenceHelper.getDefaultSharedPreferences(getApplicationContext()).getInt(OpenRequestURL.PREF_OPENAPI_SERVER, 4) == 4)
					uploadInfo.memo = usInfo.getUploadServerUrl();
				else
					uploadInfo.memo = "http://203.0.113.10";

				// Stored on the entry so uploadFile can read the resume offset and identifiers
				// without another request.
				fileList.get(fileIndex).currentFileSize = usInfo.getCurrentFileSize();			/* 파일 offset */
				fileList.get(fileIndex).serviceTag = usInfo.getTraceId();						/* trace id */
				fileList.get(fileIndex).serviceOwner = usInfo.getUploadId();					/* upload id */

				Logger.d(Logger.levelLow, "[UPLOAD] upload mServerUrl : "+uploadInfo.memo);
				Logger.d(Logger.levelLow, "[UPLOAD] upload mCurFileSize : "+usInfo.getCurrentFileSize());
				Logger.d(Logger.levelLow, "[UPLOAD] upload mTraceId : "+usInfo.getTraceId());
				Logger.d(Logger.levelLow, "[UPLOAD] upload mUploadId : "+usInfo.getUploadId());

				if(memoExist)
				{
					// For files after the first, the previous file's memo is written before this
					// file is uploaded, and the 157 reply starts the upload. splitCount and
					// splitIndex still hold values from the most recent split upload. When no
					// split upload happened (0) or the last one ended on its final part, the memo
					// goes first; otherwise the next part of the running split upload is sent
					// directly.
					if(fileIndex != 0)
					{
						if(splitCount == 0 )
						{
							Logger.i(Logger.levelHigh, "[tester01@] memo index : "+memoIndex+" // ID : "+fileIds.get(memoIndex));
							sendMemoUpload(fileIds.get(memoIndex));
						}
						else if(splitCount == splitIndex + 1)
						{
							Logger.i(Logger.levelHigh, "[tester01@] memo index : "+memoIndex+" // ID : "+fileIds.get(memoIndex));
							sendMemoUpload(fileIds.get(memoIndex));
						}
						else
						{
							uploadFile(fileList.get(fileIndex));
						}
					}
					else
					{
						Logger.i(Logger.levelHigh, "[tester01@] 업로드");
						uploadFile(fileList.get(fileIndex));
					}
				}
				else
				{
						Logger.i(Logger.levelHigh, "[tester01@] 업로드");
						uploadFile(fileList.get(fileIndex));
				}

				break;

			// In retry mode, the successful memo is marked done and the scan moves on. Otherwise
			// memoIndex advances; it then equals fileIndex, so the pending file is uploaded, or
			// the job ends once every memo is written.
			case 157:	// memo write

				if(isRetryingMemo)
				{
					MemoHolder mh = memoList.get(memoRetryIndex);
					memoList.set(memoRetryIndex, new MemoHolder(mh.getFileId(), false));

					memoRetryIndex++;
					retryNextMemo(memoList);
				}
				else
				{
					memoIndex ++;		// 메모 업로드 성공했을 때 ++ 시켜줌.
					if(fileCount == memoIndex)
					{
						Logger.i(Logger.levelHigh, "[tester01@] 메모전송 종료");
						listener.onUploadEndAll();
					}
					else
						uploadFile(fileList.get(memoIndex));		// 업로드 성공했지만, 다음파일이 남았을 때
				}
				break;

			default:
				break;
			}
		}

		// Handles failed requests while not paused. A null message is treated as a connection
		// failure for the current and remaining files. Otherwise the error is sent to the app
		// error log under a code chosen by request command.
		@Override
		public void onHttpError(int reqCommand, int httpErrCode, String errorMsg)
		{
			if(paused)
				return;

			if(errorMsg == null)
			{
				for(int i = fileIndex; i < fileCount; i++)
				{
					listener.onUploadResult(false, i, null, NETWORK_CON_ERR_CODE, NETWORK_CON_ERR_MSG);
				}

				listener.onUploadEndAll();
			}
			else
			{
				JSONparser jParser = new JSONparser(reqCommand, errorMsg, true);
				jParser.startParsing();

				AppErrorLogSender errorLog = new AppErrorLogSender(getApplicationContext());
				switch (reqCommand)
				{
				case 0:
					errorLog.sendAppErrorLog("MUB0003", "usage", 0L, "16", errorMsg);
					break;

				case 5:
					errorLog.sendAppErrorLog("MUB0004", "uploadInfo", 0L, "16", errorMsg);
					break;

				case 104:
					errorLog.sendAppErrorLog("MUB0005", "uploadFile", 0L, "16", errorMsg);
					break;

				case 103:
					errorLog.sendAppErrorLog("MUB0001", "join", 0L, "16", errorMsg);
					break;
				case 105:
					errorLog.sendAppErrorLog("MUB0006", "usage", 0L, "16", errorMsg);
					break;
				case 10:
				case 11:
				case 12:
					errorLog.sendAppErrorLog("MUB0002", "folderID", 0L, "16", errorMsg);
					break;
				default:
					break;
				}

				// Failure of any request except a memo write fails the current file and all later
				// files, then ends the job.
				if(reqCommand != 157)
				{
					CloudErrResponse errRes = (CloudErrResponse) jParser.getDataSet();
					Logger.d(Logger.levelLow, "[UPLOAD] error ReqCommand : " + reqCommand + "\ncode : " + errRes.getCode() + "\nmsg : " + errRes.getMsg());

							for(int i = fileIndex; i < fileCount; i++)
							{
								listener.onUploadResult(false, i, null, errRes.getCode(), errRes.getMsg());
							}

							if(listener != null)
								listener.onUploadEndAll();

			} else {
                    CloudErrResponse errRes = (CloudErrResponse) jParser.getDataSet();
                    Logger.d(Logger.levelLow, "[UPLOAD] error ReqCommand : " + reqCommand + "\ncode : " + errRes.getCode() + "\nmsg : " + errRes.getMsg());

                    // In retry mode the failed memo keeps its retry flag; the listener is asked to
                    // retry again after the last entry, or else the next flagged entry is sent.
                    if (isRetryingMemo) {
                        memoRetryIndex++;
                        if (memoRetryIndex == memoList.size()) {
                                listener.onRetryMemo();
                        } else {
                            if (memoList.get(memoRetryIndex).isRetry())
                                    sendMemoUpload(memoList.get(memoRetryIndex).getFileId());
                            else
                                retryNextMemo(memoList);
                        }
                    } else {
                        // A failed normal memo is queued for retry and does not stop the upload.
                        // The next file continues, and after the last file the listener is offered
                        // onRetryMemo.
                        memoList.add(new MemoHolder(fileIds.get(memoIndex), true));  // 메모쓰기에 실패하면 리트라이대상

                        memoIndex++;        // 메모 업로드 실패하더라도 ++ 시켜줌.
                        if(fileCount == memoIndex)
                        {
                            Logger.i(Logger.levelHigh, "[tester01@] 메모전송 실패 후 메모전송 종료");
                            if(memoList.size() > 0)
                            {
                                listener.onRetryMemo();
                            }
                            else
                            {
                                listener.onUploadEndAll();
                                memoList.clear();
                            }
                        }
                        else
                        {
                            Logger.i(Logger.levelHigh, "[tester01@] 메모전송 실패, 다음파일 업로드");
                            uploadFile(fileList.get(fileIndex));
                        }
                    }
                  }
			}
		}

		@Override
		public void onErrorMsg(String errorMsg)
		{
			Logger.d(Logger.levelLow, "[UPLOAD] error MSG : " + errorMsg);
		}
	};

	/**
	 * Scans from memoRetryIndex for the next flagged memo and sends it, returning immediately.
	 * When the scan ends, any memo still flagged (including ones that failed again) triggers
	 * onRetryMemo; otherwise the listener hears success and end of job, and the list is cleared.
	 */
	private void retryNextMemo(ArrayList<MemoHolder> list)
	{
		for(int i = memoRetryIndex; i < list.size(); i++)
		{
			if(list.get(i).isRetry())
			{
				sendMemoUpload(list.get(i).getFileId());
				return;
			}

			memoRetryIndex++;
		}

		if(retryMemoCount() > 0)
			listener.onRetryMemo();
		else
		{
			listener.onRetryMemoAllDone(true);
			listener.onUploadEndAll();

			memoList.clear();
		}
	}

	// ============================Pause Resume===========================================================
	public void pauseUpload()
	{
		if(paused == false)
		{
			paused = true;
			if(chunkTransferred)
			{
				if(toastHelper == null)
					toastHelper = new ToastMgr();
				toastHelper.runToast(getApplicationContext(), "처리 중입니다.", 1);
			}
			else
			{
				scheduler.schedule(
						new Runnable()
						{
							@Override
							public void run()
							{
								Logger.d(Logger.levelLow, "[UPLOAD] cancel Okhttp");
		 						if(mCall != null)
									mCall.cancel();
							}
						}, 1, TimeUnit.MILLISECONDS);

				for(int k = fileIndex; k < fileCount; k++)
				{
					listener.onUploadResult(false, k, null, "", "업로드 중지");
				}

				if(listener != null)
					listener.onUploadEndAll();
			}
		}

		cancelTimeoutRetry();
	}

	/**
	 * Restarts from fileIndex through upload, which recomputes totalSize while keeping
	 * uploadedSize; the listener is then told which index resumed.
	 */
	public void resumeUpload()
	{
		paused = false;
		if(chunkTransferred)
			chunkTransferred = false;
		timeoutRetryCount = 0;
		upload(uploadInfo, fileList);

		if(listener != null)
			listener.onUploadResume(fileIndex);
	}

	/**
	 * Percentage of totalSize by integer division; for example, 3 MB of 12 MB gives 300 MB·100/12
	 * MB = 25.
	 */
	private void notifyProgress(long size)
	{
		int withMemoCnt = (int)((size * 100L) / totalSize);
		if(listener != null)
			listener.onProgress(withMemoCnt);
	}

	// =======================MEMO================================================================================
	public void sendMemoUpload(ArrayList<String> list)
	{
		Logger.i(Logger.levelHigh, "[tester01@] 비동기처리");

		for(int i = 0; i < list.size(); i++)
		{
			new CloudMemoWriteRequest(getApplicationContext(), list.get(i), memoText, networkCallback);
		}
	}

	/**
	 * Writes the memo text to one uploaded file; the reply is handled as command 157 in
	 * networkCallback.
	 */
	public void sendMemoUpload(String id)
	{
		Logger.i(Logger.levelHigh, "[tester01@] 동기처리");
		new CloudMemoWriteRequest(getApplicationContext(), id, memoText, networkCallback);
	}

	/**
	 * Starts a retry pass from the first queued memo; memoList must not be empty. Later entries
	 * are chosen by their retry flag in the 157 handlers.
	 */
	public void sendMemoRetry()
	{
		Logger.d(Logger.levelHigh, "[tester01@] 메모재전송 시작.");
		memoRetryIndex = 0;
		isRetryingMemo = true;
		sendMemoUpload(memoList.get(0).getFileId());
	}

	/**
	 * Number of queued memos whose write has not yet succeeded.
	 */
	public int retryMemoCount()
	{
		int count = 0;
		for(MemoHolder mh : memoList)
		{
			if(mh.isRetry())
				count++;
		}

		return count;
	}

	/**
	 * uploadOrder is the index of the file in the list passed to upload.
	 */
	public interface UploadServiceListener
	{
		public void onUploadResult(boolean success, int uploadOrder, String fileId, String errorCode, String errorMsg);
		public void onUploadEndAll();
		public void onProgress(int percent);
		public void onUploadResume(int lastIndex);
		public void onRetryMemo();
		public void onRetryMemoAllDone(boolean success);
	}

	/**
	 * Timeout retries arrive here as message 0 after the delay and restart the job at the current
	 * file.
	 */
	private Handler retryHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Logger.d(Logger.levelLow, "upload socketTimeOut retry cnt : "+timeoutRetryCount);
			upload(uploadInfo, fileList);
		}
	};

	/**
	 * Removes a pending timeout retry so pause or destroy is not undone by a delayed restart.
	 */
	private void cancelTimeoutRetry()
	{
		if(retryHandler.hasMessages(0))
			retryHandler.removeMessages(0);
	}

}
