/*
 * Immutable pair of a presentation activity class and a flag for emulating motion events, both
 * fixed at construction.
 */
package com.quavorio.smartlink.apptalk.mirroring;

public class CMirroringClientMetaInf {
    private Class presentationClass ;
    private boolean  emulateMotionEvent;

    public CMirroringClientMetaInf(Class presentationActivityClass,boolean emu){
        emulateMotionEvent = emu ;
        presentationClass = presentationActivityClass;
    }

    public Class getPresentationClass() {
        return presentationClass;
    }

    public boolean isEmulateMotionEvent() {
        return emulateMotionEvent;
    }
}
