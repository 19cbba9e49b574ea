/*
 * Runs sound-based Wi-Fi setup for a camera. onCreate reads the ssid and pwd extras, and SinVoice
 * encodes them as PCM chunks that a background thread plays again and again through an AudioTrack.
 * A second thread probes the LAN once a second through ConfigCallback. The running, playing and
 * counting flags gate the probe thread, the playback loop and the countdown; a camera reply, the
 * countdown reaching zero or onDestroy clears them. On timeout a dialog offers to quit or restart
 * every loop. On a reply AddDeviceActivity opens, and its result is passed back through
 * onActivityResult.
 */
package com.bravetec.camv.ui.activity;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetec.camv.R;
import com.bravetec.camv.base.ActivityStack;
import com.bravetec.camv.base.BaseActivity;
import com.bravetec.camv.model.ConfigItem;
import com.bravetec.camv.net.UdpBroadcastThread;
import com.bravetec.camv.net.UdpReceiveOnceThread;
import com.bravetec.camv.sound.AudioParams;
import com.bravetec.camv.sound.SoundSender;
import com.bravetec.camv.utils.SinVoice;

import java.util.ArrayList;

public class SoundConfigActivity extends BaseActivity implements View.OnClickListener {

    private static final int CHANNEL_COUNT = 2;

    private Button button;
    private TextView promptText;
    /**
     * remainingSeconds is reset to this value when the user restarts after a timeout; the first
     * run starts from the 120 held by remainingSeconds itself.
     */
    private int timeoutSeconds = 120;
    private TextView countTimeView = null;
    Animation imageAnimation;
    LinearInterpolator interpolator;
    private TextView clickPrompt;
    private SinVoice sinVoice = null;
    SoundSender soundSender = null;
    /**
     * Set when the countdown reaches zero or in onDestroy, and cleared again by the dialog's
     * restart path; soundHandler checks it so a finished send is not restarted after that point.
     */
    private boolean timeExpired = false;
    private String ssid = null;
    private String password = null;
    private AudioTrack audioTrack = null;
    ArrayList<byte[]> pcmChunks = null;
    /**
     * Loop condition of the playback thread, also checked between chunks; package-private so
     * AddDeviceLauncher can clear it.
     */
    boolean playing = true;
    /**
     * Loop condition of the probe thread; ConfigCallback also ignores replies while it is false.
     */
    boolean running = true;
    ConfigItem[] configItems = null;
    private int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private boolean enabled = true;

    /**
     * Stays null until ConfigCallback accepts a reply; once set, every later reply is ignored, so
     * AddDeviceLauncher is posted only once per activity.
     */
    String uid = null;
    ImageView imageView = null;
    private ConfigCallback configCallback;

    /**
     * Waits for the camera that heard the sound: each probe() sends the LAN probe and listens once
     * on the reply port. The first reply with status 1 names the camera (uid at bytes 60..91) and
     * AddDeviceLauncher opens AddDeviceActivity for it.
     */
    static class ConfigCallback extends Handler {
        final SoundConfigActivity activity;
        /**
         * Created once here and handed to each UdpReceiveOnceThread that probe() starts.
         */
        private final WifiManager.MulticastLock multicastLock;

        ConfigCallback(SoundConfigActivity activity) {
            this.activity = activity;
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(WIFI_SERVICE);
            multicastLock = wifiManager.createMulticastLock("soundconfig");
        }

        void probe() {
            new UdpReceiveOnceThread(this, multicastLock).start();
            // The probe payload is a zero-filled 32-byte array, broadcast alongside the listener
            // started just before it.
            new UdpBroadcastThread(new byte[32]).start();
        }

