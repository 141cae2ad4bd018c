/*
 * Plays goal and end-of-match sounds at the volume stored in Settings, choosing the format from
 * what the device's media Manager reports. MP3 is preferred, then WAV, and with neither a plain
 * tone is played; a volume of 0 plays nothing.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class SoundPlayer2 {
   private boolean hasWav;
   public boolean hasMp3;
   private int volume;

   public SoundPlayer2() {
      this.hasWav = false;
      this.hasMp3 = false;
      this.volume = 100;
      this.volume = Settings.getInstance().getVolume();
      // A null protocol asks for content types over all protocols; audio/mpeg3 and audio/mpeg both
      // count as MP3.
      String[] contentTypes = Manager.getSupportedContentTypes(null);

      for(int i = 0; i < contentTypes.length; ++i) {
         if(contentTypes[i].equals("audio/x-wav")) {
            this.hasWav = true;
         } else if(contentTypes[i].equals("audio/mpeg3")) {
            this.hasMp3 = true;
         } else if(contentTypes[i].equals("audio/mpeg")) {
            this.hasMp3 = true;
         }
      }

   }

   public final void playGoalSound() {
      if(this.volume != 0) {
         if(!this.hasMp3 && !this.hasWav) {
            try {
               // MIDI note 60, middle C, for 1000 ms; a MediaException just skips the sound.
               Manager.playTone(60, 1000, this.volume);
            } catch (MediaException e) {
               return;
            }
         } else {
            // MP3 wins over WAV. SoundPlayer's run is called directly rather than through a new
            // Thread.
            if(this.hasMp3) {
               String sound;
               // A SoundChoice selection of 1 picks the ding; any other value picks the cheer.
               if(SoundChoice.getInstance().selected == 1) {
                  sound = "/sounds/ding.mp3";
               } else {
                  sound = "/sounds/cheer_mp3.mp3";
               }

               (new SoundPlayer(sound, "audio/mpeg", this.volume)).run();
            } else {
               (new SoundPlayer("/sounds/alarm.wav", "audio/x-wav", this.volume)).run();
            }

         }
      }
   }

   /**
    * Same format choice as playGoalSound, but with a fixed end sound and no SoundChoice lookup.
    */
   public final void playEndSound() {
      if(this.volume != 0) {
         if(!this.hasMp3 && !this.hasWav) {
            try {
               Manager.playTone(60, 1000, this.volume);
            } catch (MediaException e) {
               return;
            }
         } else if(this.hasMp3) {
            (new SoundPlayer("/sounds/slutt_mp3.mp3", "audio/mpeg", this.volume)).run();
         } else {
            (new SoundPlayer("/sounds/alarm.wav", "audio/x-wav", this.volume)).run();
         }

      }
   }
}
