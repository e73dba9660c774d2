/*
 * Plays an alarm sound through a single shared MediaPlayer on the stream picked by the saved
 * "headset" mode, raising that stream to full system volume while playing and restoring the
 * volumes captured at construction on stop. The constructor reads the mode and fade-in length from
 * shared preferences and snapshots the alarm, music and call volumes. playMusic or
 * playDefaultMusic then reset the player, choose the stream, start playback and may launch a
 * fade-in thread, and stopPlaying writes the snapshot back and abandons focus. The static helpers
 * turn ringtone strings or document URIs into titles or file paths and read or set the music
 * volume.
 */
package com.telmelio.timers4meplus.systemmanager;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.telmelio.timers4meplus.R;
import com.telmelio.timers4meplus.Timers4MePlus;

import java.io.IOException;

public class MyMusicManager {

    private Context mContext;
    /**
     * Alarm stream maximum, applied by setSystemAlarmMaxVolume outside modes 0 and 1, and the
     * alarm volume at construction, which stopPlaying restores.
     */
    private int mMaxVolume;
    private int mCurrentVolume;
    /**
     * Voice call maximum, applied only in mode 1.
     */
    private int mMaxVolumeCall;

    /**
     * Shared by every play call and reset before each one; the error listener sets it to null, and
     * the play methods then build a new player.
     */
    private MediaPlayer mPlayer;
    private AudioManager mAudioManager;
    private SharedPreferences mSharedPreferences;

    /**
     * Call and music volumes captured once here and written back by setSystemAlarmCurrentVolume
     * whatever the mode.
     */
    private int mCurrentVolumeCall;
    private int mCurrentVolumeMusic;

    /**
     * Mode 0 plays on the music stream, 1 on the voice call stream, and any other value (2 by
     * default) on the alarm stream.
     */
    private int mModeSelect;
    /**
     * Fade-in length in seconds, 30 by default; setPlayerVolume divides the target volume by ten
     * times this value.
     */
    private int mfadeinSeconds;


    public static final String SILENT_RINGTONE = "Silent";
    public static final String DEFAULT_RINGTONE = "Default";
    public static final String USE_TIMER_RINGTONE = "use_the_timer_ringtone";


