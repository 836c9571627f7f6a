/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls. Compile-only for now: the recognizer
 * hears nothing yet (see README).
 */
package edu.cmu.pocketsphinx;

import java.io.File;

public class SpeechRecognizer {
    private final Decoder decoder = new Decoder();

    public void addListener(RecognitionListener listener) {
    }

    public void addNgramSearch(String name, File lm) {
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public boolean startListening(String searchName) {
        return true;
    }

    public boolean stop() {
        return true;
    }
}
