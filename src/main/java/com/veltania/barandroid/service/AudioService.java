/*
 * Plays one of sixteen bundled sound clips when asked by a component bound to this service.
 * onCreate builds the SoundPool and loads every clip. A client binds, gets AudioBinder, calls
 * getService() and then calls playing with a clip number. Binding creates the service, so onCreate
 * has already run before any client can reach playing.
 */
package com.veltania.barandroid.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;

import com.veltania.barandroid.R;

import java.util.HashMap;

/**
 * Service 后台语音播放
 */
public class AudioService extends Service {

    /**
     * Created with maxStreams 1, so at most one clip plays at a time. The third constructor
     * argument (srcQuality) has no effect in SoundPool.
     */
    private SoundPool soundPool;
    /**
     * Maps clip numbers 1–16 to the sound IDs that load returns. It is filled once in onCreate.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    private final IBinder binder = new AudioBinder();
    private String res = "1";

    /**
     * onBind returns this binder, so in-process clients get this service instance directly and
     * call its methods.
     */
    public class AudioBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // playing reads this pool without checking it, so it must exist before any client call.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundPoolMap = new HashMap<>();
        // load returns at once and decodes in the background. A clip requested before its load
        // finishes does not play.
        soundPoolMap.put(1, soundPool.load(this, R.raw.b1, 1));//载入音频流，返回一个soundID
        soundPoolMap.put(2, soundPool.load(this, R.raw.b2, 1));
        soundPoolMap.put(3, soundPool.load(this, R.raw.b3, 1));
        soundPoolMap.put(4, soundPool.load(this, R.raw.b4, 1));
        soundPoolMap.put(5, soundPool.load(this, R.raw.b5, 1));
        soundPoolMap.put(6, soundPool.load(this, R.raw.b6, 1));
        soundPoolMap.put(7, soundPool.load(this, R.raw.b7, 1));
        soundPoolMap.put(8, soundPool.load(this, R.raw.b8, 1));
        soundPoolMap.put(9, soundPool.load(this, R.raw.b9, 1));
        soundPoolMap.put(10, soundPool.load(this, R.raw.b10, 1));
        soundPoolMap.put(11, soundPool.load(this, R.raw.b11, 1));
        soundPoolMap.put(12, soundPool.load(this, R.raw.b12, 1));
        soundPoolMap.put(13, soundPool.load(this, R.raw.b13, 1));//载入音频流，返回一个soundID
        soundPoolMap.put(14, soundPool.load(this, R.raw.b14, 1));
        soundPoolMap.put(15, soundPool.load(this, R.raw.b15, 1));
        soundPoolMap.put(16, soundPool.load(this, R.raw.b16, 1));
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if its process is killed while started. The
        // intent passed on restart may be null, and this method does not read it.
        return START_STICKY;
    }

    /**
     * 开始播放
     *   @param res 音频编号 (1-16)
     */
    public void playing(int res) {
        // A number outside 1–16 matches no case, so the call does nothing.
        switch (res) {
            case 1:
                System.out.println("2");
                // The play arguments are: sound ID, left and right volume 1.0, priority 0, loop 0
                // (play once) and rate 1.0 (normal speed). The case number itself is passed as the
                // sound ID.
                soundPool.play(1, 1, 1, 0, 0, 1);
                break;
            case 2:
                soundPool.play(2, 1, 1, 0, 0, 1);
                break;
            case 3:
                soundPool.play(3, 1, 1, 0, 0, 1);
                break;
            case 4:
                soundPool.play(4, 1, 1, 0, 0, 1);
                break;
            case 5:
                soundPool.play(5, 1, 1, 0, 0, 1);
                break;
            case 6:
                soundPool.play(6, 1, 1, 0, 0, 1);
                break;
            case 7:
                soundPool.play(7, 1, 1, 0, 0, 1);
                break;
            case 8:
                soundPool.play(8, 1, 1, 0, 0, 1);
                break;
            case 9:
                soundPool.play(9, 1, 1, 0, 0, 1);
                break;
            case 10:
                soundPool.play(10, 1, 1, 0, 0, 1);
                break;
            case 11:
                soundPool.play(11, 1, 1, 0, 0, 1);
                break;
            case 12:
                soundPool.play(12, 1, 1, 0, 0, 1);
                break;
            case 13:
                soundPool.play(13, 1, 1, 0, 0, 1);
                break;
            case 14:
                soundPool.play(14, 1, 1, 0, 0, 1);
                break;
            case 15:
                soundPool.play(15, 1, 1, 0, 0, 1);
                break;
            case 16:
                soundPool.play(16, 1, 1, 0, 0, 1);
                break;
        }
    }
}