        @Override
        public void handleMessage(Message msg) {
            byte[] info = (byte[]) msg.obj;
            // Little-endian int from bytes 92..95, so bytes 01 00 00 00 give 1; info must hold at
            // least 96 bytes or this line throws ArrayIndexOutOfBoundsException.
            int status = (info[92] & 0xFF) | (info[93] & 0xFF) << 8 | (info[94] & 0xFF) << 16 | (info[95] & 0xFF) << 24;
            // Accepts only message code 1 with status 1, and only while no uid is set and the
            // configuration is still running, so replies after a timeout or after the first match
            // are dropped.
            if (msg.what == 1 && status == 1 && activity.uid == null && activity.running) {
                // trim also strips trailing NUL padding, since it removes every char up to U+0020
                // at both ends.
                activity.uid = new String(info, 60, 32).trim();
                // This handler was created on the main thread in onCreate, so the launcher runs
                // there after the current message finishes and may touch views.
                post(new AddDeviceLauncher(this));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    };

    // Encodes the Wi-Fi credentials as audio and starts playing them in a loop.
    private void makeStatusBarTranslucent() {
        sinVoice = new SinVoice();
        // With no extras both fields stay null and the text becomes "null = null"; for ssid Home
        // and password abc it is "Home = abc".
        String token = ssid + " = " + password;
        pcmChunks = sinVoice.toPcmData(token);
        // The sender reports to soundHandler, whose message 0 restarts sending after a one-second
        // pause.
        soundSender = new SoundSender(soundHandler);

        AudioParams audioParams = AudioParams.create(CHANNEL_COUNT, false);
        soundSender.setParams(audioParams);

        int pcmDataLen = 0;
        for (int i = 0; i < pcmChunks.size(); i++) {
            int len = pcmChunks.get(i).length;
            pcmDataLen += len;
            System.out.println("zg index: " + i + ", len: " + len);
        }

        int bufferSize = AudioTrack
                .getMinBufferSize(44100,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

        // The AudioTrack buffer is sized to the first PCM chunk, so pcmChunks must not be empty or
        // get(0) throws.
        bufferSize = pcmChunks.get(0).length;

        System.out.println("zg pcmDataLen: " + pcmDataLen);
        // 44100 Hz, mono, 16-bit, stream mode; play() comes before startPlayLoop so written chunks
        // play as they arrive.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        audioTrack.play();
        startPlayLoop();
    }

    // Probes the LAN for the camera once a second while the configuration is running.
    private void enableStatusBarDrawing() {
        // Set here as well as at field init so the restart after a timeout brings the probe loop
        // back.
        running = true;
        new Thread(new Runnable() {


            @Override
            public void run() {
                while (running) {
                    // The loop ends at its next check after running turns false, which is at most
                    // one second later.
                    configCallback.probe();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void startPlayLoop() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (playing) {
                    // Checking playing inside the pass lets a stop take effect between chunks, not
                    // only after the whole sequence. In stream mode each write blocks until its
                    // chunk is queued, and a one-second pause separates repetitions.
                    for (int index = 0; index < pcmChunks.size() && playing; index++) {
                        audioTrack.write(pcmChunks.get(index), 0, pcmChunks
                                .get(index).length);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    Handler soundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 comes from SoundSender. The send is stopped and, unless the countdown
                // has expired, started again one second later. The restart runs on a separate
                // thread so the one-second sleep does not block the main thread.
                case 0:
                    if (soundSender != null) {
                        soundSender.stopSending();
                        if (!timeExpired) {
                            final int delay = 1000;
                            final Thread jumptestThread = new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(delay);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    soundSender.startSending();
                                }
                            });
                            jumptestThread.start();
                        }

                    }
                    break;

                default:

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED and -1 is RESULT_OK. A cancelled add passes 0 up and
        // closes this screen. Any other result with data passes its extras up with RESULT_OK. A
        // non-zero result without data leaves this screen open.
        if (resultCode == 0) {
            setResult(0);
            finish();
        } else {
            if (data != null) {
                Bundle bundle = data.getExtras();
                Intent intent = new Intent();
                if (bundle != null) {
                    intent.putExtras(bundle);

                }
                setResult(-1, intent);
                finish();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_config_lpcam);
        TextView titleTV = (TextView) findViewById(R.id.bar_text);
        titleTV.setText(R.string.Configuration);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {

            ssid = bundle.getString("ssid");
            password = bundle.getString("pwd");
        }

        imageView = (ImageView) findViewById(R.id.imageview);
        imageAnimation = AnimationUtils.loadAnimation(this, R.anim.img_animation);
        interpolator = new LinearInterpolator();
        imageAnimation.setInterpolator(interpolator);
        imageView.startAnimation(imageAnimation);
        countTimeView = (TextView) findViewById(R.id.countTimeTV);

        clickPrompt = (TextView) findViewById(R.id.TVprompt);
        clickPrompt.setOnClickListener(this);
        promptText = (TextView) findViewById(R.id.tvPrompt);

        configCallback = new ConfigCallback(this);
        // Creates soundSender, so it must run before the startSending call below.
        makeStatusBarTranslucent();
        soundSender.startSending();

        dotCount = 0;
        enableStatusBarDrawing();
        // counting starts true from its field initializer, so the countdown and dot animation are
        // always scheduled on the first create.
        if (counting) {
            countdownHandler.postDelayed(countdownRunnable, 1000);
            dotsHandler.postDelayed(dotsRunnable, 1000);
        }
        ActivityStack.getInstance().addActivity(this);
    }

    @Override

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Clearing the flags ends the playback and probe threads, and removing pending callbacks
        // keeps the countdown and dot runnables from touching views after destruction; timeExpired
        // also stops soundHandler from restarting a send.
        timeExpired = true;
        playing = false;
        running = false;
        counting = false;
        countdownHandler.removeCallbacksAndMessages(null);
        dotsHandler.removeCallbacksAndMessages(null);
        if (soundSender != null) {
            soundSender.release();
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
        }
        super.onDestroy();
    }

    /**
     * Counted down once per second; 120 gives two minutes before the timeout dialog.
     */
    private long remainingSeconds = 120;
    boolean counting = true;

    Handler countdownHandler = new Handler();
    private int dotCount = 0;
    Runnable countdownRunnable = new Runnable() {

        public void run() {
            if (counting) {
                // One tick: 120 becomes 119 and the view shows 01:59.
                remainingSeconds -= 1;
                countTimeView.setText("" + formatTime(remainingSeconds));
                if (remainingSeconds > 0) {
                    countdownHandler.postDelayed(this, 1000);
                } else {
                    // Flags are cleared before the dialog so the probe thread, the playback loop
                    // and soundHandler's restarts all stop while it is shown.
                    timeExpired = true;

                    if (soundSender != null) {
                        soundSender.stopSending();
                    }
                    playing = false;
                    running = false;
                    counting = false;
                    imageView.clearAnimation();

                    showTwoButtonDialog(R.string.wifi_config_err,
                            R.string.Cancel, R.string.Reconfigure,
                            new DialogResultListener() {

                                @Override
                                public void onPositive() {
                                    finish();

                                }

                                @Override
                                public void onNegative() {
                                    // Restores the state onCreate set up, with remainingSeconds
                                    // back at timeoutSeconds, then restarts sending, both threads,
                                    // both timers and the animation. The flags must be true before
                                    // their threads start, or the loops would exit at once.
                                    timeExpired = false;
                                    playing = true;
                                    running = true;
                                    counting = true;
                                    remainingSeconds = timeoutSeconds;
                                    soundSender.startSending();
                                    startPlayLoop();
                                    enableStatusBarDrawing();
                                    countdownHandler.postDelayed(countdownRunnable, 1000);
                                    dotsHandler.postDelayed(dotsRunnable, 1000);
                                    imageView.startAnimation(imageAnimation);
                                }
                            });


                }

            }

        }
    };

    Handler dotsHandler = new Handler();

    Runnable dotsRunnable = new Runnable() {

        public void run() {
            if (counting) {
                dotCount++;
                // Reposted through countdownHandler rather than dotsHandler, so the
                // countdownHandler cleanup in onDestroy is what cancels its repeats.
                countdownHandler.postDelayed(this, 1000);
                // Cycles one, two, three dots: dotCount 3 resets to 0 so the next tick shows one
                // dot again.
                if (dotCount == 1) {
                    promptText.setText(getString(R.string.Configuring_please_wait) +
                            ".");
                } else if (dotCount == 2) {
                    promptText.setText(getString(R.string.Configuring_please_wait) +
                            "..");
                } else if (dotCount == 3) {
                    promptText.setText(getString(R.string.Configuring_please_wait) +
                            "...");
                    dotCount = 0;
                }
            }

        }
    };



    public static String twoDigits(int n) {
        // Pads 0..9 to two digits, so 5 gives "05" and 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    /**
     * Splits seconds into minutes and seconds, so 119 gives 01:59. Minutes above 60 wrap modulo
     * 60, so 3700 seconds (61 minutes) shows 01:40, while exactly 60 minutes shows 60.
     */
    public String formatTime(Long selected) {
        int min = 0;
        int sec = 0;
        int timeSum = selected.intValue();
        if (timeSum < 60) {
            min = 0;
            sec = timeSum;
        } else {
            min = timeSum / 60;
            sec = timeSum % 60;
            if (min > 60) {
                min = min % 60;
            }
        }
        return twoDigits(min) + ":" + twoDigits(sec);
    }

}
