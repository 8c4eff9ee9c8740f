/*
 * Draws a row of rounded bars as a waveform for an audio stream and colours the leading bars to
 * show how far a MediaPlayer has played. loadAudio prepares the player and starts a 100 ms timer
 * that turns the playback position into setProgress calls. It then hands the stream to a
 * background thread once onDraw has derived barCount from the width. That thread cuts the stream
 * into equal chunks, reduces each to a mean amplitude, scales it to a height and posts the list to
 * the main thread.
 */
package com.belvivik.android.store.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.icu.text.DecimalFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 声波图+进度图
 */
public class VoiceProgressView extends View {

    /**
     * Set by createMediaPlayer and cleared by release; loadAudio returns false and reset returns
     * early while it is null.
     */
    public MediaPlayer mediaPlayer;

    public Paint playedPaint;
    public Paint unplayedPaint;

    public int barCount = 0;
    /**
     * Number of leading bars drawn with playedPaint, recomputed by setProgress.
     */
    public int playedCount;
    public int viewHeight = 0, viewWidth = 0;

    /**
     * Heights in pixels, measured up from the bottom edge; drawBars fills the list with random
     * values when it is empty.
     */
    public List<Integer> barHeights = new ArrayList<>();

    /**
     * Scheduled by loadAudio only when null; release cancels it and nulls it so a later loadAudio
     * starts a new one.
     */
    public Timer progressTimer;

    /**
     * A stream given to loadAudio before the first draw, read once onDraw has set barCount.
     */
    public InputStream pendingStream;

    public static MediaPlayer getMediaPlayer(VoiceProgressView voiceView) {
        return voiceView.mediaPlayer;
    }

