/*
 * Holds the single microphone capture session for voice communication, together with the echo
 * canceller and noise suppressor bound to it. A caller first opens a started AudioRecord through
 * getAudioRecord or getAUdioRecordWidthAEC. It then passes that record's audio session id to
 * initAEC or initNX to attach effects, and calls uninitAudioRecord to stop and release all three.
 * Each open call first releases what was held, so at most one recorder and one of each effect
 * exist at a time.
 */
package com.ixrelor.ipcam.lib.control;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

public class AudioRecordManager
{
    private static AudioRecordManager instance;
    private AudioRecord m_AudioRecord = null;
    private AcousticEchoCanceler m_AcousticEchoCanceler = null;
    private NoiseSuppressor m_NoiseSuppressor = null;

    private AudioRecordManager()
    {
    }

    /**
     * Created on first call and kept for the process; MyApplication and this class's own methods
     * share that instance.
     */
    public static AudioRecordManager getInstance()
    {
        if (instance == null)
            instance = new AudioRecordManager();
        return instance;
    }

    /**
     * Below API 16 the audiofx echo canceller does not exist, so the answer is false without
     * asking the platform.
     */
    public static boolean isDeviceSupport()
    {
        if (android.os.Build.VERSION.SDK_INT >= 16)
        {
            return AcousticEchoCanceler.isAvailable();
        }
        return false;
    }

    /**
     * Both branches end with the same recorder from getAudioRecord. No effect is attached here, so
     * echo cancellation still needs initAEC with the record's session id.
     */
    public AudioRecord getAUdioRecordWidthAEC(int sampleRateInHz, int audioBuf)
    {
        AudioRecordManager.getInstance().uninitAudioRecord();
        LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId0.1: ");

        if (!AudioRecordManager.isDeviceSupport() || android.os.Build.VERSION.SDK_INT < 16)
        {
            return AudioRecordManager.getInstance().getAudioRecord(sampleRateInHz, audioBuf);
        }
        LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId0.2: ");

        AudioRecordManager.getInstance().getAudioRecord(sampleRateInHz, audioBuf);
        return m_AudioRecord;
    }

    public AudioRecord getAudioRecord(int sampleRateInHz, int audioBuf)
    {
        uninitAudioRecord();
        // The record uses the VOICE_COMMUNICATION source, mono, 16-bit PCM, and audioBuf is the
        // buffer size in bytes: at 8000 Hz that is 16,000 bytes per second, so an audioBuf of 1600
        // holds 100 ms.
        m_AudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, audioBuf);

        int audioSessionId = m_AudioRecord.getAudioSessionId();
        LogManager.error("initAudioDev", "AudioSessionId: " + audioSessionId + "audioBuf: " + audioBuf);
        // The record is returned already recording, so callers can read from it at once.
        m_AudioRecord.startRecording();
        return m_AudioRecord;
    }

    /**
     * Needs a recorder opened through getAudioRecord first, because both exits after the API check
     * call startRecording on m_AudioRecord. The result is true only when an echo canceller was
     * created and reads back as enabled. The noise suppressor is attached whenever the device has
     * one but does not change the result.
     */
    public boolean initAEC(int audioSessionId)
    {
        boolean able = false;
        if (android.os.Build.VERSION.SDK_INT < 16)
        {
            return false;
        }

        LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId5: ");
        if (NoiseSuppressor.isAvailable() == true)
        {
            // The older suppressor is disabled and released before a new one is created, so a
            // repeated call does not leave two effects on the session.
            if (m_NoiseSuppressor != null)
            {
                m_NoiseSuppressor.setEnabled(false);
                m_NoiseSuppressor.release();
                m_NoiseSuppressor = null;
            }
            m_NoiseSuppressor = NoiseSuppressor.create(audioSessionId);
            m_NoiseSuppressor.setEnabled(true);
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId5.1: ");
        }
        else
        {
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId65.2: ");
        }

        if (AcousticEchoCanceler.isAvailable() == false)
        {
            m_AudioRecord.startRecording();
            return able;
        }

        if (m_AcousticEchoCanceler != null)
        {
            m_AcousticEchoCanceler.setEnabled(false);
            m_AcousticEchoCanceler.release();
            m_AcousticEchoCanceler = null;
        }
        LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId6: ");

        if (android.os.Build.VERSION.SDK_INT >= 16)
        {
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId7: " + audioSessionId);
            m_AcousticEchoCanceler = AcousticEchoCanceler.create(audioSessionId);
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId8: ");

            m_AcousticEchoCanceler.setEnabled(true);
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId9: ");
            // Reading getEnabled back reports whether the platform actually switched the effect
            // on, not the value that was requested.
            able = m_AcousticEchoCanceler.getEnabled();
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId10 able: " + able);
        }

        m_AudioRecord.startRecording();

        return able;
    }

    /**
     * Only attaches the noise suppressor and leaves the recorder untouched. It returns true on API
     * 16 and up even when the device offers no suppressor, and false below that.
     */
    public boolean initNX(int audioSessionId)
    {
        if (android.os.Build.VERSION.SDK_INT >= 16)
        {
            LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId5 nx: ");
            if (NoiseSuppressor.isAvailable() == true)
            {
                if (m_NoiseSuppressor != null)
                {
                    m_NoiseSuppressor.setEnabled(false);
                    m_NoiseSuppressor.release();
                    m_NoiseSuppressor = null;
                }
                m_NoiseSuppressor = NoiseSuppressor.create(audioSessionId);
                m_NoiseSuppressor.setEnabled(true);
                LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId5.1 nx: ");
            }
            else
            {
                LogManager.error("initAudioDev", "AudioRecordManager.getAudioSessionId65.2 nx: ");
            }
        }
        else
        {
            return false;
        }

        return true;
    }

    public void uninitAudioRecord()
    {
        // stop can throw, for example on a record that never initialised; the catch still releases
        // it, and the finally clears the field so a second call skips this block.
        if (m_AudioRecord != null)
        {
            try
            {
                m_AudioRecord.stop();
                m_AudioRecord.release();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                m_AudioRecord.release();
            }
            finally
            {
                m_AudioRecord = null;
            }
        }
        // Each effect is disabled, released and nulled, so calling this again does nothing.
        if (m_AcousticEchoCanceler != null)
        {
            m_AcousticEchoCanceler.setEnabled(false);
            m_AcousticEchoCanceler.release();
            m_AcousticEchoCanceler = null;
        }
        if (m_NoiseSuppressor != null)
        {
            m_NoiseSuppressor.setEnabled(false);
            m_NoiseSuppressor.release();
            m_NoiseSuppressor = null;
        }
    }
}
