/*
 * Describes a connected head unit: display width, height and density, a unique identifier and an
 * audio notification method, all set only through the constructor and read by getters. Frame rate
 * and hardware type are not stored; each call fetches them from the CApptalkMirroring and CApptalk
 * singletons.
 */
package com.quavorio.smartlink.apptalk.mirroring;

import com.quavorio.smartlink.apptalk.CApptalk;
import com.quavorio.smartlink.apptalk.CApptalkMirroring;

public class CHeadUnitMeta {
    /**
     * Possible audioNotificationMethod values; they are not consecutive, and -1 marks an unknown
     * method.
     */
    public static final int AUDIO_NOTIFICATION_A2DP = 0 ;
    public static final int AUDIO_NOTIFICATION_PCM_AUDIO_08_16_MONO = 1 ;
    public static final int AUDIO_NOTIFICATION_PCM_AUDIO_11_16_MONO = 2 ;
    public static final int AUDIO_NOTIFICATION_PCM_AUDIO_22_16_MONO = 3 ;
    public static final int AUDIO_NOTIFICATION_PCM_AUDIO_16_16_MONO = 16 ;
    public static final int AUDIO_NOTIFICATION_UNKNOWN = -1 ;

    /**
     * These boxed fields stay null after the no-argument constructor, so unboxing a getter result
     * then throws NullPointerException.
     */
    private Integer displayWidth;
    private Integer displayHeight;
    private Integer displayDenstiy;
    private String headUnitUniqueIdentifier;
    private Integer audioNotificationMethod;

    public CHeadUnitMeta() {
    }

    public CHeadUnitMeta(Integer width, Integer height, Integer ddensity, String uniqueId, Integer audioNotificationMethod) {
        displayWidth = width;
        displayHeight = height;
        displayDenstiy = ddensity;
        headUnitUniqueIdentifier = uniqueId;
        this.audioNotificationMethod = audioNotificationMethod;
    }

    public Integer getDisplayWidth() {
        return displayWidth;
    }

    public Integer getDisplayHeight() {
        return displayHeight;
    }

    public Integer getDisplayDenstiy() {
        return displayDenstiy;
    }

    public String getHeadUnitUniqueIdentifier() {
        return headUnitUniqueIdentifier;
    }

    public Integer getAudioNotificationMethod() {
        return audioNotificationMethod;
    }

    public int getMaxFps(){
        return CApptalkMirroring.getInstance().getDecidedFPS();
    }


    public String getHwType() {
        return CApptalk.getInstance().getHwType();
    }
}
