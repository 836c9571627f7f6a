/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here; the speech engine is not rebuilt. Only the members PlayerActivity calls.
 * See SpeechRecognizer for what it hears.
 */
package edu.cmu.pocketsphinx;

public interface RecognitionListener {
    void onBeginningOfSpeech();
    void onEndOfSpeech();
    void onPartialResult(Hypothesis hypothesis);
    void onResult(Hypothesis hypothesis);
    void onError(Exception error);
    void onTimeout();
}
