/*
 * Wraps an Android TextToSpeech engine. The constructor starts the engine asynchronously, selects
 * US English when the engine has it, and tells the listener if initialization fails. speak
 * replaces any queued speech, and releaseTTSHelper stops and shuts the engine down.
 */
package com.tallatix.android.app.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public class TTSHelper {

    private TextToSpeech mTTS;
    private TTSListener mListener;

    public interface TTSListener {
        void onTTSNotAvailable();
    }

    public TTSHelper(Context context, TTSListener listener) {
        mListener = listener;
        // onInit is called later, so the engine is not ready for the first moments after
        // construction.
        mTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // LANG_AVAILABLE is the lowest non-negative result, so >= also accepts country
                    // and variant matches.
                    if (mTTS.isLanguageAvailable(Locale.US) >= TextToSpeech.LANG_AVAILABLE) {
                        mTTS.setLanguage(Locale.US);
                    }

                } else if (status == TextToSpeech.ERROR && mListener != null) {
                    mListener.onTTSNotAvailable();
                }
            }
        });
    }

    public void speak(String text) {
        // QUEUE_FLUSH drops anything still queued or speaking before the new text.
        mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * After shutdown this engine cannot speak again, so a new helper is needed.
     */
    public void releaseTTSHelper(){
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
    }

    public void interruptTTSSpeak(){
        if(mTTS != null){
          mTTS.stop();
        }
    }

    public boolean isTTSSpeaking(){
        return mTTS.isSpeaking();
    }
}
