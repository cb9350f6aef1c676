package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * {@link SoundManager} implementation for MIDP 2.0.
 * <p>
 * Checks at construction time whether {@code audio/x-wav} is supported and
 * uses it for WAV data, otherwise {@code audio/wav}.  Audio is played from
 * in-memory byte arrays using a {@link javax.microedition.media.Player}.
 * Volume is set through the
 * {@link javax.microedition.media.control.VolumeControl} API; when that
 * fails the exception is silently swallowed.
 * </p>
 */
public class MidpSoundPlayer extends SoundManager
{    
    /**
     * Constructs the player and sets {@link #xWavSupported} when
     * {@code audio/x-wav} is a supported content type.
     */
    MidpSoundPlayer()
    {
        String contentType[] = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < contentType.length; i++)
        {
            if (contentType[i].equals("audio/x-wav"))
            {
                xWavSupported = true;
                return;
            }

        }
    }
    
    /**
     * Creates a {@link Player} from the raw audio bytes, choosing the
     * content type from the first byte:
     * <ul>
     *   <li>{@code '#'} (0x23) – AMR</li>
     *   <li>{@code 'R'} (0x52) – WAV (RIFF)</li>
     *   <li>{@code 'M'} (0x4D) – MIDI</li>
     * </ul>
     *
     * @param soundData raw bytes loaded from file
     * @return an unrealized {@link Player}, or {@code null} if the format is
     *         unrecognized or the media factory call fails
     */
    protected Object createSoundObject(byte soundData[])
    {
        
        String type=null;
        
        // Only the first byte selects the type; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        switch (soundData[0])
        {
            case 35:
            	
                type = "audio/amr";
                break;

            case 82:
                if (xWavSupported)
                    type = "audio/x-wav";
                else
                    type = "audio/wav";
                break;

            case 77:
                type = "audio/midi";
                break;

            default:
                type = null;
                break;
        }
        if (type == null)
        {
            
             if(Config.isDebug()){
                 Log.logMessage("SDKSoundcreatePlayer::Content type of the sound not recognized",4);
            }
            return null;
        }
        
         if(Config.isDebug()){
	        Log.logMessage("SDKSoundcreatePlayer::A valid content type detected :" + type,1);
         }
        Player player=null;
        
        try
        {
            ByteArrayInputStream stream=null;

            // On failure player stays null and the caller gets null, same as for an unknown type.
            player = Manager.createPlayer(stream=new ByteArrayInputStream(soundData), type);
            stream.close();
            
           
        }
        catch (Exception ex)
        {
        	if(Config.isDebug()){
        		Log.logMessage("SDKSoundcreatePlayer::Exception while trying to create player: "+ex.getMessage(),4);
        	}
        }
        return  player ;
       
    }
    
    /**
     * Loads the indicated sound and immediately calls
     * {@link javax.microedition.media.Player#realize()} on its player.
     *
     * @param soundId sound index
     */
    public void loadSound(int soundId)
    {
        super.loadSound(soundId);
        try
        {
            Player player = (Player)getSoundObject(soundId);
            // Throws if the sound was not recognised (null player); the exception is logged and
            // ignored.
            player.realize();
        }
        catch (Exception exception)
        {
        	if(Config.isDebug()){
        		Log.logMessage("SDKSound An error occured while trying to prefecth the sound  :"+soundId+" "+exception.getMessage(),3);
            }
        }
    }
    
    /**
     * Starts playback of {@code soundId} from the beginning with the
     * configured loop count and volume level.
     *
     * @param soundId sound index
     */
    protected void onPlay(int soundId)
    {
        Object o = getSoundObject(soundId);
        if (o == null)
            return;
        try
        {
            ((Player)o).setLoopCount(loopCount);
            ((Player)o).setMediaTime(0L);
        }
        catch (Exception _ex) { }
        try
        {
            ((Player)o).start();
            currentSoundId = soundId;
            ((VolumeControl)((Player)o).getControl("VolumeControl")).setLevel(getLevelPercent());
        }
        catch (Exception _ex)
        {
            return;
        }
    }
    
    /**
     * Stops the sound with the given {@code soundID}.
     * If the player is in PREFETCHED state it is also deallocated to release
     * resources back to the MIDP sound system.
     *
     * @param soundID sound index to stop
     */
    protected void stopPlayback(int soundID)
    {
        if(Config.isDebug()){
	        Log.logMessage("SDKSound[SDKSoundManagerMIDP2.stopSoundInternal] stop sound ID: " + soundID,1);
        }
        if (currentSoundId == -1)
            return;
        Player player = (Player)getSoundObject(soundID);
        if (player == null)
            return;
        try
        {        	
            // 400 is Player.STARTED and 300 is Player.PREFETCHED; stop moves a started player to
            // PREFETCHED so it is then deallocated.
            if (player.getState() == 400)
            {
            	
                if(Config.isDebug()){
	                Log.logMessage("SDKSound Stop the sound ID :"+soundID,1);
                }
                player.stop();
                
            }
            if (player.getState() == 300)
            {
                player.deallocate();
            }
            
        }
        catch (Exception exception)
        {
        	if(Config.isDebug()){
        		Log.logMessage("SDKSound An error occured while stopping the sound :"+soundID+":"+exception.getMessage(),4);
        	}
            return;
        }
        
        // Left set when stopping throws, so a later stop attempt still proceeds.
        currentSoundId = -1;
    }
    
    /**
     * Triggers a vibration pulse whose duration is {@code vibLvl} scaled by
     * {@link Constants#unitValue()} / {@link Constants#one()}, delivered
     * through {@link Display#vibrate(int)}.
     *
     * @param vibLvl fixed-point vibration level
     */
    public void vibrate(int vibLvl)
    {
         // Multiplies before dividing to keep precision; large levels can overflow int.
         Display.getDisplay(Log.midlet).vibrate(vibLvl * Constants.unitValue() / Constants.one());        
         
    }
    
    /**
     * Returns {@code true} if the currently playing sound player is in the
     * STARTED state, meaning audio is actively being output.
     *
     * @return {@code true} when the current player reports STARTED state
     */
    protected boolean isBusy()
    {
        if (currentSoundId == -1)
            return false;
        // 400 is Player.STARTED.
        if ((((Player)getSoundObject(currentSoundId)).getState()) == 400)
            return true;
        else
            return false;
    }
}
