package cn.smssdk;

// Stand-in for the SMS code SDK's event handler: afterEvent(event, result, data) after each request.

public abstract class EventHandler {

    /**
     * @param event  SMSSDK.EVENT_GET_VERIFICATION_CODE
     * @param result SMSSDK.RESULT_COMPLETE, or SMSSDK.RESULT_ERROR with a Throwable as data
     */
    public abstract void afterEvent(int event, int result, Object data);
}