    public MyMusicManager(Context context) {
        mContext = context;
        mPlayer = new MediaPlayer();

        mSharedPreferences = mContext.getSharedPreferences(Timers4MePlus.PREFS_NAME, 0);
        mModeSelect = mSharedPreferences.getInt("headset", 2);

        mfadeinSeconds = mSharedPreferences.getInt("sound_fade_in_seconds",  30);

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // These snapshots must be taken before any play call raises volumes, because stopping
        // restores exactly these values.
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mMaxVolumeCall = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        mCurrentVolumeMusic = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolumeCall = mAudioManager
                .getStreamVolume(AudioManager.STREAM_VOICE_CALL);

        // Catch the error if it cannot play the media
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled. Clearing mPlayer makes the fade-in
                // thread quit and the next play call create a fresh player.
                mp.stop();
                mp.release();
                mPlayer = null;
                return true;
            }
        });

    }

    /**
     * Reads only the "_data" column from the first matching row. It returns null when the resolver
     * gives no cursor or no rows, and the finally block closes the cursor even if the read throws.
     */
    public static String getDataColumn(Context context, Uri uri, String selection,
                                       String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Falls back to 0 when the audio service is unavailable.
     */
    public static int getMediaCurrent(Context context) {
        AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);;
        if (audioManager != null) {
            int volumeCurrent = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("volumeCurrent", "getMediaCurrent: " + volumeCurrent);
            return volumeCurrent;
        }else
            return 0;
    }

    /**
     * Null, empty or "Silent" give the localized silent label and "Default" gives the default
     * label. Any other value is parsed as a URI and its ringtone title is returned; any exception
     * on the way yields an empty string.
     */
    public static String getMusicName(Context context, String musicUri) {
        try {
            if(musicUri == null)
                return context.getString(R.string.silent);
            Ringtone r;
            String name = "";
            if (!(musicUri.equals("") || musicUri.equals(SILENT_RINGTONE))) {
                if(musicUri.equals(DEFAULT_RINGTONE) || musicUri.equals(DEFAULT_RINGTONE)) {
                    name = context.getString(R.string.default_ringtone);
                } else {
                    Uri uri = Uri.parse(musicUri);
                    r = RingtoneManager.getRingtone(context, uri);
                    name = r.getTitle(context);
                }

            }else
                name = context.getString(R.string.silent);
            return name;
        } catch (Exception ex) {
            return "";
        }

    }

    /**
     * Despite its name, this returns a file path for document, content and file URIs, and only
     * falls back to a ringtone title for other URIs or unresolved document cases. Any exception,
     * such as a missing ':' part or a non-numeric download id, returns an empty string.
     */
    public static String getMusicName(Context mContext, Uri uri) {
        try {
            if (uri == null)
                return mContext.getString(R.string.silent);
            if (DocumentsContract.isDocumentUri(mContext, uri)) {
                if (isExternalStorageDocument(uri)) {
                    final String docId = DocumentsContract.getDocumentId(uri);
                    // Document ids are "volume:relative/path"; split[1] would throw, and so return
                    // "", if the id has no colon.
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    // Example: "primary:Music/a.mp3" becomes the external storage directory plus
                    // "/Music/a.mp3". Other volumes drop through to the ringtone-title fallback.
                    if ("primary".equalsIgnoreCase(type))
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else if (isDownloadsDocument(uri)) {

                    final String id = DocumentsContract.getDocumentId(uri);
                    // The document id must be numeric for Long.valueOf; it becomes the row id
                    // appended to the public downloads URI.
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return getDataColumn(mContext, contentUri, null, null);
                } else if (isMediaDocument(uri)) {
                    // Example: "audio:42" queries the audio media table with _id = 42.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];

                    // Only audio documents are resolved; other types query a null uri
                    Uri contentUri = null;
                    if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[]{
                            split[1]
                    };
                    return getDataColumn(mContext, contentUri, selection, selectionArgs);
                }
            } else {
                // MediaStore (and general)
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    // Content URIs outside the document provider are read directly for their
                    // "_data" path.
                    return getDataColumn(mContext, uri, null, null);
                }
                // File
                else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return uri.getPath();
                }
            }
            // Reached for URIs with other schemes and for document URIs not resolved above; the
            // string overload then gives a ringtone title or the silent or default label.
            return getMusicName(mContext, uri.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

    }

    /**
     * The constant is compared first, so a URI with no authority gives false rather than throwing.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * FLAG_REMOVE_SOUND_AND_VIBRATE clears any queued or playing volume-change sound or vibration,
     * so the change stays silent.
     */
    public static void setMediaCurrent(Context context, int volume) {
        AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);;
        Log.d("volumeCurrent", "setMediaCurrent: " + volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    /**
     * Requests transient focus for the mode's stream, then writes back all three snapshotted
     * volumes. In mode 1 it also turns off the speakerphone and microphone mute that the play
     * methods switched on.
     */
    private void setSystemAlarmCurrentVolume() {

        if (mModeSelect == 0) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else if (mModeSelect == 1) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mCurrentVolume,
                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        mAudioManager
                .setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolumeMusic,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        mAudioManager
                .setStreamVolume(AudioManager.STREAM_VOICE_CALL, mCurrentVolumeCall,
                        AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

        if (mModeSelect == 1) {
            if (mAudioManager.isSpeakerphoneOn()) {
                mAudioManager.setSpeakerphoneOn(false);
            }
            if (mAudioManager.isMicrophoneMute()) {
                mAudioManager.setMicrophoneMute(false);
            }

        }
    }

    /**
     * Mode 0 only takes focus and leaves the music volume unchanged; the play methods make up for
     * this by forcing the player volume to 1 in that mode.
     */
    private void setSystemAlarmMaxVolume() {
        if (mModeSelect == 0) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else if (mModeSelect == 1) {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mMaxVolumeCall, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            mAudioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, mMaxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    /**
     * Position in milliseconds of the shared player.
     */
    public int getCurrentPosition() {
        int currentPositon = 0;
        currentPositon = mPlayer.getCurrentPosition();
        return currentPositon;

    }

    /**
     * Uses a throwaway player so the shared one is left untouched, and releases it in finally even
     * when prepare throws. A null URI measures the bundled cuckoo clock asset. The result is in
     * milliseconds, and setup errors propagate to the caller.
     */
    public int getDuration(String musicFileUri) throws IllegalArgumentException,
            IllegalStateException, IOException {
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            if (musicFileUri == null) {//default
                AssetFileDescriptor afd;
                afd = mContext.getAssets().openFd("cuckooclock.mp3");
                // The asset sits inside the package file, so the player needs its start offset and
                // length, not just the descriptor.
                long start = afd.getStartOffset();
                long end = afd.getLength();
                mp.setDataSource(afd.getFileDescriptor(), start, end);
                afd.close();
            } else {
                Log.i("TAG", "" + Uri.parse(musicFileUri));
                mp.setDataSource(mContext, Uri.parse(musicFileUri));
            }
            mp.prepare();
            duration = mp.getDuration();
        } finally {
            mp.release();
        }
        return duration;
    }

    /**
     * Returns null when no default is set for the given ringtone type.
     */
    public String getSystemDefaultRingtoneUri(Context mContext, int type) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, type);
        if (uri != null) return uri.toString();

        return null;
    }

    /**
     * Any exception, including a null player, is reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return mPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void playDefaultMusic(float vol, boolean isLoop, boolean is_fadein) {
        if (mPlayer == null)
            mPlayer = new MediaPlayer();
        AssetFileDescriptor afd;
        try {
            afd = mContext.getAssets().openFd("cuckooclock.mp3");
            long start = afd.getStartOffset();
            long end = afd.getLength();
            // reset returns a reused player to the idle state, where the stream type and data
            // source may be set again before prepare.
            mPlayer.reset();
            setSystemAlarmMaxVolume();
            if (mModeSelect == 0) {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // The music stream's system volume is not raised in mode 0, so the player runs at
                // full volume and any fade-in targets 1.
                vol = 1;
            } else if (mModeSelect == 1) {
                mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                // Call mode routes the sound to the loudspeaker and mutes the microphone;
                // setSystemAlarmCurrentVolume undoes both on stop.
                mAudioManager.setSpeakerphoneOn(true);
                mAudioManager.setMicrophoneMute(true);
            } else {
                mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            mPlayer.setDataSource(afd.getFileDescriptor(), start, end);
            afd.close();
            mPlayer.setLooping(isLoop);
            mPlayer.prepare();
            mPlayer.start();
            // The fade-in starts only after start(), because its thread stops once the player is
            // not playing. Without it, a negative vol leaves the player's default volume.
            if(is_fadein) {
                setPlayerVolume(vol);
            }else {
                if (vol >= 0) {
                    mPlayer.setVolume(vol, vol);
                }
            }
        } catch (Exception e) {
            // Any failure here ends with only a toast; there is no further fallback.
            Toast.makeText(mContext, "Failed to play the build-in alarm sound", Toast.LENGTH_LONG).show();
        }
    }

    public void playMusic(String musicUri, float vol, boolean isLoop, boolean is_fadein) {
        if (mPlayer == null)
            mPlayer = new MediaPlayer();
        try {
            mPlayer.reset();
            setSystemAlarmMaxVolume();
            if (mModeSelect == 0) {
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                vol = 1;
            } else if (mModeSelect == 1) {
                // Unlike playDefaultMusic, this path does not mute the microphone in call mode.
                mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                mAudioManager.setSpeakerphoneOn(true);
            } else {
                mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            }
            mPlayer.setDataSource(mContext, Uri.parse(musicUri));
            mPlayer.setLooping(isLoop);
            mPlayer.prepare();
            // Explicitly starts from the beginning before playback.
            mPlayer.seekTo(0);
            mPlayer.start();
            if(is_fadein) {
                setPlayerVolume(vol);
            }else {
                if (vol >= 0) {
                    mPlayer.setVolume(vol, vol);
                }
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable URI or a bad data source, falls back to the
            // built-in sound with the same options. In mode 0, vol may already have been forced to
            // 1.
            Toast.makeText(mContext, "Failed to play the alarm sound, trying to play the default ringtone instead", Toast.LENGTH_LONG).show();
            playDefaultMusic(vol, isLoop, is_fadein);
        }
    }

    public void removeOnCompletionListener() {
        // Listeners attach only to the current player object, so a player created after an error
        // starts without them.
        mPlayer.setOnCompletionListener(null);
    }

    public void removeOnSeekCompleteListener() {
        mPlayer.setOnSeekCompleteListener(null);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mPlayer.setOnCompletionListener(listener);
    }

    public void setOnSeekCompleteListener(
            MediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        mPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    // Raises the volume step by step every 100 ms over the configured fade-in time
    public void setPlayerVolume(float vol) {
        try {
            final float targetVolume = vol;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    float targetVolumeCalc = targetVolume;
                    float volumeCalc = 0f;
                    // Step size per 100 ms tick: a target of 1 with 30 seconds gives 1/300 ≈
                    // 0.0033, so about 300 steps reach full volume.
                    float newVolume = targetVolumeCalc / (mfadeinSeconds * 10);
                    while (volumeCalc < targetVolumeCalc) {
                        // mPlayer is read again each tick so that the error listener clearing it
                        // ends the fade.
                        MediaPlayer player = mPlayer;
                        if(player == null) return;
                        try {
                            volumeCalc += newVolume;
                            player.setVolume(volumeCalc, volumeCalc);
                            // The fade stops early once playback stops; an IllegalStateException
                            // from a released player ends the thread quietly.
                            if (player.isPlaying()) {
                                Thread.sleep(100);
                            } else
                                break;
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only logged and the loop carries on with the
                            // next step.
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            return;
                        }
                    }
                }
            }).start();
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Volumes are restored even when there is no player. The player is stopped but not released,
     * so a later play call can reset and reuse it. If stop throws, focus is not abandoned.
     */
    public void stopPlaying() {
        setSystemAlarmCurrentVolume();
        try {
            if (mPlayer != null) {
                mPlayer.stop();
            }
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(null);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

}