    public MediaPlayer createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }


    /**
     * 开始播放
     */
    public void startPlayback() {
        mediaPlayer.start();
    }

    public VoiceProgressView(Context context) {
        this(context, null);
    }

    public VoiceProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public VoiceProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints are still null here, so these branches always run and give each paint its
        // fixed colour with anti-aliasing.
        if (playedPaint == null) {
            playedPaint = new Paint();
            playedPaint.setColor(Color.parseColor("#2ABBC1"));
            playedPaint.setAntiAlias(true);
        }
        if (unplayedPaint == null) {
            unplayedPaint = new Paint();
            unplayedPaint.setColor(Color.parseColor("#DDDDDD"));
            unplayedPaint.setAntiAlias(true);
        }
    }

    /**
     * Keeps the odd trailing byte of one computeAverageAmplitude call, so the next call pairs it
     * as the low byte with its own first byte; even-length chunks leave it null.
     */
    public Byte pendingByte = null;

    /**
     * 计算某段音频字节流的平均振幅, 因为其值大于 32768 的时候数值表示的是负数的音轨，因此其平均振幅需要使用下面该公式计算
     *
     * @param waveDatas 某段时间的音轨字节数据
     * @return 这一时刻的视图高度
     */
    public final double computeAverageAmplitude(byte[] waveDatas) {
        IcuWarmup.warmUp();
        Double tmp=0.0;
        int cnt=0;
        int lo=0,hi=0,cpx=0;
        DecimalFormat df = DecimalFormats.create("######0");
        // Reads 16-bit little-endian samples, advancing two bytes per sample, or one when
        // completing a sample begun in the previous call.
        for(int i=0;i<waveDatas.length;){
            if(pendingByte==null){
                if(i+1==waveDatas.length){
                    pendingByte=Byte.valueOf(waveDatas[i]);
                    break;
                }
                lo=waveDatas[i] & 0xFF;
                hi=waveDatas[i+1]&0xFF;
                i+=2;
            }
            else{
                lo=pendingByte.byteValue() & 0xFF;
                hi=waveDatas[i]&0xFF;
                i++;
                pendingByte=null;
            }
            // Example: bytes 0x10 and 0x80 give 16 + 32768 = 32784, which folds to 65535 - 32784 =
            // 32751.
            cpx=lo+(hi<<8);
            if(cpx>=32768) cpx=(65535-cpx);
            tmp+=(double)Math.abs(cpx);
            cnt++;
        }
        double result =tmp/cnt;
        String formattedDouble;
        try {
            // The pattern has no fraction digits, so the mean is rounded to a whole number, for
            // example 1234.6 to 1235; any exception yields 0.
            formattedDouble = df.format(result);
            result = Double.parseDouble(formattedDouble);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * Frees the player under the same lock the timer task takes, so a tick already running
     * finishes before mediaPlayer becomes null.
     */
    public void release() {
        if (mediaPlayer == null) {
            return;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        synchronized (this) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 加载音频的声波图
     */
    public final void loadAudioAsync(InputStream finalInputStream) {
        new Thread(() -> readAudioBars(finalInputStream)).start();
    }

    private void readAudioBars(InputStream stream) {
        try {
            // Built fresh here and swapped in on the main thread only once complete.
            List<Integer> barHeights = new ArrayList<>();
            // Bytes per bar, rounded down to even so each buffer holds whole samples. For example,
            // 10001 available bytes over 50 bars gives 200. barCount is only set in onDraw, so
            // loadAudio holds a stream until then.
            int readBytesPerBar = (stream.available() / barCount) / 2 * 2;
            byte[] buffer = new byte[readBytesPerBar];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) > 0) {
                // A shorter final read still passes through computeAverageAmplitude, which can set
                // pendingByte, but it adds no bar.
                if (bytesRead != readBytesPerBar) {
                    if (bytesRead > 0) {
                        computeAverageAmplitude(Arrays.copyOfRange(buffer, 0, bytesRead));
                    }
                } else {
                    double amp = computeAverageAmplitude(Arrays.copyOfRange(buffer, 0, bytesRead));
                    // A mean of 16384 in a 200-pixel view gives 16384 * 200 / 32767 = 100.003,
                    // truncated to 100 pixels.
                    barHeights.add((int) (amp * viewHeight / 32767));
                }
            }

            // 转到主线程更新 UI
            new Handler(Looper.getMainLooper()).post(() -> updateBarHeights(barHeights));
        } catch (Exception e) {
            // Any failure, including division by zero while barCount is 0, leaves barHeights as it
            // was; the stream is closed either way.
            e.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateBarHeights(List<Integer> barHeights) {
        this.barHeights = barHeights;
        postInvalidate();
    }


    /**
     * 加载音轨(声波图)
     */
    public boolean loadAudio(InputStream finalInputStream) {
        if (mediaPlayer == null) {
            Log.e("VoiceView", "mediaPlayer == null");
            return false;
        }
        try {
            // Prepares synchronously. An IOException is logged and reported as false, before any
            // timer or reading starts.
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("VoiceView", e.getMessage());
            return false;
        }
        // 播放进度线程
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (VoiceProgressView.this) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        if (mediaPlayer.getCurrentPosition() == mediaPlayer.getDuration()) {
                            VoiceProgressView.this.setProgress(100.0F);
                        } else {
                            VoiceProgressView.this.setProgress(mediaPlayer.getCurrentPosition() * 100.0F / mediaPlayer.getDuration());
                        }
                    }
                    }
                }
            }, 100, 100);
        }
        // Before the first draw, barCount is 0, so the stream waits in pendingStream for onDraw.
        if (barCount == 0) {
            pendingStream = finalInputStream;
        } else {
            loadAudioAsync(finalInputStream);
        }
        return true;
    }

    // 在进度更新时调用此方法
    public final void drawBars(Canvas canvas) {
        // Generates barCount + 1 random heights from 15 to 54 pixels, so bars appear before any
        // audio is read.
        if (barHeights == null || barHeights.size() == 0) {
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < barCount + 1; i++) {
                int randomHeight = random.nextInt(40) + 15;
                barHeights.add(randomHeight);
            }
        }
        // The heights are filled before this check, so a null canvas still seeds them.
        if (canvas == null) {
            return;
        }
        // Bar i spans x from i * 20 to i * 20 + 8, so bar 1 covers 20 to 28. Index 0 is never
        // drawn, and the modulo repeats heights when the list is shorter.
        for (int i = 1; i < barCount; i++) {
            float barHeight = barHeights.get(i % barHeights.size());
            canvas.drawRoundRect(i * 20, viewHeight - barHeight, i * 20 + 8, viewHeight, 5, 5, i < playedCount ? playedPaint : unplayedPaint);
        }
    }

    public void reset() {
        if (mediaPlayer == null) {
            return;
        }
        // Seeks before pausing, and zeroes progress so every bar goes back to unplayedPaint.
        mediaPlayer.seekTo(0);
        mediaPlayer.pause();
        setProgress(0);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each size is cached the first time it reads nonzero. A zero width keeps barCount at 0
        // and leaves the pending stream for a later draw.
        if (viewHeight == 0) {
            viewHeight = getHeight();
        }
        if (viewWidth == 0) {
            viewWidth = getWidth();
        }
        if (barCount == 0) {
            // One bar per 20 pixels; for example, a width of 1000 gives 50 bars.
            barCount = viewWidth / 20;
        }
        if (pendingStream != null && barCount > 0) {
            loadAudioAsync(pendingStream);
            pendingStream = null;
        }
        drawBars(canvas);
        super.onDraw(canvas);
    }

    public void setProgress(float progress) {
        if (progress > 100) {
            progress = 100;
        } else if (progress < 0) {
            progress = 0;
        }
        // With 50 bars, 37.5 percent gives 18.75, which truncates to 18 played bars.
        playedCount = (int) (barCount * progress / 100);
        // postInvalidate lets the timer thread request a redraw from off the main thread.
        postInvalidate();
    }

    public void setIntArray(List<Integer> intArray) {
        // Replaces the heights without requesting a redraw, unlike updateBarHeights.
        this.barHeights = intArray;
    }
}
