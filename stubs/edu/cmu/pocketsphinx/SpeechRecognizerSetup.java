/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls. Compile-only for now: the recognizer
 * hears nothing yet (see README).
 */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {
    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File dir) {
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dic) {
        return this;
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return this;
    }

    public SpeechRecognizerSetup setBoolean(String key, boolean value) {
        return this;
    }

    public SpeechRecognizer getRecognizer() throws IOException {
        return new SpeechRecognizer();
    }
}
