/*
 * Owns the game's audio: one looping music track played through MediaPlayer and short effects
 * played through a SoundPool. The pool and all effect IDs are created together by initSoundPool,
 * and every play call does nothing while the pool is null. soundEnabled gates the effects and
 * musicEnabled gates every music call, including stopping and pausing. Because of that, callers
 * must stop music before clearing musicEnabled.
 */
package com.garnobex.dragonsmoney;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

public class SoundManager {

    /**
     * The track index passed to playMusic indexes this array. It has one entry, so startMusic
     * always uses index 0.
     */
    public static final int[] MUSIC_RES = {R.raw.music};

    public boolean soundEnabled = true;
    public boolean musicEnabled = true;

    /**
     * These IDs are valid only for the pool that loadSounds filled. They are reassigned each time
     * a new pool is built.
     */
    public int clickSoundId;
    public int move0aSoundId;
    public int move0bSoundId;
    public int move0cSoundId;
    public int move1aSoundId;
    public int move1bSoundId;
    public int move1cSoundId;
    public int move2aSoundId;
    public int move2bSoundId;
    public int move2cSoundId;
    public int move3aSoundId;
    public int move3bSoundId;
    public int move3cSoundId;
    public int failSoundId;
    public int coin0SoundId;
    public int coin1SoundId;
    public int coin2SoundId;
    public int levelCompleteSoundId;
    public int downSoundId;
    private SoundPool soundPool;
    private MediaPlayer musicPlayer = null;
    /**
     * currentMusic is -1 when no player exists. musicPlaying tells a paused player apart from a
     * playing one.
     */
    public int currentMusic = -1;
    public boolean musicPlaying = false;

    public SoundManager(Context context) {
    }

    private void playMusic(Context context, int index, boolean debug) {
        if (musicEnabled) {
            // Asking for the track already loaded does not reload it. A paused player restarts
            // from the beginning, not from where it paused.
            if (index != currentMusic) {
                if (musicPlaying) {
                    stopMusic();
                }
                // MediaPlayer.create returns null on failure. State is updated only when a player
                // exists, so a failed create leaves currentMusic at -1.
                musicPlayer = MediaPlayer.create(context, MUSIC_RES[index]);
                if (musicPlayer != null) {
                    currentMusic = index;
                    musicPlayer.setVolume(0.667F, 0.667F);
                    musicPlayer.setLooping(true);
                    musicPlayer.start();
                    musicPlaying = true;
                }
            } else if (musicPlayer != null && !musicPlaying) {
                musicPlayer.seekTo(0);
                musicPlayer.start();
                musicPlaying = true;
            }
        }
    }

    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            // The pool is set to null so initSoundPool builds and loads a new one on next use.
            soundPool = null;
        }
    }

    public void playSound(int sound, float volume) {
        if (soundEnabled) {
            if (soundPool != null) {
                // The volume is clamped to 0 to 0.99, so 1.5 plays at 0.99 and -0.2 at 0. The
                // clamped value is used for both channels, at priority 1, with no loop and normal
                // rate.
                if (volume > 0.99f) {
                    volume = 0.99f;
                }
                if (volume < 0) {
                    volume = 0;
                }
                soundPool.play(sound, volume, volume, 1, 0, 1);
            }
        }
    }

    public void initSoundPool(Context context) {
        if (soundEnabled) {
            // A pool is built only once. Repeat calls, such as from each loading phase, keep the
            // existing pool and IDs.
            if (soundPool == null) {
                // The pool allows up to 8 effects at once on the music stream.
                soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
                loadSounds(context);
            }
        }
    }

    public void playClick() {
        playSound(clickSoundId, 0.5F);
    }

    /**
     * This needs a non-null soundPool, which initSoundPool creates just before calling it.
     */
    public void loadSounds(Context context) {
        clickSoundId = soundPool.load(context, R.raw.click, 1);
        move0aSoundId = soundPool.load(context, R.raw.move0a, 1);
        move0bSoundId = soundPool.load(context, R.raw.move0b, 1);
        move0cSoundId = soundPool.load(context, R.raw.move0c, 1);
        move1aSoundId = soundPool.load(context, R.raw.move1a, 1);
        move1bSoundId = soundPool.load(context, R.raw.move1b, 1);
        move1cSoundId = soundPool.load(context, R.raw.move1c, 1);
        move2aSoundId = soundPool.load(context, R.raw.move2a, 1);
        move2bSoundId = soundPool.load(context, R.raw.move2b, 1);
        move2cSoundId = soundPool.load(context, R.raw.move2c, 1);
        move3aSoundId = soundPool.load(context, R.raw.move3a, 1);
        move3bSoundId = soundPool.load(context, R.raw.move3b, 1);
        move3cSoundId = soundPool.load(context, R.raw.move3c, 1);
        failSoundId = soundPool.load(context, R.raw.fail, 1);
        coin0SoundId = soundPool.load(context, R.raw.coin0, 1);
        coin1SoundId = soundPool.load(context, R.raw.coin1, 1);
        coin2SoundId = soundPool.load(context, R.raw.coin2, 1);
        levelCompleteSoundId = soundPool.load(context, R.raw.levelcomplete, 1);
        downSoundId = soundPool.load(context, R.raw.down, 1);
    }

    public void playMove0() {
        // Math.random() is below 1, so option is 0, 1 or 2, each about a third of the time. The
        // same pick is used by each playMove method.
        int option = (int) (Math.random() * 3);
        if (option == 0) {
            playSound(move0aSoundId, 0.5F);
        } else if (option == 1) {
            playSound(move0bSoundId, 0.5F);
        } else {
            playSound(move0cSoundId, 0.5F);
        }
    }

    public void startMusic(Context context) {
        playMusic(context, 0, true);
    }

    public void playMove1() {
        int option = (int) (Math.random() * 3);
        if (option == 0) {
            playSound(move1aSoundId, 0.5F);
        } else if (option == 1) {
            playSound(move1bSoundId, 0.5F);
        } else {
            playSound(move1cSoundId, 0.5F);
        }
    }

    public void playMove2() {
        int option = (int) (Math.random() * 3);
        if (option == 0) {
            playSound(move2aSoundId, 0.5F);
        } else if (option == 1) {
            playSound(move2bSoundId, 0.5F);
        } else {
            playSound(move2cSoundId, 0.5F);
        }
    }

    public void playMove3() {
        int option = (int) (Math.random() * 3);
        if (option == 0) {
            playSound(move3aSoundId, 0.5F);
        } else if (option == 1) {
            playSound(move3bSoundId, 0.5F);
        } else {
            playSound(move3cSoundId, 0.5F);
        }
    }

    /**
     * The player is kept for resumeMusic.
     */
    public void pauseMusic() {
        if (musicEnabled) {
            if (musicPlayer != null) {
                musicPlayer.pause();
                musicPlaying = false;
            }
        }
    }

    public void resumeMusic() {
        // Starts the paused player again where pauseMusic stopped it.
        if (musicEnabled) {
            if (musicPlayer != null && !musicPlaying) {
                musicPlayer.start();
                musicPlaying = true;
            }
        }
    }

    /**
     * stop and release free the player. Resetting currentMusic makes the next startMusic create a
     * new one.
     */
    public void stopMusic() {
        if (musicEnabled) {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.release();
                musicPlayer = null;
                currentMusic = -1;
                musicPlaying = false;
            }
        }
    }

}
