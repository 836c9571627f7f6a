/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here. Only the members PlayerActivity calls; see SpeechRecognizer for what it hears.
 */
package edu.cmu.pocketsphinx;

import java.io.File;
import java.io.IOException;

public class SpeechRecognizerSetup {
    private File acousticModel;
    private File dictionary;

    public static SpeechRecognizerSetup defaultSetup() {
        return new SpeechRecognizerSetup();
    }

    public SpeechRecognizerSetup setAcousticModel(File dir) {
        acousticModel = dir;
        return this;
    }

    public SpeechRecognizerSetup setDictionary(File dic) {
        dictionary = dic;
        return this;
    }

    public SpeechRecognizerSetup setKeywordThreshold(float threshold) {
        return this;
    }

    public SpeechRecognizerSetup setBoolean(String key, boolean value) {
        return this;
    }

    /** Fails when the acoustic model folder or the dictionary is missing. */
    public SpeechRecognizer getRecognizer() throws IOException {
        if (acousticModel == null || !acousticModel.isDirectory()) throw new IOException("no acoustic model: " + acousticModel);
        return new SpeechRecognizer(dictionary);
    }
}
