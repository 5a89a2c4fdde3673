/*
 * Asks the server for the transcoding state of an uploaded video and reports it back to the page.
 * transStatusQuery calls APIRequestService.uploadQuery with the id. A success with a non-null
 * entity becomes a JsSdkUploadQueryEntity holding that id and the server state; a failure or null
 * result becomes null data. Both paths end in requestResult, which posts the JSON to the handler
 * copied from JsSdk.callbackHandler in the constructor.
 */
package com.drabetro.cloud.jssdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.drabetro.cloud.entities.JsSdkEntity;
import com.drabetro.cloud.entities.JsSdkUploadQueryEntity;
import com.drabetro.cloud.entities.UploadQueryEntity;
import com.drabetro.cloud.https.APIRequestListenerInterface;
import com.drabetro.cloud.https.APIRequestService;
import com.cmstopcloud.librarys.utils.FastJsonTools;

/***
 * jssdk获取视频转码状态
 */
public class JsSdkUploadQuery
{

    private Activity activity;

    /** The handler of the JsSdk that made this one, taken when it made it: answers go to its page. */
    private Handler handler;

    public JsSdkUploadQuery(Activity activity)
    {
        this.activity = activity;
        // Later changes to JsSdk.callbackHandler do not redirect this instance. If it is null
        // here, obtainMessage throws inside requestResult's try, so the error is printed and
        // nothing is sent.
        handler = JsSdk.callbackHandler;
    }

    public void transStatusQuery(final String id)
    {
        APIRequestService.getInstance().uploadQuery(activity, id, new APIRequestListenerInterface.UploadQueryInterface()
        {
            @Override
            public void onFailure(String errorSr)
            {
                // The error text is dropped, so the page sees the same null data as for a null
                // success result.
                requestResult(null);
            }

            @Override
            public void onSuccess(UploadQueryEntity uploadQueryEntity)
            {
                if (uploadQueryEntity != null)
                {
                    JsSdkUploadQueryEntity queryEntity = new JsSdkUploadQueryEntity();
                    // The id sent back is the one asked for, not one from the server, so the page
                    // can match each answer to its query.
                    queryEntity.setId(id);
                    queryEntity.setStatus(uploadQueryEntity.getState());
                    requestResult(queryEntity);
                }
                else
                {
                    requestResult(null);
                }

            }
        });

    }

    /**
     * Sends the result as JSON under method "transStatusQuery", with what = 200, to
     * handler. If serialization throws, the error is only printed and no message is
     * sent.
     */
    private void requestResult(JsSdkUploadQueryEntity queryEntity)
    {
        JsSdkEntity<JsSdkUploadQueryEntity> jsSdkEntity = new JsSdkEntity<JsSdkUploadQueryEntity>();
        jsSdkEntity.setMethod("transStatusQuery");
        jsSdkEntity.setData(queryEntity);
        String json = null;
        try
        {
            json = FastJsonTools.createJsonString(jsSdkEntity);
            Message message = handler.obtainMessage();
            message.what = JsSdk.JSSDK_SEND;
            message.obj = json;
            handler.sendMessage(message);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
