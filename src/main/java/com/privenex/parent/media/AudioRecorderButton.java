package com.privenex.parent.media;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.privenex.parent.MApplication;
import com.privenex.parent.R;

import java.io.File;
import java.io.IOException;

/**
 * Hold-to-talk button. Pressing starts recording (AMR) into the app's cache folder; releasing
 * hands the file and its length in seconds to AudioFinishRecorderListener, or shows "too short"
 * for one second or less. Sliding the finger up off the button and releasing throws the
 * recording away. Without a bound child, pressing calls OnAudioRecorderListener.onEmptyChilds().
 */
public class AudioRecorderButton extends Button {

    public interface AudioFinishRecorderListener {
        void onFinish(float seconds, String filePath);
    }

    public interface OnAudioRecorderListener {
        void onEmptyChilds();
    }

    private static final float MIN_SECONDS = 1f;
    private static final int MAX_DURATION_MS = 60 * 1000;

    private static final int STATE_NORMAL = 0;
    private static final int STATE_RECORDING = 1;
    private static final int STATE_WANT_CANCEL = 2;

    private int state = STATE_NORMAL;
    private final int cancelDistance;
    /** Idle text: the layout's android:text, or "Hold to talk". */
    private final CharSequence normalText;

    private MediaRecorder recorder;
    private File file;
    private long startTime;

    private AudioFinishRecorderListener finishListener;
    private OnAudioRecorderListener recorderListener;

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        cancelDistance = (int) (50 * getResources().getDisplayMetrics().density);
        normalText = TextUtils.isEmpty(getText()) ? getResources().getText(R.string.audio_hold_to_talk) : getText();
        changeState(STATE_NORMAL);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.finishListener = listener;
    }

    public void setOnAudioRecorderListener(OnAudioRecorderListener listener) {
        this.recorderListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Context app = getContext().getApplicationContext();
                if (app instanceof MApplication && !((MApplication) app).isChildren()) {
                    if (recorderListener != null) {
                        recorderListener.onEmptyChilds();
                    }
                    return true;
                }
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getContext(), R.string.dialog_quanxian, Toast.LENGTH_SHORT).show();
                    return true;
                }
                if (startRecording()) {
                    changeState(STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != STATE_NORMAL) {
                    changeState(wantCancel(x, y) ? STATE_WANT_CANCEL : STATE_RECORDING);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (state == STATE_RECORDING) {
                    finishRecording();
                } else if (state == STATE_WANT_CANCEL) {
                    cancelRecording();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (state != STATE_NORMAL) {
                    cancelRecording();
                }
                break;
            default:
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (state != STATE_NORMAL) {
            cancelRecording();
        }
        super.onDetachedFromWindow();
    }

    private boolean wantCancel(int x, int y) {
        return x < 0 || x > getWidth() || y < -cancelDistance || y > getHeight() + cancelDistance;
    }

    private void changeState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_RECORDING:
                setText(R.string.audio_release_to_send);
                break;
            case STATE_WANT_CANCEL:
                setText(R.string.audio_release_to_cancel);
                break;
            default:
                setText(normalText);
                break;
        }
    }

    private boolean startRecording() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        file = new File(dir, "voice_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // The one-minute limit was reached: send what was recorded.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && state != STATE_NORMAL) {
                        finishRecording();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("AudioRecorderButton", "cannot start recording", e);
            recorder.release();
            recorder = null;
            file.delete();
            return false;
        }
        startTime = SystemClock.elapsedRealtime();
        return true;
    }

    /** Stops the recorder; returns the recorded seconds, 0 when nothing usable was recorded. */
    private float stopRecording() {
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() fails when no audio data was captured.
            seconds = 0;
        }
        recorder.release();
        recorder = null;
        return seconds;
    }

    private void finishRecording() {
        float seconds = stopRecording();
        changeState(STATE_NORMAL);
        if (seconds <= MIN_SECONDS) {
            file.delete();
            Toast.makeText(getContext(), R.string.im_talk_timeShort, Toast.LENGTH_SHORT).show();
        } else if (finishListener != null) {
            finishListener.onFinish(seconds, file.getAbsolutePath());
        }
    }

    private void cancelRecording() {
        stopRecording();
        file.delete();
        changeState(STATE_NORMAL);
    }
}
