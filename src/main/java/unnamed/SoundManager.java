/*
 * Holds a singleton sound manager with a small cache of loaded sounds and the play rules shared by
 * its subclass. Each cached sound is an {Integer id, Object} pair in loadedSounds, capped at
 * Config.soundCacheSize with the oldest dropped first. playSound stops the current sound, loads
 * the requested one and calls onPlay. Decoding, busy checks and playback go through protected
 * hooks that do nothing in this class, and the instance is the MidpSoundPlayer built in the static
 * block. setLoader must be called before any sound is loaded.
 */
package unnamed;

import java.util.Vector;

public class SoundManager {

   private static int capacity;
   private static final SoundManager instance;
   protected int currentLevel;
   protected boolean xWavSupported;
   protected int currentSoundId;
   protected int loopCount;
   private int playMode;
   private boolean enabled;
   // Entries are {Integer soundId, Object sound}
   private Vector loadedSounds;
   private ByteSource loader;


   static {
      // capacity must be set before the instance is built, because the constructor copies it into
      // currentLevel.
      capacity = Constants.hundred();
      instance = new MidpSoundPlayer();
   }

   public static final SoundManager getInstance() {
      return instance;
   }

   public void setPlayMode(int playMode) {
      this.playMode = playMode;
   }

   public void setLoopCount(int count) {
      // -1 or counts of 1 or more are expected; other values are logged in debug builds but still
      // stored.
      if(Config.isDebug() && count < 1 && count != -1) {
         Log.logMessage(new StringBuffer().append("SDKSound::setCurrentLoop::count: ").append(count).append(" will result in undefined behavior").toString(), 4);
      }

      this.loopCount = count;
   }

   public int getLevelPercent() {
      // The level is stored as a share of capacity, so both conversions round down and a round
      // trip can come back lower.
      return this.currentLevel * 100 / capacity;
   }

   public void setLevelPercent(int percent) {
      this.currentLevel = percent * capacity / 100;
   }

   public void loadSound(int soundId) {
      if(Config.isDebug()) {
         Log.logMessage(new StringBuffer().append("SDKSound Loading the sound with the resource Id :").append(soundId).toString(), 1);
      }

      // A sound already cached, or equal to currentSoundId, is not loaded again.
      if(this.findSoundIndex(soundId) == -1) {
         if(this.currentSoundId == soundId) {
            if(Config.isDebug()) {
               Log.logMessage(new StringBuffer().append("SDKSound Sound ID :").append(soundId).append("is already loaded(the request is ignored)").toString(), 1);
            }

         } else {
            byte[] data = this.loadResource(soundId);
            if(Config.isDebug() && data == null) {
               Log.logMessage(new StringBuffer().append("SDKSound::loadSound::loadResource() returned null for sound ").append(soundId).toString(), 4);
            }

            // The entry is added even when the data or the created object is null.
            Object[] entry = new Object[]{new Integer(soundId), this.createSoundObject(data)};
            // Entries are appended, so index 0 is the oldest and is dropped to make room.
            if(this.loadedSounds.size() == Config.soundCacheSize()) {
               this.loadedSounds.removeElementAt(0);
            }

            this.loadedSounds.addElement(entry);
         }
      } else {
         if(Config.isDebug()) {
            Log.logMessage(new StringBuffer().append("SDKSound Sound ID :").append(soundId).append("is already loaded(the request is ignored)").toString(), 1);
         }

      }
   }

   public final void playSound(int soundId) {
      this.startPlayback(soundId);
   }

   public final void stopSound(int soundId) {
      if(Config.isDebug()) {
         Log.logMessage(new StringBuffer().append("SDKSound[SDKSoundManager.stopSound] stop sound ID: ").append(soundId).toString(), 1);
      }

      this.stopPlayback(soundId);
   }

   public void stopCurrentSound() {
      // -1 means no sound is current.
      if(this.currentSoundId == -1) {
         ;
      } else {
         this.stopSound(this.currentSoundId);
      }
   }

   public void vibrate(int vibLvl) {}

   public void setSoundEnabled(boolean enabled) {
      if(Config.isDebug()) {
         Log.logMessage(new StringBuffer().append("SDKSound[SDKSoundManager.setSoundEnabled] set sound enabled: ").append(enabled).toString(), 1);
      }

      this.enabled = enabled;
      // Disabling also stops the current sound; enabling plays nothing by itself.
      if(!this.enabled) {
         this.stopCurrentSound();
      }

   }

   public boolean isSoundEnabled() {
      return this.enabled;
   }

   public void setLoader(ByteSource loader) {
      this.loader = loader;
   }

   protected SoundManager() {
      this.currentLevel = capacity;
      this.xWavSupported = false;
      this.currentSoundId = -1;
      this.loopCount = 1;
      this.loader = null;
      this.playMode = 0;
      this.enabled = true;
      this.loadedSounds = new Vector();
   }

   protected byte[] loadResource(int soundId) {
      if(Config.isDebug() && this.loader == null) {
         Log.logMessage("SDKSound:getResource:No loader set. ***** Don\'t forget to do setLoader() first! *****", 4);
      }

      // With no loader set, bytesAt is called on null and throws NullPointerException after the
      // debug warning.
      return this.loader.bytesAt(soundId);
   }

   protected Object createSoundObject(byte[] data) {
      // With this base hook every cached entry holds null unless a subclass overrides it.
      return null;
   }

   private int findSoundIndex(int soundId) {
      int size = this.loadedSounds.size();

      for(int i = 0; i < size; ++i) {
         // Linear search; the first entry with a matching id wins.
         if(((Integer)((Object[])this.loadedSounds.elementAt(i))[0]).intValue() == soundId) {
            return i;
         }
      }

      return -1;
   }

   protected boolean isBusy() {
      return false;
   }

   protected void onPlay(int soundId) {}

   protected void startPlayback(int soundId) {
      if(Config.isDebug()) {
         Log.logMessage(new StringBuffer().append("SDKSound Try to start the playback for sound :").append(soundId).toString(), 1);
      }

      if(!this.enabled) {
         ;
      } else if(this.isBusy() && this.playMode == 1) {
         if(Config.isDebug()) {
            Log.logMessage(new StringBuffer().append("SDKSound The request of playing sound : ").append(soundId).append("is ignored .The sound configuration is set to IGNORE").toString(), 1);
         }

      } else {
         // The current sound is stopped first, then the new one is loaded if needed and handed to
         // onPlay.
         this.stopPlayback(this.currentSoundId);
         this.loadSound(soundId);
         this.onPlay(soundId);
      }
   }

   protected Object getSoundObject(int soundId) {
      int index;
      if((index = this.findSoundIndex(soundId)) == -1) {
         // Logs and returns null when the id is not cached, so callers must handle null.
         Log.logMessage(new StringBuffer().append("SDKSound Attempt to manipulate a sound which is not loaded - ID: ").append(soundId).append(". The request will be ignored. Please load the sound before attempting to start/stop it.").toString(), 3);
         return null;
      } else {
         return ((Object[])this.loadedSounds.elementAt(index))[1];
      }
   }

   protected void stopPlayback(int soundId) {}
}
